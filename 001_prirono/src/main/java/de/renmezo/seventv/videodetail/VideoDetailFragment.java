/*
 * Hosts the video detail screen as a fragment and hands nearly all view and lifecycle work to a
 * VideoDetailController. That controller is created in onCreate from the screen read out of the
 * fragment arguments. Lifecycle callbacks are forwarded to the controller when it exists. If no
 * controller could be created, the fragment shows an empty layout and its status queries report
 * false. The fragment also reads format and player data from the screen's objects, reports a
 * screen view on each resume, and keeps the hosting activity when it supplies video items.
 */
package de.renmezo.seventv.videodetail;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ads.progress.VideoDetailController;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.events.DismissEvents;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackerFactory;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.models.FormatInfo;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.VideoInfoPage;
import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.user.ContentVisibility;

import java.util.List;

public class VideoDetailFragment extends ScreenContentFragment implements ContentVisibility.FallbackListener {

    /**
     * This stays null when no activity was attached during onCreate, so most methods check it
     * before use.
     */
    private VideoDetailController presenter;
    /**
     * Set only when the attaching activity implements VideoItemProvider; otherwise it stays null.
     */
    private VideoItemProvider videoItemProvider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VideoItemProvider) {
            videoItemProvider = (VideoItemProvider) activity;
        }
    }

    /**
     * Stores the screen in the fragment arguments so that onCreate can read it back, including
     * when the system recreates the fragment.
     */
    public static BaseScreenModelFragment newInstance(Screen screen) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        putScreenArguments(fragment, screen);
        return fragment;
    }

    public VideoItemProvider getVideoItemProvider() {
        return videoItemProvider;
    }

    /**
     * Returns null in three cases: the screen has no object list, it holds no VideoInfoPage, or
     * that page has no format info. Otherwise it returns the format's id.
     */
    public String getFormatId() {
        if(screen.getScreenObjects() == null) {
            return null;
        }

        VideoInfoPage videoInfoPage = (VideoInfoPage) screen.findSingleScreenObjectByType(VideoInfoPage.class.getSimpleName());
        if(videoInfoPage == null) {
            return null;
        }

        FormatInfo formatInfo = videoInfoPage.getFormatInfo();
        return formatInfo == null ? null : formatInfo.getId();
    }

    public String getFormatTitle() {
        return screen.getFormatTitle();
    }

    @Override
    public String getFragmentTag() {
        return VideoDetailFragment.class.getName();
    }

    public String getScreenId() {
        return screen.getId();
    }

    public VideoPlayer getVideoPlayer() {
        VideoPlayer videoPlayer = null;
        // The player is looked up only when the screen has a non-empty object list; in every other
        // case null is returned.
        if (screen != null && screen.getScreenObjects() != null && !screen.getScreenObjects().isEmpty()) {
            videoPlayer = (VideoPlayer) screen.findSingleScreenObjectByType(VideoPlayer.class.getSimpleName());
        }
        return videoPlayer;
    }

    public String getVideoTitle() {
        return screen.getVideoTitle();
    }

    public boolean isCompleted() {
        // All three status queries fall back to false while no controller exists.
        return presenter == null ? false : presenter.isCompleted();
    }

    public boolean isPlaybackActive() {
        return presenter == null ? false : presenter.isFullscreen();
    }

    public boolean isDetailReady() {
        return presenter == null ? false : presenter.isPlayerReady();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            presenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen argument is read first because the controller below is built from it.
        readScreenArgument();
        if (getActivity() != null) {
            presenter = VideoDetailController.create(this, screen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a controller, an empty layout is inflated from the activity's base context in
        // place of the detail view.
        return presenter == null ? LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.empty_view, container, false) : presenter.onCreateView(container);
    }

    @Override
    public void onDestroyView() {
        // The controller tears down its views before the superclass destroys the fragment view.
        if (presenter != null) {
            presenter.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        // Tracking runs on every resume, whether or not a controller exists.
        trackScreenView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (presenter != null) {
            // consume clicks so they don't pass through to underlying views
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no-op
                }
            });
            // The controller gets a player tracking bridge built from the activity and the
            // screen's VideoPlayer, which is null when the screen has no objects.
            presenter.initView(view, savedInstanceState, TrackerFactory.createPlayerBridge(getActivity(), getVideoPlayer()));
            // Posts a dismiss event on the EventBus once the detail view is set up.
            de.greenrobot.event.EventBus.getDefault().post(new DismissEvents.DismissEvent());
        }
    }

    @Override
    public void onFallback(View parentView) {
        // This is the ContentVisibility fallback; it shows the loading state over the video detail
        // content group.
        ContentVisibility.showLoading(parentView, R.id.group_video_detail_content);
    }

    public void trackScreenView() {
        // Tracking is skipped when there is no activity, or when the activity is a
        // SubVideoActivity whose hasRevolverKey returns true. Otherwise the named screen is
        // reported together with the format id.
        if (getActivity() != null && !(getActivity() instanceof SubVideoActivity && ((SubVideoActivity) getActivity()).hasRevolverKey())) {
            ScreenTracking.trackNamedScreen(getActivity(), getFormatId(), getScreen());
        }
    }

    public void refresh() {
        presenter.onActivityReady();
    }

    @Override
    protected void showContent(View parentView) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Loading starts only while the activity is present and not finishing.
            ContentVisibility.loadWithRetry(this, parentView, null, true);
        }
    }

    @Override
    protected void onContentViewCreated(View parentView) {
        // Once the content views exist, the loading state over the detail content group is
        // removed; this is the counterpart of onFallback.
        ContentVisibility.hideLoading(parentView, R.id.group_video_detail_content);
    }

    @Override
    protected boolean isTitleShown() {
        return true;
    }

    public List<ScreenObject> getScreenObjects() {
        return presenter.getScreenObjects();
    }

    @Override
    public String getScreenTitle() {
        // The tracking path is built from the screen's format title and video title.
        return TrackingPaths.getVideoDetailPath(getActivity(), getFormatTitle(), getVideoTitle());
    }

    public VideoDetailController getPresenter() {
        return presenter;
    }
}
