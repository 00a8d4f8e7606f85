/*
 * Deprecated hooks for video playback and ad events, such as play, pause, mute, bitrate, duration,
 * completion, skip, ad impression and ad click. All eleven methods have empty bodies, so they
 * record nothing. VideoAnalyticsListener calls them after updating its PlayerBridge, so changing
 * them affects every player event it relays.
 */
package de.renmezo.seventv.tracking;

import android.content.Context;

import de.obvovan.vap.AdBreakType;
import de.renmezo.seventv.ads.progress.VideoPlayerController;

@Deprecated
public class LegacyVideoTracking {
    public static void trackPlay(Context context, VideoPlayerController videoPlayerController) {
    }

    public static void trackPause(Context context, VideoPlayerController videoPlayerController) {
    }

    /**
     * Empty body; the ad break type is not read.
     */
    public static void trackAdImpression(Context context, VideoPlayerController videoPlayerController, AdBreakType adBreakType) {
    }

    public static void trackMute(Context context, VideoPlayerController videoPlayerController) {
    }

    public static void trackUnmute(Context context, VideoPlayerController videoPlayerController) {
    }

    public static void trackBitrate(Context context, VideoPlayerController videoPlayerController, int i) {
    }

    public static void trackComplete(Context context, VideoPlayerController videoPlayerController) {
    }

    public static void trackDuration(Context context, int i, VideoPlayerController videoPlayerController) {
    }

    public static void trackResume(Context context, VideoPlayerController videoPlayerController) {
    }

    public static void trackAdClick(Context context, VideoPlayerController videoPlayerController, AdBreakType adBreakType) {
    }

    public static void trackSkip(Context context, VideoPlayerController videoPlayerController) {
    }
}
