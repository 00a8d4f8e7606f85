/*
 * A confirmation dialog for clearing the list whose content type is passed as the "contentType"
 * argument. buildMessage builds the text, OK posts a ReloadEvent carrying that type, and Cancel
 * does nothing else.
 */
package de.renmezo.seventv.user.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.events.ReloadEvents;

public class DeleteAllDialog extends DialogFragment {

    public static final String TAG = DeleteAllDialog.class.getName();

    /**
     * Keeping the type in the arguments means it is still there when the framework rebuilds the
     * dialog.
     */
    public static DeleteAllDialog newInstance(int contentType) {
        DeleteAllDialog dialog = new DeleteAllDialog();

        Bundle args = new Bundle();
        args.putInt("contentType", contentType);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = buildMessage(getArguments().getInt("contentType"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_bar_txt_delete_all)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAll();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel();
                    }
                }).create();
    }

    protected void deleteAll() {
        // Confirmation is broadcast as a ReloadEvent instead of deleting directly; registered
        // presenters of the dialog's content type perform the delete.
        de.greenrobot.event.EventBus.getDefault().post(new ReloadEvents.ReloadEvent(getArguments().getInt("contentType")));
    }

    /**
     * This method is empty and protected; the button click only closes the dialog.
     */
    protected void onCancel() {
    }

    /**
     * Types other than 1 and -1 give an empty message. Type 1 puts the watch-later part into
     * user_content_dialog_msg_delete_all, and type -1 puts in the history part.
     */
    protected String buildMessage(int contentType) {
        String msg = "";

        switch (contentType) {
            case 1:
                msg = String.format(getActivity().getString(R.string.user_content_dialog_msg_delete_all),
                        getActivity().getString(R.string.user_content_dialog_msg_watchlater_list_part));
                break;
            case -1:
                msg = String.format(getActivity().getString(R.string.user_content_dialog_msg_delete_all),
                        getActivity().getString(R.string.user_content_dialog_msg_history_list_part));
                break;
        }

        return msg;
    }
}
