/*
 * Drives an ad progress bar by setting the layout weight of the progress_ad view to the fraction
 * of the ad already played. startProgressUpdates posts a message to the nested Handler. The
 * Handler calls computeProgress, which reads position and duration from the video view, applies
 * the weight and returns the position. The Handler then reposts itself for the next full second,
 * until stopProgressUpdates removes pending messages or a midroll ad is playing. updateProgress
 * applies a caller-supplied value on the UI thread instead.
 */
package de.renmezo.seventv.ads.progress;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.obvovan.vap.AdBreakType;
import de.renmezo.seventv.views.MegaVideoView;

public class AdProgressUpdater {

    private MegaVideoView videoView;
    private Activity activity;
    private ProgressHandler progressHandler;

    /**
     * Null and any type other than the eight MIDROLL constants give false; a true result ends the
     * periodic update loop through computeProgress.
     */
    public static boolean isMidrollAd(AdBreakType type) {
        if (type == null) {
            return false;
        }
        return (type == AdBreakType.MIDROLL_AD_1
                || type == AdBreakType.MIDROLL_AD_2
                || type == AdBreakType.MIDROLL_AD_3
                || type == AdBreakType.MIDROLL_AD_4
                || type == AdBreakType.MIDROLL_AD_5
                || type == AdBreakType.MIDROLL_AD_6
                || type == AdBreakType.MIDROLL_AD_7
                || type == AdBreakType.MIDROLL_AD_8);
    }

    public AdProgressUpdater(Activity activity, MegaVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        progressHandler = new ProgressHandler(videoView, this);
    }

    /**
     *
     * @param progress current position within the ad
     * @param remaining total length the progress is measured against
     */
    public void updateProgress(final int progress, final int remaining){
        if (activity != null) {
            // setProgressWeight touches views, so the work is posted to the UI thread and callers
            // on other threads can use this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressWeight(progress, remaining);
                }
            });
        }
    }

    public void startProgressUpdates(){
        // Each call queues another message that keeps rescheduling itself, so repeated calls run
        // several chains; stopProgressUpdates clears every pending one.
        progressHandler.sendEmptyMessage(ProgressHandler.UPDATE_AD_PROGRESS);
    }

    public void stopProgressUpdates(){
        progressHandler.removeMessages(ProgressHandler.UPDATE_AD_PROGRESS);
    }

    protected int computeProgress(){
        if (isMidrollAd(videoView.getCurrentlyPlayingType())){
            // -1 tells handleMessage not to schedule another update.
            return -1;
        }

        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();

        int progress = setProgressWeight(currentPosition, duration);
        return progress;
    }

    protected int setProgressWeight(int currentPosition, int duration) {
        View pa = activity.findViewById(R.id.progress_ad);
        if (pa == null) {
            // Returns 0 when the view is absent, which the handler still treats as a time and
            // reschedules after a full 1000 ms.
            return 0;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pa.getLayoutParams();
        // For example, 15000 of 30000 ms gives weight 0.5; a zero duration yields NaN or Infinity
        // from float division rather than an exception.
        params.weight = currentPosition / (float) duration;
        pa.setLayoutParams(params);

        // The position is returned so the handler can align the next update to a second boundary.
        return currentPosition;
    }

    protected static class ProgressHandler extends Handler{

        private AdProgressUpdater controller;
        private MegaVideoView videoView;

        public static final int UPDATE_AD_PROGRESS = 919;

        public ProgressHandler(MegaVideoView videoView, AdProgressUpdater controller) {
            this.videoView = videoView;
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            if (videoView != null) {
                switch (msg.what) {
                    case UPDATE_AD_PROGRESS:
                        try {
                            int updateTime = controller.computeProgress();
                            Message newMessage = obtainMessage(UPDATE_AD_PROGRESS);
                            // For example, updateTime 2300 gives a delay of 700 ms, so the next
                            // update lands near 3000.
                            if (updateTime != -1) {
                                // schedule next update at the next full second of playback
                                sendMessageDelayed(newMessage, 1000 - (updateTime % 1000));
                            }
                        } catch (IllegalStateException e) {
                            // An exception here skips sendMessageDelayed, so updates stop until
                            // startProgressUpdates is called again.
                            DebugingUtils.e(AdProgressUpdater.class.getSimpleName(), "IllegalStateException during setProgress(), mediaPlayer is probably invald");
                        }
                        break;
                }
            }
        }
    }
}
