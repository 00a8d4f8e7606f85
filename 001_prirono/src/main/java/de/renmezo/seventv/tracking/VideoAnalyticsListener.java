/*
 * Receives player EventTracker callbacks and relays them to two places: the PlayerBridge taken
 * from the controller's playback source, skipped when that is null, and LegacyVideoTracking. The
 * bridge call follows the code rather than the callback name; for example onPause calls lifecycle
 * start, onUnmute reports content complete and onComplete calls content start. Several callbacks
 * have empty bodies, and completeSent limits the legacy completion report to one per listener.
 */
package de.renmezo.seventv.tracking;

import android.content.Context;

import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.tracking.EventTracker;
import de.renmezo.seventv.ads.progress.VideoPlayerController;
import de.renmezo.seventv.webbridge.PlayerBridge;

public class VideoAnalyticsListener implements EventTracker {
    /**
     * Set once by onComplete and never reset.
     */
    private boolean completeSent = false;
    private PlayerBridge playerBridge;
    private Context context;
    private VideoPlayerController videoPlayerController;

    /**
     * videoPlayerController must be non-null because getPlaybackSource is called at once;
     * playerBridge is assigned only here.
     */
    public VideoAnalyticsListener(Context context, VideoPlayerController videoPlayerController) {
        this.videoPlayerController = videoPlayerController;
        this.playerBridge = videoPlayerController.getPlaybackSource();
        this.context = context;
    }

    @Override
    public void addTrackingUrl(String str, AdBreakType adBreakType) {
    }

    /**
     * Reports ad start on the bridge, then a legacy impression; the URL is not read.
     */
    @Override
    public void addImpressionUrl(String str, AdBreakType adBreakType) {
        if (playerBridge != null) {
            playerBridge.getAdEvents().reportAdStart(adBreakType);
        }
        LegacyVideoTracking.trackAdImpression(context, videoPlayerController, adBreakType);
    }

    /**
     * Any tracking URL with a value is reported to the bridge as an ad error; both strings are
     * ignored.
     */
    @Override
    public void addTrackingUrlWithValue(String str, AdBreakType adBreakType, String str2) {
        if (playerBridge != null) {
            playerBridge.getAdEvents().error();
        }
    }

    @Override
    public void addErrorUrl(String str, AdBreakType adBreakType) {
    }

    /**
     * bridge.init runs on every onPlay call, not just the first.
     */
    @Override
    public void onPlay() {
        if (playerBridge != null) {
            playerBridge.init();
        }
        LegacyVideoTracking.trackPlay(context, videoPlayerController);
    }

    /**
     * The duration is handed to the bridge as the last position.
     */
    @Override
    public void setDuration(int i) {
        if (playerBridge != null) {
            playerBridge.getContentEvents().setLastPosition(i);
        }
        LegacyVideoTracking.trackDuration(context, i, videoPlayerController);
    }

    /**
     * A click-through is reported to the bridge as ad complete and to the legacy tracker as an ad
     * click.
     */
    @Override
    public void addClickThroughUrl(String str, AdBreakType adBreakType) {
        if (playerBridge != null) {
            playerBridge.getAdEvents().reportAdComplete(adBreakType);
        }
        LegacyVideoTracking.trackAdClick(context, videoPlayerController, adBreakType);
    }

    @Override
    public void addClickTrackingUrl(String str, AdBreakType adBreakType) {
    }

    @Override
    public void addProgressUrl(String str, AdBreakType adBreakType, float f) {
    }

    @Override
    public void addMuteUrl(String str, AdBreakType adBreakType) {
    }

    @Override
    public void setVideoHeight(int i) {
    }

    /**
     * Pausing calls the bridge's lifecycle start.
     */
    @Override
    public void onPause() {
        if (playerBridge != null) {
            playerBridge.getLifecycleEvents().start();
        }
        LegacyVideoTracking.trackPause(context, videoPlayerController);
    }

    @Override
    public void onSkip() {
        LegacyVideoTracking.trackSkip(context, videoPlayerController);
    }

    /**
     * Unmuting reports content complete on the bridge.
     */
    @Override
    public void onUnmute() {
        if (playerBridge != null) {
            playerBridge.getContentEvents().complete();
        }
        LegacyVideoTracking.trackUnmute(context, videoPlayerController);
    }

    /**
     * Only the bridge hears about a close, as a content error.
     */
    @Override
    public void onClose() {
        if (playerBridge != null) {
            playerBridge.getContentEvents().error();
        }
    }

    /**
     * The legacy bitrate call happens only when a bridge exists and its updatePosition returns
     * true.
     */
    @Override
    public void setBitrate(int i) {
        if (playerBridge != null ? playerBridge.getContentEvents().updatePosition(i) : false) {
            LegacyVideoTracking.trackBitrate(context, videoPlayerController, i);
        }
    }

    /**
     * The bridge's content start runs on every call, while the legacy report below is limited to
     * one.
     */
    @Override
    public void onComplete() {
        if (playerBridge != null) {
            playerBridge.getContentEvents().start();
        }
        // reported only once per listener
        if (!this.completeSent) {
            this.completeSent = true;
            LegacyVideoTracking.trackComplete(context, videoPlayerController);
        }
    }

    @Override
    public void onResume() {
        LegacyVideoTracking.trackResume(context, videoPlayerController);
    }

    @Override
    public void onMute() {
        LegacyVideoTracking.trackMute(context, videoPlayerController);
    }

    @Override
    public void setVideoWidth(int i) {
    }
}
