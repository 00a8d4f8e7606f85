/*
 * Drives the ad-break UI around a fragment's video player and prepares the ad URLs it plays.
 * subscribeToAdData fetches the ad config, and loadAdConfig keeps the raw URL templates: one map
 * for the main formats and an ordered list of maps for midrolls. prepareAdsAsync fills in their
 * placeholders on a background task. It then calls startAdPlayer, which hands the resolved URLs
 * and the listeners to the video view, and applyMidrollBreakpoints, which pairs midroll formats
 * with the metadata breakpoints. Player callbacks later switch the UI on the UI thread: a reset
 * runs startAd, and a source change runs stopAdPlayback. loadAdConfig must run before
 * prepareAdsAsync, or no ad URLs are resolved.
 */
package de.renmezo.seventv.ads.progress;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.SimpleAsyncTask;

import de.obvovan.myvideo.R;
import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.MediaFormat;
import de.obvovan.vap.MidrollBreakpoint;
import de.obvovan.vap.media.AbstractAdsMediaServant;
import de.obvovan.vap.media.player.listener.PlayerActionListener;
import de.obvovan.vap.media.player.listener.PlayerEventListener;
import de.renmezo.seventv.activities.InAppBrowser;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.models.ads.AdConfig;
import de.renmezo.seventv.models.ads.AdVideo;
import de.renmezo.seventv.models.ads.AdVideoFormat;
import de.renmezo.seventv.models.ads.AdVideoShowroom;
import de.renmezo.seventv.tracking.VideoAnalyticsListener;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ExternalDisplayMonitor;
import de.renmezo.seventv.views.MegaVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Handles clicks by view id for the open-link, close and cancel buttons, and dismisses any pending
 * dialog after every click.
 */
public class AdStateController implements View.OnClickListener {

    private VideoPlayerController playerHost;

    private VideoDetailFragment fragment;

    /**
     * Resolved URL per break type, passed to initPlayer; it is rebuilt on the background task and
     * becomes null when adFormatParams is null or empty or the activity is gone.
     */
    private Map<AdBreakType, String> resolvedAdParams = new HashMap<>();

    /**
     * Raw URL templates copied from the config; null until loadAdConfig finds a format, and kept
     * unchanged when a later config has none.
     */
    private Map<AdBreakType, String> adFormatParams;

    /**
     * One map per midroll slot in config order; entry i is paired with breakpoint i in
     * applyMidrollBreakpoints.
     */
    private ArrayList<Map<AdBreakType, String>> midrollFormats = new ArrayList<Map<AdBreakType, String>>();

    /**
     * Same order as midrollFormats, with placeholders filled in; it is replaced as a whole list,
     * and an entry is null if the activity was gone while resolving.
     */
    private ArrayList<Map<AdBreakType, String>> resolvedMidrollFormats = new ArrayList<Map<AdBreakType, String>>();

    private boolean resumeAfterClick = true;

    /**
     * Created anew by every startAd call, so it is null until the first ad UI switch;
     * progressListener and the cancel button use it without a null check.
     */
    private AdProgressUpdater adControls;

    /**
     * Set to true once breakpoint values have been written back to the metadata controller;
     * nothing in this class resets it.
     */
    private boolean midrollsActive = false;

    /**
     * True while startAd's last type was neither MEDIA nor NO_AD.
     */
    private boolean adActive;

    private AlertDialog dialog;

    /**
     * Type from the latest startAd call; isMediaType, isPostrollType and isMidrollType all read
     * this rather than asking the player.
     */
    private AdBreakType currentAdType;

    /**
     * Passed to initPlayer; when the ads menu closes during active playback, the system UI is
     * hidden again.
     */
    private AbstractAdsMediaServant.AdsMenuListener mediaCallback = new AbstractAdsMediaServant.AdsMenuListener() {

        @Override
        public void onAdsMenuShown() {

        }

        @Override
        public void onAdsMenuHidden() {

            if (fragment.isPlaybackActive()) {

                // The host activity must be a SubVideoActivity here, or the cast throws.
                SubVideoActivity hostActivity = (SubVideoActivity) fragment.getActivity();

                if (hostActivity != null)
                    hostActivity.hideSystemUI();
            }
        }
    };

    /**
     * Player callbacks: onReset starts the ad UI for the new current media, and onSourceChanged
     * tears it down while the next source loads.
     */
    private PlayerActionListener playerListener = new PlayerActionListener() {

        @Override
        public void onReset(AdBreakType adType) {

            onNextMediaLoaded(adType);
        }

        @Override
        public void onSourceChanged(AdBreakType adType, String url) {

            onNextMediaLoading(adType, url);
        }
    };

    /**
     * Only midroll progress reaches the progress indicator; progress of any other type is dropped.
     */
    private PlayerEventListener progressListener = new PlayerEventListener() {

        @Override
        public void onProgress(AdBreakType adType, int currentPositionInMs, int durationInMs) {

            if (AdProgressUpdater.isMidrollAd(adType)) {
                adControls.updateProgress(currentPositionInMs, durationInMs);
            }
        }
    };

    public AdStateController(VideoPlayerController playerHost, VideoDetailFragment parent) {

        this.playerHost = playerHost;
        this.fragment = parent;
        // Works only if the fragment's view already exists; otherwise nothing is hidden.
        hideAdProgressInitially();
    }

    public AdBreakType getCurrentAdType() {

        return currentAdType;
    }

    public boolean isAdOverlayVisible() {

        // True if a dialog is showing or the overlay container exists and is visible; a missing
        // fragment view counts as not visible.
        if ((dialog != null && dialog.isShowing())
                || (fragment.getView() != null && fragment.getView().findViewById(R.id.container_ads_overlay) != null && fragment.getView().findViewById(R.id.container_ads_overlay).getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    public boolean isAdActive() {
        return adActive;
    }

    /**
     * Asks the video view for what is really playing instead of reading currentAdType, and answers
     * true only for types that AdProgressUpdater.isMidrollAd accepts.
     */
    public boolean isCurrentlyPlayingAd() {

        MegaVideoView videoView = playerHost.getVideoView();
        if (videoView == null) {
            return false;
        } else {
            return AdProgressUpdater.isMidrollAd(videoView.getCurrentlyPlayingType());
        }
    }

    @Override
    public void onClick(View view) {

        FragmentActivity hostActivity = fragment.getActivity();
        MegaVideoView videoView = playerHost.getVideoView();

        switch (view.getId()) {

            case R.id.btn_open_www:
                resumeAfterClick = false;
                videoView.pause();
                // The skip is tracked before the browser opens, while the ad is already paused.
                videoView.trackSkip();
                openClickUrl(hostActivity, videoView);
                break;

            case R.id.btn_player_close:
                // Playback is stopped before the activity finishes, so the player is not left
                // running.
                videoView.stopPlayback();
                hostActivity.finish();
                break;

            case R.id.btn_cancel:

                // Resumes only when an ad is the current type: progress polling restarts first,
                // then playback.
                AdBreakType adType = videoView.getCurrentlyPlayingType();
                if (adType != AdBreakType.MEDIA && adType != AdBreakType.NO_AD) {

                    adControls.startProgressUpdates();

                    videoView.start();
                }
                break;
        }

        // Runs for every click, including ids the switch does not handle.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Updates the ad progress indicator and the player controls.
     *
     */
    protected void showAdProgress() {

        FragmentActivity hostActivity = fragment.getActivity();
        View adProgressPortrait = hostActivity.findViewById(R.id.layout_ad_progress);
        View controls = fragment.getView().findViewById(R.id.list);

        // Delegates to updateControlsVisibility, which stops progress updates and fades the ad
        // progress indicator out.
        updateControlsVisibility(hostActivity, controls, adProgressPortrait);
    }

    public boolean isMidrollsActive() {
        return midrollsActive;
    }

    public void triggerPlayerReady(MegaVideoView mediaPlayerView) {

        mediaPlayerView.restartPlayback();
    }

    /**
     * Resolves the placeholders of all midroll formats.
     *
     */
    protected void resolveMidrollFormats() {

        // Built in a local list and assigned at the end, so the field never holds a half-built
        // list.
        ArrayList<Map<AdBreakType, String>> resolvedFormats = new ArrayList<Map<AdBreakType, String>>();

        for (Map<AdBreakType, String> currentFormat : midrollFormats) {
            resolvedFormats.add(buildResolvedParams(currentFormat));
        }

        resolvedMidrollFormats = resolvedFormats;
    }

    /**
     * Fills brand, category, genre and video id, then strips %NUGGVARS%; %RANDOM% is not handled
     * here but by buildResolvedParams after this.
     */
    protected void replaceAllPlaceholders(StringBuilder urlBuilder) {

        replaceBrand(urlBuilder);
        replaceCategory(urlBuilder);
        replaceGenre(urlBuilder);
        replaceVideoNameAndId(urlBuilder);
        removeNuggVarPlaceholders(urlBuilder);
    }

    private StringBuilder removeNuggVarPlaceholders(StringBuilder urlBuilder) {

        String nuggVarsPattern = "%NUGGVARS%";
        int startIndex = urlBuilder.indexOf(nuggVarsPattern);
        // Searches again from the start after each removal because replace shifts the text; for
        // example a%NUGGVARS%b%NUGGVARS% becomes ab.
        while (startIndex != -1) {
            urlBuilder = urlBuilder.replace(startIndex, startIndex + nuggVarsPattern.length(), "");
            startIndex = urlBuilder.indexOf(nuggVarsPattern);
        }
        return urlBuilder;
    }

    protected void subscribeToAdData() {

        MegaBaseActivity baseActivity = (MegaBaseActivity) fragment.getActivity();

        // With no activity, nothing is fetched and playback is not started from here.
        if (baseActivity != null) {
            baseActivity.getStateTracker().fetchAdConfig(new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {

                    // A paused player ignores the result completely; otherwise playback is started
                    // even when the event is unusable and no ad config was loaded.
                    if (!playerHost.isPaused()) {

                        if (CommunicationEvent.isUsable(event)) {
                            loadAdConfig(event);
                        }
                        playerHost.startPlaybackIfReady();
                    }
                }
            }, false);
        }
    }

    protected Intent createBrowserIntent() {

        // Handed to initPlayer for the ad click-through browser.
        Intent intent = new Intent(fragment.getActivity(), InAppBrowser.class);
        intent.putExtra("CustomBrowserUrlKey", InAppBrowser.getUrlExtraKey());
        return intent;
    }

    protected void loadAdConfig(CommunicationEvent event) {

        FragmentActivity hostActivity = fragment.getActivity();

        if (hostActivity != null) {

            // The cast assumes the event result is an AdConfig.
            AdConfig adConfig = (AdConfig) event.getResult();

            if (adConfig != null) {
                AdVideo adVideo = adConfig.getVideoAd();
                if (adVideo != null) {
                    //is showroom

                    AdVideoFormat adVideoFormat;

                    MegaApplication application = (MegaApplication) hostActivity.getApplication();
                    // When the app state reports the video ad type, the showroom format is used; a
                    // missing showroom returns at once, leaving both template fields as they were.
                    if (application.getAppStateHandler().isVideoAdType()) {

                        AdVideoShowroom adVideoShowroom = adVideo.getShowroom();

                        if (adVideoShowroom == null) {
                            return;
                        }

                        adVideoFormat = adVideoShowroom.getFormat();
                    } else {

                        adVideoFormat = adVideo.getFormat();
                    }

                    if (adVideoFormat != null) {
                        // The format map is copied into a new HashMap, while the midroll list is
                        // kept as returned.
                        adFormatParams = new HashMap<>(adVideoFormat.getFormatsAsHash());
                        midrollFormats = adVideoFormat.getFormatMidRollsAsHashList();
                    }
                }
            }
        }
    }

    protected void scheduleFullscreenCheck() {

        final FragmentActivity hostActivity = fragment.getActivity();

        if (hostActivity != null) {

            // A no-argument Handler binds to the calling thread's looper, so this must be called
            // from a thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The condition is checked again after 3000 ms, because orientation, playback
                    // or ad state may have changed in the meantime.
                    if (shouldShowFullscreenAd(hostActivity)) {
                        ((SubVideoActivity) hostActivity).hideSystemUI();
                    }
                }
            }, 3000);
        }
    }

    protected void startAd(AdBreakType adType, FragmentActivity hostActivity) {

        // Nothing changes once the main video has completed.
        if (playerHost.isCompleted()) {
            return;
        }

        MegaVideoView videoView = playerHost.getVideoView();
        // A new updater is made for every ad switch; the old one is dropped without stopping its
        // updates here.
        adControls = new AdProgressUpdater(hostActivity, videoView);

        TextView adBanner = (TextView) hostActivity.findViewById(R.id.txt_ad_banner);

        View controls = fragment.getView().findViewById(R.id.list);
        View adProgressPortrait = hostActivity.findViewById(R.id.layout_ad_progress);
        playerHost.getOverlayController().applyStateAndVisibility(1, 8);

        // Recorded before either branch, so the is*Type queries reflect the new type even for
        // MEDIA and NO_AD.
        currentAdType = adType;

        // Content or no ad: the banner is hidden, the progress indicator fades out and the media
        // controller is shown for MEDIA or hidden for NO_AD.
        if (adType == AdBreakType.MEDIA || adType == AdBreakType.NO_AD) {
            adActive = false;

            adBanner.setVisibility(View.GONE);

            updateControlsVisibility(hostActivity, controls, adProgressPortrait);
            updateAdOverlay(adType);
        } else {

            // Ad: the media controller and banner swap, progress updates start with the fade-in,
            // and adActive is set only after showAdControls.
            playerHost.getMediaController().setVisibility(View.GONE);

            adBanner.setVisibility(View.VISIBLE);

            showAdControls(hostActivity, adType, controls, adProgressPortrait);
            adActive = true;

            if (fragment.isPlaybackActive()) {
                SubVideoActivity videoActivity = (SubVideoActivity) hostActivity;
                videoActivity.hideSystemUI();
            }
        }

        // Midroll ads play on a separate surface, which is kept awake while they play.
        if (AdProgressUpdater.isMidrollAd(adType)) {
            SurfaceView adOverlay = (SurfaceView) fragment.getView().findViewById(R.id.video_player_midrolls);
            adOverlay.setKeepScreenOn(true);
        }

        //pause playback when there is any external display connected
        ExternalDisplayMonitor displayMonitor = ExternalDisplayMonitor.getInstance();
        // Checked after the UI switch, so the ad UI is already shown when playback pauses.
        boolean externalDisplay = displayMonitor.hasExternalDisplay(fragment.getActivity());

        if (externalDisplay) {
            playerHost.pausePlayback();
        }
    }

    protected void stopAdPlayback(FragmentActivity hostActivity, AdBreakType adType) {

        // After completion, or with no host, nothing is torn down, and any dialog stays open.
        if (playerHost == null || playerHost.isCompleted()) {
            return;
        }

        if (playerHost.getMediaController() != null) {
            playerHost.getMediaController().setVisibility(View.GONE);
        }

        View adProgressPortrait = hostActivity.findViewById(R.id.layout_ad_progress);
        View controls = fragment.getView().findViewById(R.id.list);

        // Progress polling stops inside updateControlsVisibility, which runs after the overlay
        // state is applied.
        playerHost.getOverlayController().applyStateAndVisibility(0, 0);
        updateControlsVisibility(hostActivity, controls, adProgressPortrait);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (AdProgressUpdater.isMidrollAd(adType)) {
            SurfaceView adOverlay = (SurfaceView) fragment.getView().findViewById(R.id.video_player_midrolls);
            adOverlay.setKeepScreenOn(true);
        }
    }

    /**
     * Polling is stopped first. On tablets only the indicator fades; on phones the controls also
     * shift by the progress-height dimension.
     */
    protected void updateControlsVisibility(FragmentActivity hostActivity, View controls, View adProgressIndicator) {

        if (adControls != null) {
            adControls.stopProgressUpdates();
        }

        if (DisplayUtils.getInstance(hostActivity).isTablet()) {
            playerHost.getControlsAnimator().fadeOut(hostActivity, adProgressIndicator);
        } else {
            playerHost.getControlsAnimator().fadeOutWithTranslation(hostActivity, adProgressIndicator, controls, hostActivity.getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height));
        }
    }

    /**
     * Pairs formats with breakpoints up to the shorter count. For example, 3 formats and
     * breakpoints at 60000, 120000, 180000 and 240000 ms give 3 pairs and values [60000, 120000,
     * 180000]. Nothing happens if either list is empty.
     */
    protected void applyMidrollBreakpoints(MegaVideoView videoView) {

        if (resolvedMidrollFormats.size() > 0) {

            if (playerHost.getMetadataController().getMidrollBreakpoints().size() > 0) {

                ArrayList<MidrollBreakpoint> breakpoints = buildMidrollBreakpoints();
                ArrayList<Map<AdBreakType, String>> resolvedMidrolls = new ArrayList<>();

                ArrayList<MidrollBreakpoint> midrollsToUse = new ArrayList<>();

                List<Long> breakpointValues = new ArrayList<>();

                if (breakpoints.size() < resolvedMidrollFormats.size()) {

                    // More formats than breakpoints: only the first formats are used, and every
                    // breakpoint value is kept.
                    for (int i = 0; i < breakpoints.size(); i++) {
                        resolvedMidrolls.add(resolvedMidrollFormats.get(i));
                    }

                    // This is the metadata controller's own list, not a copy.
                    breakpointValues = playerHost.getMetadataController().getMidrollBreakpoints();

                } else if (resolvedMidrollFormats.size() < breakpoints.size()) {

                    // Fewer formats than breakpoints: both the breakpoints and their values are
                    // trimmed to the format count.
                    for (int i = 0; i < resolvedMidrollFormats.size(); i++) {
                        resolvedMidrolls.add(resolvedMidrollFormats.get(i));
                        midrollsToUse.add(breakpoints.get(i));
                        breakpointValues.add(breakpoints.get(i).getValue());
                    }

                    breakpoints = midrollsToUse;

                } else {
                    // Equal counts: this aliases the field, so filterPastBreakpoints removes
                    // entries from resolvedMidrollFormats itself.
                    resolvedMidrolls = resolvedMidrollFormats;
                    breakpointValues = playerHost.getMetadataController().getMidrollBreakpoints();
                }

                filterPastBreakpoints(resolvedMidrolls, breakpoints, breakpointValues);

                // Ad breaks are set only if something survives the filtering.
                if (resolvedMidrolls.size() > 0 && breakpoints.size() > 0) {
                    videoView.setAdBreaks(resolvedMidrolls, breakpoints);
                }

                // The values are written back even when filtering left no breaks to play.
                if (breakpointValues.size() > 0) {
                    midrollsActive = true;
                    playerHost.getMetadataController().setMidrollBreakpoints(breakpointValues);
                }

            }
        }
    }

    protected void filterPastBreakpoints(ArrayList<Map<AdBreakType, String>> resolvedMidrolls, ArrayList<MidrollBreakpoint> breakpoints, List<Long> breakpointValues) {

        // Filters only when playback starts from a position in range.
        if (!playerHost.isStartPositionInRange()) {
            return;
        }

        // prune all midroll breakpoints from adbreaks/midrollbreakpoints that are already past
        long startTimeMs = playerHost.getStartTimeMs();
        // Walks backwards so removals do not shift indices not yet visited. For example, a start
        // at 90000 ms with values [60000, 120000] drops index 0 from the breakpoints and formats;
        // breakpointValues itself is left unchanged.
        for (int i = breakpointValues.size() - 1; i >= 0; i--) {
            if (breakpointValues.get(i) <= startTimeMs) {
                breakpoints.remove(i);
                resolvedMidrolls.remove(i);
            }
        }
    }

    protected boolean shouldShowFullscreenAd(FragmentActivity hostActivity) {

        // && binds tighter than ||, so this reads as (phone and landscape) or (tablet and playback
        // active).
        boolean fireConditionGood = DisplayUtils.getInstance(hostActivity).isPhoneIdent() && hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || DisplayUtils.getInstance(hostActivity).isTablet() && fragment.isPlaybackActive();

        // An ad must also be flagged active or a midroll must be playing, and the activity must be
        // the one whose hideSystemUI is called.
        return fireConditionGood && (isAdActive() || isCurrentlyPlayingAd()) && (hostActivity instanceof SubVideoActivity);
    }

    protected void openClickUrl(FragmentActivity hostActivity, MegaVideoView videoView) {

        InAppBrowser.start(hostActivity, videoView.getClickUrl());
    }

    protected void prepareAdsAsync(final MegaVideoView videoView) {

        new SimpleAsyncTask() {

            // Resolution runs off the UI thread because it sleeps 20 ms for each format entry.
            @Override
            protected Void doInBackground(Void... params) {

                resolveAdParams();
                resolveMidrollFormats();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // A pause during resolution skips starting the ad player and configuring the view.
                if (!playerHost.isPaused()) {
                    startAdPlayer(videoView);
                    playerHost.configureVideoView(videoView);
                }
            }
        }.execute();
    }

    protected StringBuilder replaceGenre(StringBuilder urlBuilder) {

        String genre = "";
        String nuggVarsPattern = "%GENRE%";
        int startIndex = urlBuilder.indexOf(nuggVarsPattern);
        while (startIndex != -1) {

            // Uses the genre of the last VideoPlayer in the screen objects, or an empty string if
            // there is none; the search is repeated for every occurrence.
            for (Screen screen : fragment.getScreen().getScreenObjects()) {
                genre = screen instanceof VideoPlayer ? ((VideoPlayer) screen).getGenre() : genre;
            }

            urlBuilder = urlBuilder.replace(startIndex, startIndex + nuggVarsPattern.length(), genre);
            startIndex = urlBuilder.indexOf(nuggVarsPattern);
        }
        return urlBuilder;
    }

    protected StringBuilder replaceBrand(StringBuilder urlBuilder) {

        String nuggVarsPattern = "%BRAND%";
        int startIndex = urlBuilder.indexOf(nuggVarsPattern);
        while (startIndex != -1) {
            // The saved channel name is looked up again for each occurrence.
            String channelName = ChannelManager.getInstance(fragment.getActivity()).getSavedChannelName();
            urlBuilder = urlBuilder.replace(startIndex, startIndex + nuggVarsPattern.length(), channelName);
            startIndex = urlBuilder.indexOf(nuggVarsPattern);
        }
        return urlBuilder;
    }

    protected StringBuilder replaceCategory(StringBuilder urlBuilder) {

        String category = "";
        String nuggVarsPattern = "%CATEGORY%";
        int startIndex = urlBuilder.indexOf(nuggVarsPattern);

        while (startIndex != -1) {

            // Same rule as genre: the last VideoPlayer wins, with an empty string if there is
            // none.
            for (Screen screen : fragment.getScreen().getScreenObjects()) {
                category = screen instanceof VideoPlayer ? ((VideoPlayer) screen).getCategory() : category;
            }

            urlBuilder = urlBuilder.replace(startIndex, startIndex + nuggVarsPattern.length(), category);
            startIndex = urlBuilder.indexOf(nuggVarsPattern);
        }
        return urlBuilder;
    }

    protected StringBuilder replaceRandom(StringBuilder urlBuilder) {

        String nuggVarsPattern = "%RANDOM%";
        // One timestamp is shared by every occurrence within one URL; different URLs differ
        // because of the sleep in buildResolvedParams.
        long time = System.currentTimeMillis();
        int startIndex = urlBuilder.indexOf(nuggVarsPattern);
        while (startIndex != -1) {
            urlBuilder = urlBuilder.replace(startIndex, startIndex + nuggVarsPattern.length(), Long.toString(time));
            startIndex = urlBuilder.indexOf(nuggVarsPattern);
        }
        return urlBuilder;
    }

    protected StringBuilder replaceVideoNameAndId(StringBuilder urlBuilder) {

        String nuggVarsPattern = "%VIDEONAME_VIDEOID%";
        int startIndex = urlBuilder.indexOf(nuggVarsPattern);
        String upc = "";
        while (startIndex != -1) {

            for (Screen screen : fragment.getScreen().getScreenObjects()) {
                // The UPC of the last VideoPlayer fills this placeholder, or an empty string.
                upc = screen instanceof VideoPlayer ? ((VideoPlayer) screen).getUPC() : upc;
            }
            urlBuilder = urlBuilder.replace(startIndex, startIndex + nuggVarsPattern.length(), upc);
            startIndex = urlBuilder.indexOf(nuggVarsPattern);
        }
        return urlBuilder;
    }

    /**
     * Starts the AdPlayer and sets the corresponding listeners
     *
     */
    protected void startAdPlayer(MegaVideoView videoView) {

        // Old overlay children are removed before initPlayer fills the container.
        ViewGroup controlsContainer = (ViewGroup) fragment.getView().findViewById(R.id.container_ads_overlay);
        if (controlsContainer != null) {
            controlsContainer.removeAllViews();
        }

        SurfaceView adPlayerView = (SurfaceView) fragment.getView().findViewById(R.id.video_player_midrolls);
        MediaFormat mimeType = MediaFormat.TYPE_VIDEO_MP4;

        // resolvedAdParams must already be resolved here, or null is passed on.
        videoView.initPlayer(fragment.getActivity(), adPlayerView, controlsContainer, mimeType, resolvedAdParams, playerListener, progressListener, new VideoAnalyticsListener(fragment.getActivity(), playerHost), false, createBrowserIntent(), mediaCallback);

        // Breakpoints are applied only after the player has been initialised with the main ad
        // params.
        applyMidrollBreakpoints(videoView);
    }

    /**
     * Show the controls of the advertisement
     *
     * @param adType  the type of the advertisement
     * @param controls  the controls of the video
     * @param adProgress  the ad progress indicator
     */
    protected void showAdControls(FragmentActivity hostActivity, AdBreakType adType, View controls, View adProgress) {

        // Progress polling starts before the fade-in begins.
        adControls.startProgressUpdates();

        if (DisplayUtils.getInstance(hostActivity).isTablet()) {
            playerHost.getControlsAnimator().fadeIn(hostActivity, adProgress);
        } else {
            playerHost.getControlsAnimator().fadeInWithTranslation(hostActivity, adProgress, controls, hostActivity.getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height));
        }
    }

    protected void updateAdOverlay(AdBreakType adType) {

        // Types other than MEDIA and NO_AD leave the media controller unchanged.
        if (adType == AdBreakType.MEDIA) {
            playerHost.getMediaController().setVisibility(View.VISIBLE);
            playerHost.getMediaController().show();
        } else if (adType == AdBreakType.NO_AD) {
            playerHost.getMediaController().setVisibility(View.GONE);
        }
    }

    private void resolveAdParams() {

        // Yields null when no format was loaded.
        resolvedAdParams = buildResolvedParams(adFormatParams);
    }

    private void applyServerReplacements(StringBuilder url) {

        MegaApplication application = (MegaApplication) fragment.getActivity().getApplication();
        // The application's state handler edits the builder in place.
        application.getAppStateHandler().replaceAdPlaceholders(url);
    }

    private ArrayList<MidrollBreakpoint> buildMidrollBreakpoints() {

        // Converts the metadata controller's millisecond values into breakpoint objects in the
        // same order.
        return AdVideo.createMidRollBreakpoints(playerHost.getMetadataController().getMidrollBreakpoints());
    }

    /**
     * Makes the ad progress layout transparent at start.
     */
    private void hideAdProgressInitially() {

        if (fragment.getView() != null) {
            View layoutAdProgress = fragment.getView().findViewById(R.id.layout_ad_progress);
            if (layoutAdProgress != null) {
                // Only the alpha is set to zero; the view stays in the layout.
                layoutAdProgress.setAlpha(0.0f);
            }
        }
    }

    /**
     * Starts the ad UI for the next media on the UI thread.
     *
     * @param adType the adtype of the next media
     */
    private void onNextMediaLoaded(final AdBreakType adType) {

        // The log line dereferences adType, so a null type throws here.
        DebugingUtils.i(getClass().getSimpleName(), "onNextMediaLoaded=" + adType.toString());

        final FragmentActivity hostActivity = fragment.getActivity();

        if (hostActivity != null && fragment.getView() != null) {

            // Runs on the UI thread because startAd changes views; without an activity or fragment
            // view the callback is dropped.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startAd(adType, hostActivity);
                }
            });
        }
    }

    /**
     * Stops the ad UI on the UI thread while the next media is loading.
     *
     * @param adType the adtype of the next media
     * @param url the url of the next media
     */
    private void onNextMediaLoading(final AdBreakType adType, final String url) {

        DebugingUtils.i(getClass().getSimpleName(), "onNextMediaLoading=" + adType.toString() + ", url=" + url);
        final FragmentActivity hostActivity = fragment.getActivity();

        if (hostActivity != null && fragment.getView() != null) {

            // Posted to the UI thread like onNextMediaLoaded, and dropped when the activity or
            // view is gone.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopAdPlayback(hostActivity, adType);
                }
            });
        }
    }

    private Map<AdBreakType, String> buildResolvedParams(Map<AdBreakType, String> unresolvedFormats) {

        // Returns null for null or empty input, or when the activity is gone.
        if (unresolvedFormats != null && unresolvedFormats.size() != 0 && fragment.getActivity() != null) {

            MegaApplication application = (MegaApplication) fragment.getActivity().getApplication();
            Map<AdBreakType, String> params = new HashMap<>();
            for (Map.Entry<AdBreakType, String> current : unresolvedFormats.entrySet()) {

                AdBreakType currentType = current.getKey();
                // When starting from a position in range, preroll-type entries are left out, so no
                // preroll is resolved.
                if (playerHost.isStartPositionInRange() && isPrerollType(currentType)) {
                    continue;
                }

                // Read as Object so that instanceof also filters out null values.
                Object str = current.getValue();
                if (str instanceof String) {
                    StringBuilder builder = new StringBuilder(((String) str));

                    // The video ad type uses the app's own replacements, and other types use the
                    // local placeholders; %RANDOM% is filled in either way.
                    if (application.getAppStateHandler().isVideoAdType()) {
                        applyServerReplacements(builder);
                    } else {
                        replaceAllPlaceholders(builder);
                    }
                    replaceRandom(builder);
                    params.put(currentType, builder.toString());
                }
                // keeps the %RANDOM% values of the different urls apart
                try {
                    // The sleep also runs after skipped entries, so each map entry costs at least
                    // 20 ms.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Catching the interrupt clears the thread's interrupt flag, and the loop
                    // carries on with the next entry.
                    DebugingUtils.e(getClass().getSimpleName(), "Thread for replacing videoAd Params interrupted while sleeping");
                    e.printStackTrace();
                }
            }
            return params;
        }
        return null;
    }

    protected boolean isPrerollType(AdBreakType currentType) {
        // Pre-content types are PREROLL and the two sponsor openers; buildResolvedParams skips
        // these.
        return currentType.equals(AdBreakType.PREROLL) || currentType.equals(AdBreakType.SPONSOR_OPENER) || currentType.equals(AdBreakType.SPONSOR_OPENER_2);
    }

    public boolean isMediaType() {
        return currentAdType == AdBreakType.MEDIA;
    }

    public boolean isPostrollType() {
        // Post-content types are POSTROLL and the two sponsor closers.
        return currentAdType == AdBreakType.POSTROLL
                || currentAdType == AdBreakType.SPONSOR_CLOSER
                || currentAdType == AdBreakType.SPONSOR_CLOSER_2;
    }

    public boolean isMidrollType() {
        // Only the eight numbered midroll types count here.
        return currentAdType == AdBreakType.MIDROLL_AD_1
                || currentAdType == AdBreakType.MIDROLL_AD_2
                || currentAdType == AdBreakType.MIDROLL_AD_3
                || currentAdType == AdBreakType.MIDROLL_AD_4
                || currentAdType == AdBreakType.MIDROLL_AD_5
                || currentAdType == AdBreakType.MIDROLL_AD_6
                || currentAdType == AdBreakType.MIDROLL_AD_7
                || currentAdType == AdBreakType.MIDROLL_AD_8;
    }

    public void maybeStartAd(MegaVideoView videoView) {

        // Restarts playback only while the fragment reports playback as active.
        if (fragment.isPlaybackActive()) {
            triggerPlayerReady(videoView);
        }
    }
}
