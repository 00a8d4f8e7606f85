/*
 * Hosts the live video layout and, when its activity is a LiveActivity with no external display,
 * creates a LivePlayerController and forwards lifecycle calls and EventBus events to it. The
 * fragment registers on the EventBus in onViewCreated and unregisters in onDestroy. A toggle event
 * slides the video view by animating its left and right margins between 0 and minus the panel
 * width over 700 ms. The panel width is 16% of the window width.
 */
package de.renmezo.seventv.live;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.VideoView;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.ui.ExternalDisplayMonitor;
import de.renmezo.seventv.ui.BuildUtils;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.b.BaseScreenFragment;

public class LiveScreen extends BaseScreenFragment {

    public static final String TAG = LiveScreen.class.getName();
    private VideoView videoView;
    private Animation openAnimation;
    private Animation closeAnimation;
    /**
     * Tracks whether the margins currently sit at the open position; the toggle, a configuration
     * change and onViewCreated update it.
     */
    private boolean panelOpen = false;
    /**
     * Pixel offset for an open panel, reset in onCreateView and recomputed in onViewCreated and
     * onConfigurationChanged.
     */
    int panelWidth = 0;

    /**
     * Stays null if the activity is not a LiveActivity or an external display is attached when the
     * view is created; a mode 1 DisplayModeEvent can create it later.
     */
    private LivePlayerController presenter;

    /**
     * Builds both animations once. They read videoView and panelWidth on every frame, so they
     * always use the latest view and width.
     */
    public LiveScreen() {
        openAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                // Margins move from 0 to -panelWidth; for example, with panelWidth 307 at half
                // time, (int)(-153.5) truncates to -153.
                params.rightMargin = params.leftMargin = (int) (-panelWidth * interpolatedTime);
                videoView.setLayoutParams(params);
            }
        };

        closeAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                // Runs the open animation in reverse, from -panelWidth back to 0.
                params.rightMargin = params.leftMargin = (int) (-panelWidth * (1 - interpolatedTime));
                videoView.setLayoutParams(params);
            }
        };
    }

    public static BaseScreenFragment createLiveScreen(Screen screen, Screen parentScreen) {
        LiveScreen liveScreen = new LiveScreen();
        BaseScreenFragment.putScreens(liveScreen, screen, parentScreen);
        return liveScreen;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        panelWidth = 0;

        // The controller later looks up R.id.video_player through the activity, while this
        // reference is used for the animations and the secure flag.
        View view = inflater.inflate(R.layout.frg_live_video_player, container, false);
        videoView = (VideoView) view.findViewById(R.id.video_player);

        applySecureFlag();

        openAnimation.setDuration(700);
        closeAnimation.setDuration(700);

        return view;
    }

    @SuppressLint("NewApi")
    private void applySecureFlag() {
        if (getActivity() != null) {
            boolean isReleaseBuild = BuildUtils.isReleaseBuild(getActivity());
            if (Build.VERSION.SDK_INT >= 17 && isReleaseBuild && videoView != null) {
                videoView.setSecure(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onViewCreated so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void onEvent(ScreenGroupEvents.ChannelSelectEvent event) {
        if (presenter != null) {
            presenter.onChannelChanged(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * Example: a window 1920 px wide gives (int)(1920 * 0.16) = (int)307.2 = 307 px.
     */
    private void computePanelWidth() {
        Point windowSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(windowSize);
        panelWidth = (int) (windowSize.x * 0.16F);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The width is recomputed for the new window size, and an open panel animates back to zero
        // margins, so the stored state becomes closed.
        computePanelWidth();
        if (panelOpen) {
            videoView.startAnimation(closeAnimation);
        }
        panelOpen = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the controller before registering, so events that arrive after registration can
        // reach it.
        initPresenter();
        // The check avoids registering this fragment twice when its view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        computePanelWidth();
        panelOpen = false;
    }

    public void reloadPlayer(boolean withMessage) {

        if (presenter != null) {
            presenter.reloadStream(withMessage);
        }
    }

    /**
     * Creates the controller only for a LiveActivity with no external display; it fills the
     * loading view and opens the system for the current channel.
     */
    protected void initPresenter() {
        FragmentActivity activity = getActivity();
        if (activity != null
                && activity instanceof LiveActivity
                && !ExternalDisplayMonitor.getInstance().hasExternalDisplay((LiveActivity) activity)) {
            presenter = new LivePlayerController((LiveActivity) activity, (VideoView) activity.findViewById(R.id.video_player));
            presenter.updateLoadingView();
            presenter.openSystem(((LiveActivity) activity).getCurrentChannelName());
        }
    }

    /**
     * Alternates between the open and close animations; the state flips only when a video view
     * exists.
     */
    public void onEvent(ScreenGroupEvents.ToggleEvent event) {
        if (videoView != null) {
            if (panelOpen) {
                videoView.startAnimation(closeAnimation);
                panelOpen = false;
            } else {
                videoView.startAnimation(openAnimation);
                panelOpen = true;
            }
        }
    }

    /**
     * Ignored when the activity is finishing or is not a LiveActivity; modes other than 0 and 1 do
     * nothing.
     */
    public void onEvent(ExternalDisplayMonitor.DisplayModeEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && activity instanceof LiveActivity) {
            LiveActivity liveActivity = (LiveActivity) activity;
            VideoView videoPlayer = (VideoView) activity.findViewById(R.id.video_player);
            switch (event.getMode()) {
                // playback moved to an external display
                case 0:
                    if (presenter != null) {
                        presenter.onPlayRequested();
                    }
                    break;
                // playback back on the device
                case 1:
                    // Covers the case where an external display was attached at view creation and
                    // no controller exists yet.
                    if (presenter == null) {
                        presenter = new LivePlayerController(liveActivity, videoPlayer);
                        presenter.updateLoadingView();
                        presenter.openSystem(((LiveActivity) activity).getCurrentChannelName());
                    }
                    presenter.onDisplayRemoved();
                    break;
            }

        }
    }

}
