/*
 * Shows a non-cancelable alert whose title, message, buttons and click actions all come from the
 * integer dialogType. newInstance attaches that type through putDialogArgs. A click dismisses the
 * dialog and, for some types, posts an event on the default greenrobot EventBus so other
 * components react. Creating a type 3 dialog also stamps the static networkLostTime.
 */
package de.renmezo.seventv.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.TypedDialogFragment;
import de.renmezo.seventv.events.FlagEvents;
import de.renmezo.seventv.events.HomeEvents;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.events.PlaybackEvents;

public class ErrorDialogFragment extends TypedDialogFragment{

    public static final String TAG = ErrorDialogFragment.class.getName();

    /**
     * This value is static, so all instances share it. It stays 0 until a type 3 dialog has been
     * created, and after that it holds epoch milliseconds.
     */
    public static long networkLostTime = 0L;

    public static ErrorDialogFragment newInstance(int dialogType, Bundle args) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        putDialogArgs(dialogType, args, frag);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog, so the user must press a
        // button, and the button handlers always run.
        setCancelable(false);
        // onCreate also runs when the fragment is recreated, for example after rotation, so a
        // recreated type 3 dialog moves networkLostTime forward again.
        recordNetworkLostTime();
    }

    // remembers when the "network lost" dialog (type 3) was created
    private void recordNetworkLostTime() {
        switch (dialogType) {
            case 3:
                networkLostTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    protected Dialog buildDialog() {
        // Every type gets a positive button. Only some types get a negative one, added below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getMessage())
                .setTitle(getTitle())
                .setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClick(dialog, which);
                    }
                });

        // Only types 0, 2, 6, 17 and 21 have two buttons; all other types show a single button.
        switch (dialogType) {
            case 0:
            case 2:
            case 6:
            case 17:
            case 21:
                builder.setNegativeButton(getNegativeButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick(dialog, which);
                    }
                });
                break;
        }

        return builder.create();
    }

    /**
     * Only type 0 labels its negative button Retry; every other type uses Cancel. So type 0 shows
     * OK and Retry, while type 2 shows Retry and Cancel.
     */
    protected int getNegativeButtonText() {
        int negativeButton = R.string.alert_dialog_cancel;

        switch (dialogType) {
            case 0:
                negativeButton = R.string.alert_dialog_retry;
                break;
        }
        return negativeButton;
    }

    /**
     * Types 2, 6 and 17 label the positive button Retry; the rest use OK.
     */
    protected int getPositiveButtonText() {
        int positiveButton = R.string.alert_dialog_ok;

        switch (dialogType) {
            case 2:
            case 6:
            case 17:
                positiveButton = R.string.alert_dialog_retry;
                break;
        }
        return positiveButton;
    }

    protected void onNegativeClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before any event is posted, so it is closed whatever the
        // subscribers do.
        dialog.dismiss();
        // For type 0 this is the Retry button and posts TrialEnabledEvent(false). For type 2 it is
        // Cancel and posts TrialEnabledEvent(true). For types 6, 17 and 21 it only dismisses.
        switch (dialogType) {
            case 0:
                de.greenrobot.event.EventBus.getDefault().post(new FlagEvents.TrialEnabledEvent(false));
                break;
            case 2:
                de.greenrobot.event.EventBus.getDefault().post(new FlagEvents.TrialEnabledEvent(true));
                break;
        }
    }

    protected void onPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Types with no case here, such as 1, 3 or 4, only dismiss. Type 7 has no negative button,
        // so this handler is its only action.
        switch (dialogType) {
            case 0:
                de.greenrobot.event.EventBus.getDefault().post(new FlagEvents.TrialDisabledEvent(false));
                break;
            case 2:
                de.greenrobot.event.EventBus.getDefault().post(new FlagEvents.TrialDisabledEvent(true));
                break;
            case 6:
                de.greenrobot.event.EventBus.getDefault().post(new HomeEvents());
                break;
            case 7:
                de.greenrobot.event.EventBus.getDefault().post(new PlaybackEvents.PlaybackSeekEvent());
                break;
            case 17:
                de.greenrobot.event.EventBus.getDefault().post(new PlaybackEvents.PlaybackPauseEvent());
                break;
            case 21:
                de.greenrobot.event.EventBus.getDefault().post(new LifecycleEvents.ResumeEvent());
                break;
        }
    }

    private String getMessage() {
        String message = "";
        // getString needs an attached fragment, so a detached fragment returns the empty message.
        // Any type not listed below, such as 13 or anything above 24, also ends up with "".
        if (getActivity() == null) {
            return message;
        }

        switch (dialogType) {

            case 0:
            case 2:
                message = getString(R.string.alert_dialog_no_network_retry);
                break;

            case 1:
                message = getString(R.string.alert_dialog_no_network);
                break;

            case 3:
                message = getString(R.string.alert_dialog_network_lost);
                break;

            case 4:
                message = getString(R.string.alert_dialog_home_fetch_error);
                break;

            case 5:
            case 8:
                message = getString(R.string.alert_dialog_content_api_fetch_error);
                break;

            case 6:
                message = getString(R.string.video_error_dialog_fetching_error);
                break;

            case 7:
                // The app name resource fills the placeholder in the format string.
                message = String.format(getString(R.string.alert_dialog_app_start_static_error), getString(R.string.app_name));
                break;

            case 9:
            case 10:
            case 11:
                message = getString(R.string.alert_dialog_profile_service);
                break;

            case 12:
                message = getString(R.string.trial_post_receipt_error);
                break;

            case 14:
                message = getString(R.string.receipt_inital_sync_error);
                break;
            case 15:
                message = getString(R.string.receipt_general_sync_error);
                break;
            case 16:
                message = getString(R.string.receipt_get_error);
                break;

            case 17:
                message = getString(R.string.search_fetch_errror);
                break;

            case 18:
            case 19:
                // Types 18 and 19 take their text from the fragment arguments and fall back to ""
                // when the key is absent.
                message = getArguments().containsKey("key_dialog_message") ? getArguments().getString("key_dialog_message") : "";
                break;

            case 20:
                message = getString(R.string.alert_dialog_message_oauth);
                break;

            case 21:
                message = getString(R.string.alert_dialog_message_reminder_push_not_allowed);
                break;

            case 22:
                message = getString(R.string.voucher_post_error_invalid);
                break;

            case 23:
                message = getString(R.string.voucher_post_error_duplicate);
                break;

            case 24:
                message = getString(R.string.voucher_post_error_default);
                break;
        }

        return message;
    }

    private String getTitle() {
        String title;
        // Unlike getMessage, this has no activity check. Types 22 to 24 use their own error title,
        // and every unlisted type falls to the default.
        switch (dialogType){
            case 0:
            case 1:
            case 2:
            case 3:
                title = getString(R.string.alert_dialog_title_no_network);
                break;
            case 22:
            case 23:
            case 24:
                title = getString(R.string.error_title_error);
                break;
            default:
                title = getString(R.string.error_title);
                break;
        }

        return title;
    }

}
