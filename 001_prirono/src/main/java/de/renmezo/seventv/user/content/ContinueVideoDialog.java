/*
 * Asks whether to resume a video or play it from the start. The item travels as a Parcelable
 * argument under "video_item" and is read back in onCreate as a VideoItemDate. The message shows a
 * duration derived from the item's duration and its initial start position. Both buttons open the
 * item through FormatNavigator and dismiss the dialog; starting anew first sets the start position
 * to -1.
 */
package de.renmezo.seventv.user.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.DateFormatUtils;

import java.util.Formatter;
import java.util.Locale;

public class ContinueVideoDialog extends DialogFragment {

    public static final String TAG = ContinueVideoDialog.class.getName();

    private VideoItemDate videoItem;

    /**
     * The parameter type is VideoItem, but onCreate casts the argument to VideoItemDate, so the
     * item passed must be a VideoItemDate.
     */
    public static ContinueVideoDialog newInstance(VideoItem videoItem) {
        ContinueVideoDialog dialog = new ContinueVideoDialog();

        Bundle args = new Bundle();

        args.putParcelable("video_item", videoItem);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the item from the arguments rather than a field lets it survive the fragment
        // being rebuilt by the framework.
        videoItem = (VideoItemDate) getArguments().getParcelable("video_item");

        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return createDialog();
    }


    protected Dialog createDialog() {
        return new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getActivity().getString(R.string.continue_video_dialog_message), formatRemainingTime()))
                .setTitle(R.string.continue_video_dialog_title)
                .setPositiveButton(R.string.continue_video_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onContinue(dialog, which);
                    }

                }).setNegativeButton(R.string.continue_video_dialog_start_anew, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStartAnew(dialog, which);
                    }
                }).show();
    }

    private String formatRemainingTime() {
        // The product is truncated to a long; for example, a duration of 600 and a start position
        // of 0.5 give 300000.
        long remainingElapsedTime = (long) (videoItem.getDuration() * 1000f * videoItem.getInitialStartPosition());

        StringBuilder formatBuilder = new StringBuilder();
        // The Formatter writes into formatBuilder using the device's default locale, and both are
        // handed to formatDuration.
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        return DateFormatUtils.formatDuration(remainingElapsedTime, formatBuilder, formatter);
    }


    protected void onStartAnew(DialogInterface dialog, int which) {
        // onContinue differs from this only in leaving the stored start position as it is when the
        // item is opened.
        videoItem.setInitialStartPosition(-1);
        MegaActivity activity = (MegaActivity) getActivity();
        FormatNavigator.openDate(activity, videoItem);
        dialog.dismiss();
    }

    protected void onContinue(DialogInterface dialog, int which) {
        MegaActivity activity = (MegaActivity) getActivity();
        FormatNavigator.openDate(activity, videoItem);
        dialog.dismiss();
    }
}
