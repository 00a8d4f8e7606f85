/*
 * Asks the user, in a dialog that cannot be cancelled, whether to allow push messages, and stores
 * the answer through PushManager.setPushEnabled. The positive button stores true and the negative
 * button stores false, and both then close the dialog.
 */
package de.renmezo.seventv.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.obvovan.myvideo.R;

public class PushPermissionDialog extends DialogFragment {
    public static final String TAG = PushPermissionDialog.class.getName();

    public static PushPermissionDialog newInstance() {
        return new PushPermissionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; the Holo theme applies to the fragment's dialog
        // window.
        setStyle(0, android.R.style.Theme_Holo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog();
    }

    protected Dialog buildDialog() {
        // The message resource is used as a format string with the app name as its only argument,
        // so the name appears only where the resource has a matching placeholder.
        // setCancelable(false) leaves the two buttons as the only way out.
        return new AlertDialog.Builder(getActivity())
                .setMessage(
                        String.format(
                                getActivity().getString(R.string.push_dialog_message),
                                getActivity().getString(R.string.app_name)
                        )
                )
                .setTitle(R.string.push_dialog_title)
                .setPositiveButton(R.string.push_dialog_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.push_dialog_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick(dialog, which);
                    }
                }).setCancelable(false)
                .show();
    }

    protected void onNegativeClick(DialogInterface dialog, int which) {
        // getActivity() is passed straight through, and setPushEnabled ignores a null context, so
        // a detached fragment stores nothing.
        PushManager.setPushEnabled(getActivity(), false);
        dialog.dismiss();
    }

    protected void onPositiveClick(DialogInterface dialog, int which) {
        PushManager.setPushEnabled(getActivity(), true);
        dialog.dismiss();
    }
}
