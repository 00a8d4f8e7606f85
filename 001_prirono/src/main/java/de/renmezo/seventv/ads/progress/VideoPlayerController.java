/*
 * Coordinates one video screen: it loads clip metadata, drives a MegaVideoView and its
 * PlaybackControlView, and reacts to activity lifecycle, EventBus and external display events.
 * When the fragment has an activity, the constructor creates four helpers (ad state, metadata,
 * controls animation, overlay), each given this controller, and binds the views. Loading runs
 * resetAndFetch, then fetchMetadata, then handleMetadataResult, which stores the URL and hands off
 * to the metadata and ad controllers. configureVideoView sets the URI; its onPrepared callback
 * seeks to a stored fractional start position or starts at once. The flags paused, prepared,
 * initialized, uriSet and completed decide whether pausing, stopping or resuming pauses the
 * player, resets it, or refetches metadata.
 */
package de.renmezo.seventv.ads.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.HomeEvents;
import de.renmezo.seventv.ui.BuildUtils;
import de.renmezo.seventv.ui.ExternalDisplayMonitor;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.models.VideoMetadata;
import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.videodetail.VideoItemProvider;
import de.renmezo.seventv.views.MegaVideoView;
import de.renmezo.seventv.webbridge.PlayerBridge;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.utils.NetworkUtils;

public class VideoPlayerController {


    /**
     * Created lazily in attachMediaPlayer and set back to null whenever the player is released or
     * reset, which is why most callers null-check it.
     */
    private PlaybackControlView mediaController;
    private MegaVideoView videoView;
    private SurfaceView midrollView;


    /**
     * While true, configureVideoView does not set a URI, and a late onPrepared resets the player
     * instead of starting it.
     */
    private boolean paused = false;
    private boolean apiLevelSupported = true;
    private boolean inHistory = false;
    private boolean completed = false;
    /**
     * Set to true only in startPlayback. Pause and stop use it to choose between pausing and fully
     * resetting the player.
     */
    protected boolean initialized = false;
    protected boolean prepared = false;
    /**
     * Token for the latest configureVideoView call. onPrepared callbacks from earlier calls
     * compare against it and bail out.
     */
    private long initTimestamp = -1;
    /**
     * Records that a URI was handed to the view. onResume resets the player when this is set but
     * playback never started.
     */
    private boolean uriSet = false;

    protected VideoMetadata metadata;

    private VideoDetailFragment videoFragment;
    private AdStateController adController;
    private MetadataController metadataController;
    private ControlsAnimator controlsAnimator;
    private OverlayController overlayController;

    /**
     * Told only when a new controller is created in attachMediaPlayer.
     */
    private ScreenObjectProvider callback;
    private PlayerBridge playbackSource;
    /**
     * Replaced only by a non-empty metadata URL, so an empty URL in new metadata keeps the
     * previous value.
     */
    private String videoUrl;

    public void setPlaybackSource(PlayerBridge source) {
        this.playbackSource = source;
    }

    public PlayerBridge getPlaybackSource() {
        return playbackSource;
    }

    /**
     * The work is posted to the UI thread, and nothing happens if the fragment has no activity.
     * releasePlayer runs first and drops the controller; completed is set last, after the overlay
     * and midroll updates.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (videoFragment.getActivity() != null) {
                videoFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugingUtils.i(VideoPlayerController.this.getClass().getSimpleName(), "onCompletion()");
                        releasePlayer();
                        overlayController.applyStateAndVisibility(2, View.VISIBLE);
                        overlayController.setRecommendations(videoFragment.getScreenObjects());
                        adController.resolveMidrollFormats();
                        completed = true;
                    }
                });
            }
        }
    };

    /**
     * Returning false lets MediaPlayer go on to call the completion listener, so an unhandled
     * error ends up on the completion path.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return handleError(mp, what, extra);
        }
    };

    public void configureVideoView(MegaVideoView videoView) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setKeepScreenOn(true);
        videoView.setCustomMediaController(mediaController);
        videoView.setOnErrorListener(errorListener);
        // Each call overwrites initTimestamp, and only the listener from the newest call passes
        // the check below. Example: a call at 100 and then a call at 250 leave initTimestamp at
        // 250, so the first listener sees 100 ≠ 250 and returns.
        final long timestamp = initTimestamp = System.currentTimeMillis();
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (timestamp != initTimestamp) {
                    DebugingUtils.i(VideoPlayerController.this.getClass().getSimpleName(), "onPrepared() called by previous initialization");
                    return;
                }
                prepared = true;
                if (!paused) {
                    completed = false;
                    DebugingUtils.i(VideoPlayerController.this.getClass().getSimpleName(), "onPrepared() video");
                    VideoPlayerController.this.videoView.setVisibility(View.VISIBLE);
                    // A start fraction strictly between 0 and 1 first seeks and then plays;
                    // otherwise playback starts from the beginning.
                    if (isStartPositionInRange()) {
                        seekToStartAndPlay(mp);
                    } else {
                        overlayController.applyStateAndVisibility(1, View.GONE);
                        startPlayback();
                    }
                } else {
                    resetPlayer();
                }
            }
        });

        if (!paused) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            uriSet = true;
            keepMidrollScreenOn();
            DebugingUtils.i(getClass().getSimpleName(), "VideoURI set");
        }
    }

    public boolean isOverlayVisible() {
        return overlayController != null && overlayController.isVisible();
    }

    /**
     * The only place that sets initialized to true.
     */
    protected void startPlayback() {
        videoView.start();
        videoView.notifyAdStart();
        initialized = true;
        DebugingUtils.i(getClass().getSimpleName(), "initialized = true");
    }

    /**
     * Clears the controls container too, not only the controller reference, so attachMediaPlayer
     * later builds and anchors a fresh controller.
     */
    protected void resetPlayer() {
        videoView.releaseServant();
        videoView.reset();
        if (mediaController != null) {
            mediaController.setMediaPlayer(null);
            mediaController = null;
            getControlsContainer().removeAllViews();
        }
    }

    protected void seekToStartAndPlay(final MediaPlayer player) {
        // The listener removes itself after the first seek completes, so later seeks do not
        // restart playback or touch the overlay again.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                overlayController.applyStateAndVisibility(1, View.GONE);
                startPlayback();
                player.setOnSeekCompleteListener(null);
            }
        });
        int seekMs = (int) getSeekPositionMs();
        videoView.seekTo(seekMs);
        // Cleared right after the seek is issued, so the next preparation starts from the
        // beginning unless a new position is stored.
        clearInitialStartPosition();
    }

    private void clearInitialStartPosition() {
        VideoItemProvider provider = videoFragment.getVideoItemProvider();
        if (provider != null) {
            VideoItem video = provider.getVideoItem();
            if (video != null) {
                video.setInitialStartPosition(-1f);
            }
        }
    }

    /**
     * Returns -1 when there is no provider, no item, or no stored position.
     */
    protected float getInitialStartPosition() {
        float initialStartPosition = -1;
        VideoItemProvider provider = videoFragment.getVideoItemProvider();
        if (provider != null) {
            VideoItem video = provider.getVideoItem();
            if (video != null) {
                initialStartPosition = video.getInitialStartPosition();
            }
        }
        return initialStartPosition;
    }

    /**
     * Uses the metadata duration in seconds. Example: fraction 0.5 and 120 s give 60000 ms. It
     * returns 0 for a negative fraction, missing metadata, or a duration below 0.1 s.
     */
    protected long getStartTimeMs() {
        if (getInitialStartPosition() < 0.f || metadata == null || metadata.getDurationInSec() < 0.1) {
            return 0L;
        }
        return (long) (getInitialStartPosition() * metadata.getDurationInSec() * 1000);
    }

    /**
     * Uses the prepared view's duration in milliseconds. Example: 0.25 × 600000 gives 150000. It
     * returns 0 before onPrepared has set prepared.
     */
    protected long getSeekPositionMs() {
        if (getInitialStartPosition() < 0.f || videoView == null || prepared == false) {
            return 0L;
        }
        return (long) (getInitialStartPosition() * videoView.getDuration());
    }

    /**
     * Both bounds are exclusive, so 0 and 1 both take the direct-start path.
     */
    protected boolean isStartPositionInRange() {
        return getInitialStartPosition() > 0.f && getInitialStartPosition() < 1.f;
    }

    public boolean isPaused() {
        return paused;
    }

    public AdStateController getAdController() {
        return adController;
    }

    public MetadataController getMetadataController() {
        return metadataController;
    }

    public ControlsAnimator getControlsAnimator() {
        return controlsAnimator;
    }

    public OverlayController getOverlayController() {
        return overlayController;
    }

    public VideoDetailFragment getVideoFragment() {
        return videoFragment;
    }

    public PlaybackControlView getMediaController() {
        return mediaController;
    }

    public de.renmezo.seventv.views.MegaVideoView getVideoView() {
        return videoView;
    }

    /**
     * Clearing prepared makes getSeekPositionMs return 0 until the next onPrepared.
     */
    public void resetAndFetch() {
        prepared = false;
        overlayController.applyStateAndVisibility(0, View.VISIBLE);
        fetchMetadata();
    }

    public boolean getInHistory() {
        return inHistory;
    }

    public void setInHistory(boolean inHistory) {
        this.inHistory = inHistory;
    }

    /**
     * The app has no cast session, so seeks always go to the local player at once.
     */
    public boolean isCasting() {
        return false;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * A null ad controller counts as no ad. An ad that is playing or active always reports false.
     */
    public boolean isMediaControllerVisible() {
        if (mediaController != null && (getAdController() == null || (!getAdController().isCurrentlyPlayingAd() && !getAdController().isAdActive()))) {
            return mediaController.isVisible();
        } else {
            return false;
        }
    }

    /**
     * Runs only if the fragment already has an activity; otherwise every helper stays null and
     * nothing is registered. The helpers are created before bindViews, which uses the overlay and
     * controls animator.
     */
    public VideoPlayerController(VideoDetailFragment fragment) {
        videoFragment = fragment;
        if (videoFragment.getActivity() != null) {
            adController = new AdStateController(this, videoFragment);
            metadataController = new MetadataController(this, videoFragment);
            controlsAnimator = new ControlsAnimator(this, videoFragment);
            overlayController = new OverlayController(this, videoFragment);
            EventBus.getDefault().register(this);
            bindViews();
            initApiSupport();
        }
    }

    /**
     * Resizes at once, then again 200 ms later on a Handler of the calling thread.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mediaController != null) {
            mediaController.onConfigurationChanged(newConfig);
        }
        if (videoFragment.getActivity() != null) {
            resizeVideoView();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resizeVideoView();
                }
            }, 200);
        }
    }

    /**
     * Drops the view and controller references; after this, methods that use videoView without a
     * null check must not run.
     */
    public void onDestroyView() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.releaseServant();
            videoView = null;
            if (mediaController != null) {
                mediaController.setMediaPlayer(null);
                mediaController = null;
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the same keys as saveState. paused and metadata are not saved, so after a restore
     * resumePlayback finds no metadata and refetches.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            inHistory = savedInstanceState.getBoolean("key_is_in_history");
            completed = savedInstanceState.getBoolean("key_is_complete");
            uriSet = savedInstanceState.getBoolean("key_is_uri_set");
            initialized = savedInstanceState.getBoolean("key_is_initialized");
            prepared = savedInstanceState.getBoolean("key_is_prepared");
            overlayController.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("key_is_in_history", inHistory);
        outState.putBoolean("key_is_complete", completed);
        outState.putBoolean("key_is_initialized", initialized);
        outState.putBoolean("key_is_uri_set", uriSet);
        outState.putBoolean("key_is_prepared", prepared);
        overlayController.saveState(outState);
    }

    public void setCallback(ScreenObjectProvider callback) {
        this.callback = callback;
    }

    public void refreshVideoView() {
        if (videoView != null) {
            videoView.restartPlayback();
        }
    }

    public boolean getApiLevelSupported() {
        return apiLevelSupported;
    }

    /**
     * Both what and extra are tested for each code. A dead media server shows a debug toast, then
     * resets and returns false. An IO error with an activity shows the IO overlay and returns true
     * without a reset. Every other case resets mp and returns false.
     */
    protected boolean handleError(MediaPlayer mp, int what, int extra) {
        DebugingUtils.e(getClass().getSimpleName(), "onError (" + what + ", " + extra + ")");
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || extra == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            FragmentActivity activity = videoFragment.getActivity();
            if (activity != null) {
                ToastHelper.showDebugToast(activity, activity.getString(R.string.video_player_error_server_died));
            }
        } else if (what == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_IO) {
            if (getVideoFragment().getActivity() != null) {
                overlayController.showIoError();
                return true;
            }
        }
        if (mp != null) {
            mp.reset();
        }
        return false;
    }

    /**
     * An active ad starts the view only when autoStartWhenReady is set and no ad overlay shows. An
     * ad that is playing starts whenever no overlay shows. With no ad, a missing controller or
     * unstarted playback triggers a metadata refetch; otherwise the existing controller is
     * resumed.
     */
    public void initOrRestorePlayer(boolean autoStartWhenReady) {
        if (adController.isAdActive()) {
            adController.showAdProgress();
            if (autoStartWhenReady && !adController.isAdOverlayVisible()) {
                videoView.start();
            }
        } else {
            videoView.setVisibility(View.VISIBLE);
            if (adController.isCurrentlyPlayingAd()) {
                adController.showAdProgress();
                if (!adController.isAdOverlayVisible()) {
                    DebugingUtils.d(getClass().getSimpleName(), "initOrRestorePlayer() - ad is running, no overlay visible, start");
                    videoView.start();
                }
            } else {
                if (mediaController == null || !initialized) {
                    mediaController = null;
                    reloadMetadata();
                } else {
                    mediaController.onResume();
                    resumeMediaController();
                }
            }
        }
    }

    protected void reloadMetadata() {
        resetAndFetch();
    }

    protected void updateVideoUrl() {
        if (metadata != null) {
            String url = metadata.getVideoUrl();
            if (!TextUtils.isEmpty(url)) {
                this.videoUrl = url;
            }
        }
    }

    /**
     * pausePlayback runs before paused is set, and that method does not read the flag.
     */
    public void onPause() {
        pausePlayback();
        paused = true;
    }

    protected void pausePlayback() {
        overlayController.onPause();
        // Completed playback only notifies the overlay. Otherwise the position is saved first,
        // while the view still holds it, and then the player is paused or reset.
        if (!completed) {
            savePlayerPosition();
            // A player that never started is reset fully, not paused, and prepared is cleared so
            // the next preparation starts clean.
            if (!initialized) {
                prepared = false;
                DebugingUtils.i(getClass().getSimpleName(), "onPause() - VideoPlayer not initialized, reset MediaPlayer");
                videoView.releaseServant();
                videoView.reset();
                if (mediaController != null) {
                    mediaController.setMediaPlayer(null);
                    mediaController = null;
                }
            } else {
                DebugingUtils.i(getClass().getSimpleName(), "onPause() - VideoPlayer initialized, pause");
                videoView.pause();
                if (mediaController != null) {
                    mediaController.hide();
                }
            }
        }
    }

    /**
     * After playback has started this does nothing; before that, it resets the player just as
     * pausePlayback does.
     */
    public void onStop() {
        if (!initialized) {
            prepared = false;
            DebugingUtils.i(getClass().getSimpleName(), "onStop() - VideoPlayer not initialized, reset MediaPlayer");
            videoView.releaseServant();
            videoView.reset();
            if (mediaController != null) {
                mediaController.setMediaPlayer(null);
                mediaController = null;
            }
        }
    }

    public void onResume() {
        DebugingUtils.i(getClass().getSimpleName(), "onResume, isPaused=" + paused + ", isCompleted=" + completed
                + ",isInitialized=" + initialized + ", isUriSet=" + uriSet);
        // Acts only after onPause. The host must be a SubVideoActivity. A canceled result on
        // completed playback reloads and clears that result flag; every other case resumes.
        if (paused) {
            if (((SubVideoActivity) videoFragment.getActivity()).getResultCanceled() && completed) {
                reloadMetadata();
                ((SubVideoActivity) videoFragment.getActivity()).setResultCanceled(false);
            } else {
                resumePlaying(false);
            }
            paused = false;
        }
    }

    private void resumePlaying(boolean autoStartWhenReady) {
        overlayController.onResume();
        if (!completed) {
            // A URI that was set but never led to playback is cleared with reset, so
            // initOrRestorePlayer can reload from scratch.
            if (!initialized && uriSet) {
                DebugingUtils.i(getClass().getSimpleName(), "onResume() - not initialized but URI set, reset MediaPlayer");
                videoView.reset();
            }
            initOrRestorePlayer(autoStartWhenReady);
        }
    }

    protected void attachMediaPlayer(PlaybackControlView.PlayerControl controller) {
        // The controller is created once and reused; the callback hears only about the creation,
        // not about later re-anchoring.
        if (mediaController == null) {
            mediaController = new PlaybackControlView(videoFragment.getActivity(), this, videoFragment);
            if (callback != null) {
                callback.onControllerCreated(mediaController);
            }
        }
        mediaController.setVisibility(View.VISIBLE);
        mediaController.setMediaPlayer(controller);
        mediaController.setAnchorView(getControlsContainer());
        mediaController.requestFocus();
    }

    protected void startPlaybackIfReady() {
        // Checks run in order: missing URL, then offline, then missing view. With an external
        // display it returns before attaching anything, and playerStarted stays false.
        if (TextUtils.isEmpty(videoUrl)) {
            overlayController.showGeneralError();
        } else if (!NetworkUtils.isOnline(videoFragment.getActivity())) {
            overlayController.showNetworkError();
        } else if (videoView == null) {
            overlayController.showGeneralError();
        } else {

            MegaContentActivity activity = (MegaContentActivity) videoFragment.getActivity();

            if (ExternalDisplayMonitor.getInstance().hasExternalDisplay(activity)) {
                return;
            }

            attachMediaPlayer(videoView);
            attachAdView(videoView);
            // Read by the display mode handler to choose between a full init and a resume.
            playerStarted = true;

        }
    }

    protected void attachAdView(final MegaVideoView videoView) {
        if (adController != null) {
            adController.prepareAdsAsync(videoView);
        }
    }

    protected void resizeVideoView() {
        if (videoView != null) {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(layoutParams);
            videoView.invalidate();
        }
    }

    protected void restartPlayer() {
        if (videoView != null) {
            if (overlayController != null) {
                overlayController.applyStateAndVisibility(0, View.VISIBLE);
            }
            DebugingUtils.i(getClass().getSimpleName(), "restartPlayer");
            DebugingUtils.e("VideoPlayerController", "restartPlayer");
            releasePlayer();
            reloadMetadata();
        }
    }

    /**
     * Also re-evaluates midroll formats. The bars are scheduled to hide again only while playback
     * is active.
     */
    private void releasePlayer() {
        videoView.stopPlayback();
        videoView.releaseServant();
        if (mediaController != null) {
            mediaController.setMediaPlayer(null);
            mediaController = null;
            getControlsContainer().removeAllViews();
        }
        adController.resolveMidrollFormats();
        if (videoFragment.isPlaybackActive()) {
            controlsAnimator.scheduleControlsHide();
        }
    }

    /**
     * Requires a non-null controller; initOrRestorePlayer calls this only in that case.
     */
    protected void resumeMediaController() {
        mediaController.requestFocus();
        if (mediaController.isShowing()) {
            mediaController.show();
        }
        resumePlayback();
    }

    protected void resumePlayback() {
        overlayController.applyStateAndVisibility(0, View.VISIBLE);
        mediaController.hide();
        overlayController.setPlaceholderVisibility(0);
        // With no metadata it refetches; when playback never started it goes through
        // startPlaybackIfReady; otherwise it resumes the view.
        if (metadata == null) {
            videoView.setVisibility(View.VISIBLE);
            resetAndFetch();
        } else if (!initialized) {
            startPlaybackIfReady();
        } else {
            videoView.resume();
        }
    }


    /**
     * Does nothing without an activity. On an unusable result the IO error overlay is shown first
     * if the device is online, and the general error is shown in every failure case.
     */
    private void fetchMetadata() {
        if (videoFragment.getActivity() != null) {
            String url = buildMetadataUrl();
            ((MegaApplication) videoFragment.getActivity().getApplication()).getDataFetcher()
                    .fetchData(url, new FetchListener() {

                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    if (CommunicationEvent.isUsable(event)) {
                        handleMetadataResult(event);
                    } else {
                        if (videoFragment.getActivity() != null && NetworkUtils.isOnline(videoFragment.getActivity())) {
                            overlayController.showIoError();
                        }
                        overlayController.showGeneralError();
                    }
                }
            }, VideoMetadata.class);
        }
    }

    /**
     * greenrobot EventBus delivers events to public methods named onEvent, matched by parameter
     * type.
     */
    public void onEvent(HomeEvents event) {
        initOrRestorePlayer(false);
    }

    /**
     * Returns null when the fragment has no view or no activity. The container is looked up in the
     * activity, not in the fragment's view.
     */
    private ViewGroup getControlsContainer() {
        View view = videoFragment.getView();
        FragmentActivity vidFragActivity = videoFragment.getActivity();
        return view != null && vidFragActivity != null ? (ViewGroup) vidFragActivity.findViewById(R.id.container_controls)
                : null;
    }

    /**
     * Returns null without an activity or a VideoPlayer. Otherwise it formats the URL template
     * with the clip id and 4.
     */
    private String buildMetadataUrl() {
        String url = null;
        if (videoFragment.getActivity() != null) {
            VideoPlayer videoPlayer;
            if ((videoPlayer = videoFragment.getVideoPlayer()) != null) {
                Long clipId = videoPlayer.getClipId();
                url = String.format(videoFragment.getActivity().getString(R.string.video_server_url_template),
                        Long.toString(clipId), Long.toString(4));
            }
        }
        return url;
    }

    /**
     * Status 0 continues to URL, midroll and ad setup; any other status goes straight to the
     * overlay as an error code.
     */
    private void handleMetadataResult(CommunicationEvent event) {
        metadata = (VideoMetadata) event.getResult();
        int state = metadata.getStatus();
        if (state == 0) {
            updateVideoUrl();
            metadataController.loadMidrolls(metadata);
            if (adController != null) {
                adController.subscribeToAdData();
            }
        } else {
            overlayController.showPlayerError(state);
        }
    }

    /**
     * ICE_CREAM_SANDWICH is API 14; older devices are marked unsupported.
     */
    private void initApiSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.apiLevelSupported = true;
        } else {
            this.apiLevelSupported = false;
        }
    }

    /**
     * Needs the fragment's view. Without it, videoView and midrollView stay null and no system UI
     * listener is registered.
     */
    private void bindViews() {
        View fragmentView = videoFragment.getView();
        if (fragmentView != null) {
            videoView = (MegaVideoView) fragmentView.findViewById(R.id.video_player);
            midrollView = (SurfaceView) fragmentView.findViewById(R.id.video_player_midrolls);
            overlayController.bindPlaceholderView(fragmentView);
            controlsAnimator.registerSystemUiListener(fragmentView);
            updateSecureFlags();
        }
    }

    /**
     * Only on release builds at API 17 and above are both surfaces marked secure, which keeps
     * their content out of screenshots and non-secure displays.
     */
    @SuppressLint("NewApi")
    private void updateSecureFlags() {
        if (videoFragment.getActivity() != null) {
            boolean secureEnabled = BuildUtils.isReleaseBuild(videoFragment.getActivity());
            if (Build.VERSION.SDK_INT >= 17 && secureEnabled) {
                if (videoView != null) {
                    videoView.setSecure(true);
                }
                if (midrollView != null) {
                    midrollView.setSecure(true);
                }
            }
        }
    }

    /**
     * The result depends only on the fragment's playback-active state.
     */
    protected boolean isNotFullscreen(Activity activity) {
        return !videoFragment.isPlaybackActive();
    }

    private void keepMidrollScreenOn() {
        View view = videoFragment.getView();
        if (view != null && midrollView != null) {
            midrollView.setKeepScreenOn(true);
        }
    }

    /**
     * Only runs when the user manager is enabled. The fraction is 1 for completed playback or
     * postrolls, current ÷ duration for the media type (30000 ÷ 120000 = 0.25), the last position
     * before pause ÷ the last duration for midrolls, and -1 otherwise. The fetch result is
     * ignored.
     */
    private void savePlayerPosition() {
        if (UserManager.getInstance().isEnabled()) {
            float playerPosition = 1f;
            if (!completed) {
                if (adController.isMediaType()) {
                    playerPosition = (float) videoView.getCurrentPosition() / videoView.getDuration();
                } else if (!adController.isPostrollType()) {
                    if (adController.isMidrollType()) {
                        videoView.getLastPositionBeforePause();
                        playerPosition = (float) videoView.getLastPositionBeforePause() / videoView.getLastDurationBeforePause();
                    } else {
                        playerPosition = -1f;
                    }
                }
            }
            FetchListener dummyListener = new FetchListener() {

                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                }
            };
            UserManager.getInstance().getActivityDelegate()
                    .putPlayerposition(dummyListener, videoFragment.getScreenId(), playerPosition);
        }
    }

    private boolean playerStarted = false;

    /**
     * Mode 0 pauses. Mode 1 fully initializes if startPlaybackIfReady never attached the player,
     * and otherwise resumes with auto-start. Other modes are ignored.
     */
    public void onEvent(ExternalDisplayMonitor.DisplayModeEvent event) {
        switch (event.getMode()) {
            case 0:
                pausePlayback();
                break;
            case 1:
                if (!playerStarted)
                    initOrRestorePlayer(false);
                else
                    resumePlaying(true);
                break;
        }
    }
}
