/*
 * Keeps the loading view's percentage text and progress bar in step with EpgCache.getProgress
 * through a Handler message that re-posts itself every second while loading is shown.
 * START_LOADING messages refresh the views and schedule the next tick. STOP_LOADING removes
 * pending ticks and is sent on pause and whenever the loading view is hidden. onResume restarts
 * the cycle only if the loading view is still visible.
 */
package de.renmezo.seventv.epg;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;

/**
 * Shows the loading view and updates the download progress once a second while it is visible.
 */
public class EpgLoadingController extends EpgVerticalCentering {

    /**
     * Message codes that updateProgress switches on.
     */
    private static final int STOP_LOADING = 98342;
    private static final int START_LOADING = 8543;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the
     * constructing thread.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateProgress(this, msg);
        }
    };

    public EpgLoadingController(EpgOverviewManager host) {
        super(host);
    }

    public void showLoading(View view) {
        // dispatchMessage runs handleMessage at once on the calling thread, so the first update
        // happens before the view is centered.
        progressHandler.dispatchMessage(progressHandler.obtainMessage(START_LOADING));
        showLoadingView(view);
    }

    public void onPause() {
        progressHandler.dispatchMessage(progressHandler.obtainMessage(STOP_LOADING));
    }

    public void onResume() {
        if (getLoadingVisibility() == View.VISIBLE) {
            progressHandler.dispatchMessage(progressHandler.obtainMessage(START_LOADING));
        }
    }

    protected void setLoadingVisible(View view, int visibility) {
        view.findViewById(R.id.epg_loading_view).setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            progressHandler.dispatchMessage(progressHandler.obtainMessage(STOP_LOADING));
        }
    }

    protected void updateProgress(Handler handler, Message message) {
        if (message.what == START_LOADING) {
            View view = getHost().getFragment().getView();
            if (view != null) {
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.epg_loading_progress);
                TextView textPercent = (TextView) view.findViewById(R.id.epg_loading_txt_percent);

                FragmentActivity activity = getHost().getFragment().getActivity();
                EpgCache epgCache = EpgCache.getInstance((MegaApplication) activity.getApplication());
                int value = epgCache.getProgress();
                textPercent.setText(value + " %");
                progress.setProgress(value);

                // Re-posts itself after 1000 ms; the loop ends when STOP_LOADING removes the
                // message or the fragment has no view.
                handler.sendMessageDelayed(handler.obtainMessage(START_LOADING), 1000);
            }
        } else if (message.what == STOP_LOADING) {
            handler.removeMessages(START_LOADING);
        }
    }

    /**
     * Reports GONE when the fragment has no view, so onResume does not restart the ticks.
     */
    private int getLoadingVisibility() {
        View view = getHost().getFragment().getView();
        return view == null ? View.GONE : view.findViewById(R.id.epg_loading_view).getVisibility();
    }

    protected void showLoadingView(View view) {
        centerWhenLaidOut(view, view.findViewById(R.id.epg_loading_view));
    }

}
