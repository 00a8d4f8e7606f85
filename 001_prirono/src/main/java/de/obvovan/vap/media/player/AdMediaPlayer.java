/*
 * Wraps MediaPlayer so that one instance plays a chain of break types, MEDIA and then MIDROLL_AD_1
 * to MIDROLL_AD_8, one after another from a map of AdInfo, and reports tracking events as it goes.
 * The public overrides hand off to an inner PlaybackManager, created on first use, which owns the
 * real prepared, completion and error listeners and passes events on to the caller's listeners.
 * setup must run before prepare. prepare resolves the next type that has a media URI and starts
 * async preparation, and onPrepared makes that type current and starts a progress timer that fires
 * once per second. Each completion or error moves on to the next type until lastType, when the
 * caller's completion listener fires; pause saves the position and start may restore it.
 */
package de.obvovan.vap.media.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.AdInfo;
import de.obvovan.vap.MediaFormat;
import de.obvovan.vap.media.AbstractAdMediaPlayer;
import de.obvovan.vap.media.player.listener.PlayerActionListener;
import de.obvovan.vap.media.player.listener.PlayerEventListener;
import de.obvovan.vap.parser.VastParser;
import de.obvovan.vap.tracking.EventTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMediaPlayer extends MediaPlayer {

    /**
     * Created lazily by getPlaybackManager; the outer methods always reach it through that getter,
     * never through the field.
     */
    private PlaybackManager playbackManager;

    /**
     * Milliseconds from getCurrentPosition, captured on pause; 0 means nothing to restore, and
     * onStart clears it after each start.
     */
    private int savedPosition = 0;
    // When set, the saved position is only restored on start for M3U8 streams
    private boolean seekRestricted;

    public AdMediaPlayer(boolean seekRestricted) {
        super();
        this.seekRestricted = seekRestricted;
    }

    /**
     * configure must run before prepare, because playCurrent and the listeners read
     * trackingsByType, firstType and lastType, which it fills in.
     */
    public void setup(Map<AdBreakType, AdInfo> trackingsByType, PlayerActionListener playerListener, PlayerEventListener chainedPlayerListener, EventTracker eventCallback, MediaFormat mediaType) {
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Goes straight to MediaPlayer, since this class does not override setOnErrorListener.
        setOnErrorListener(getPlaybackManager().getErrorListener());
        getPlaybackManager().configure(trackingsByType, chainedPlayerListener, eventCallback, mediaType);
        getPlaybackManager().setPlayerListener(playerListener);
    }

    private PlaybackManager getPlaybackManager() {
        if (playbackManager == null) {
            playbackManager = new PlaybackManager();
        }
        return playbackManager;
    }

    /**
     * Only stores the caller's listener; the listener actually bound to MediaPlayer stays
     * pendingCompletionListener, which calls this one once the chain ends.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        getPlaybackManager().setCompletionListener(listener);
    }

    /**
     * Like completion, the caller's listener is stored while the manager binds its own
     * secondPreparedListener, which calls it after each item is prepared.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        getPlaybackManager().setPreparedListener(listener);
    }

    /**
     * Cancelling first stops ProgressTask, which runs on the Timer thread, from querying a
     * released player.
     */
    @Override
    public void release() {
        getPlaybackManager().cancelProgressTimer();
        super.release();
    }

    /**
     * playCurrent also calls this before each new data source, so the timer stops between items
     * and secondPreparedListener starts it again.
     */
    @Override
    public void reset() {
        getPlaybackManager().cancelProgressTimer();
        super.reset();

    }

    @Override
    public void pause() {
        getPlaybackManager().onPause();
    }

    @Override
    public void start() {
        getPlaybackManager().onStart();
    }

    public String getClickUrl() {
        return getPlaybackManager().getClickUrl();
    }

    /**
     * currentAdType only changes when an item is prepared or skipped, so during async preparation
     * this still returns the previous type.
     */
    public AdBreakType getCurrentlyPlayingType() {
        return getPlaybackManager().currentAdType;
    }

    /**
     * Does not block like MediaPlayer.prepare: playCurrent ends in prepareAsync, and readiness
     * arrives through the prepared listener. If currentAdType already equals lastType, completion
     * is reported instead.
     */
    public void prepare() throws IOException {
        getPlaybackManager().playCurrent();
    }

    /**
     * Forwards to notifyPlaybackStop in the manager's base class.
     */
    public void trackResume() {
        getPlaybackManager().notifyPlaybackStop();
    }

    public void trackFullscreen() {
        getPlaybackManager().trackFullscreen();
    }

    public void trackPause() {
        getPlaybackManager().trackPause();
    }

    public void trackClick() {
        getPlaybackManager().trackSkip();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        super.setDisplay(sh);
    }

    public void trackClose() {
        getPlaybackManager().trackClose();
    }

    /**
     * Moves currentAdType back one place through previousAdType.
     */
    public void detachSurface() {
        getPlaybackManager().previousAdType();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Keeps the chain state: currentAdType is the type whose media is loaded, and resolvedAdType
     * is the type whose data source was set or skipped last.
     */
    class PlaybackManager extends AbstractAdMediaPlayer {

        /**
         * Set by configure; once currentAdType equals it, playCurrent and the listeners report
         * completion instead of moving on.
         */
        protected AdBreakType lastType = null;
        /**
         * The cookie string is rebuilt only when this type is prepared.
         */
        protected AdBreakType firstType = null;
        private OnErrorListener errorListener2;

        public PlaybackManager() {
            currentAdType = AdBreakType.MEDIA;
            pendingUrlQueue = new ArrayList<List<String>>();
            pingRunning = new AtomicBoolean();
            pendingCompletionListener = new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Callbacks are ignored once destroyed is set.
                    if (!destroyed) {
                        PlaybackManager.this.cancelProgressTimer();
                        trackComplete();
                        // The end of the chain goes to the caller; otherwise the next type is
                        // loaded into the same player.
                        if (currentAdType == lastType) {
                            completionListener.onCompletion(mp);
                        } else {
                            try {
                                playCurrent();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                completionListener.onCompletion(mp);
                            }
                        }
                    }
                }
            };
            errorListener2 = new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Error tracking for the current type runs before deciding how to continue.
                    AdInfo adInfo = trackingsByType.get(currentAdType);
                    cancelProgressTimer();
                    trackClick();
                    if (eventCallback != null && adInfo != null) {
                        eventCallback.addTrackingUrlWithValue(adInfo.getAdId(), currentAdType, pickUri(adInfo.getMediaFiles(), false).toString());
                    }

                    // 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED. For it the chain stops and
                    // completion is reported at once; any other error skips to the next type.
                    if (what != 100) {
                        if (currentAdType == lastType) {
                            completionListener.onCompletion(mp);
                        } else {
                            try {
                                // The failed type counts as played, whether it failed while
                                // preparing or while playing; playCurrent moves on from it.
                                currentAdType = resolvedAdType;
                                playCurrent();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Returning false makes MediaPlayer call its completion listener,
                                // here pendingCompletionListener.
                                return false;
                            }
                        }
                    } else {
                        completionListener.onCompletion(AdMediaPlayer.this);
                    }
                    // True marks the error as handled, so MediaPlayer does not also call the
                    // completion listener.
                    return true;
                }
            };
            secondPreparedListener = new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (!destroyed) {
                        // The type is made current only now, so while prepareAsync runs,
                        // currentAdType still names the previous item.
                        currentAdType = resolvedAdType;
                        AdInfo adInfo = trackingsByType.get(currentAdType);

                        if (playerListener != null) {
                            playerListener.onReset(currentAdType);
                        }
                        if (currentAdType == firstType) {
                            // Cookie values are joined in map iteration order with no separator;
                            // if the store is null, the earlier cookie value stays.
                            Map<String, String> cookieMap = VastParser.getCookieStore();
                            if (cookieMap != null) {
                                cookie = "";
                                for (String key : cookieMap.keySet()) {
                                    cookie += cookieMap.get(key);
                                }
                            }
                        }
                        // The caller's listener runs before start tracking and the impression, and
                        // the progress timer starts last.
                        preparedListener.onPrepared(player);
                        trackStart();
                        if (eventCallback != null) {
                            eventCallback.addImpressionUrl(adInfo.getAdId(), currentAdType);
                        }
                        startProgressTimer();
                    }
                }
            };
            bindCompletionListener(pendingCompletionListener);
        }

        public void configure(Map<AdBreakType, AdInfo> trackingsByType, PlayerEventListener chainedPlayerListener, EventTracker eventCallback, MediaFormat mediaType) {
            this.trackingsByType = new HashMap<AdBreakType, AdInfo>();
            this.trackingsByType = trackingsByType;
            this.chainedPlayerListener = chainedPlayerListener;
            this.eventCallback = eventCallback;
            this.mediaType = mediaType;
            // Both finders read this.trackingsByType, so they must run after the assignment above.
            firstType = findFirstAvailableType();
            lastType = findLastAvailableType();
        }

        public OnErrorListener getErrorListener() {
            return errorListener2;
        }

        public void playCurrent() throws IOException {
            if (!destroyed) {
                // The player is stopped only under the same condition that onStart uses to decide
                // whether to seek.
                if ((!seekRestricted || mediaType == MediaFormat.TYPE_VIDEO_M3U8)) {
                    if (AdMediaPlayer.this.isPlaying()) {
                        AdMediaPlayer.this.stop();
                    }
                }
                // When the last type is already current there is nothing to load, so completion is
                // reported.
                if (currentAdType != lastType) {
                    Uri uri = resolveCurrentUri();
                    // No URI for the resolved type: its impressions are queued or click-tracked,
                    // it is marked as played, and the method calls itself again. Recursion depth
                    // grows with each consecutive type that has no URI.
                    if (uri == null) {
                        //media type does not exist
                        if (isLegacyCallback(trackingsByType.get(resolvedAdType))) {
                            queueUrls(trackingsByType.get(resolvedAdType).getImpressions());
                        } else if (trackingsByType.get(resolvedAdType) != null) {
                            trackClick();
                        }
                        currentAdType = resolvedAdType;
                        playCurrent();
                    } else {
                        // MediaPlayer accepts setDataSource only in the Idle state, which reset
                        // returns it to; this also cancels the progress timer.
                        AdMediaPlayer.this.reset();
                        String mediaUrl = uri.toString();
                        AdInfo adInfo = trackingsByType.get(resolvedAdType);
                        if (playerListener != null) {
                            playerListener.onSourceChanged(resolvedAdType, mediaUrl);
                        }
                        if (eventCallback != null) {
                            eventCallback.addTrackingUrl(adInfo.getAdId(), resolvedAdType);
                        }
                        AdMediaPlayer.this.setDataSource(mediaUrl);
                        // Returns at once; success continues in secondPreparedListener and failure
                        // in errorListener2.
                        AdMediaPlayer.this.prepareAsync();
                    }
                } else {
                    completionListener.onCompletion(AdMediaPlayer.this);
                }
            }
        }

        /**
         * Example: paused at 12000 ms on a non-M3U8 source with seekRestricted false, start seeks
         * to 12000, reports the resume, then plays. With seekRestricted true and a non-M3U8
         * source, the resume is still reported but playback does not seek.
         */
        public void onStart() {
            if (savedPosition > 0) {
                if (!seekRestricted || mediaType == MediaFormat.TYPE_VIDEO_M3U8) {
                    if (mediaType == MediaFormat.TYPE_VIDEO_M3U8) {
                        // For M3U8 the seek happens only when surfaceRecreating was set, and the
                        // flag is cleared so it applies once.
                        if (surfaceRecreating) {
                            surfaceRecreating = false;
                            AdMediaPlayer.super.seekTo(savedPosition);
                        }
                    } else {
                        AdMediaPlayer.super.seekTo(savedPosition);
                    }
                }
                trackResume();
            }
            // Cleared so that a later start without a pause does not seek again.
            savedPosition = 0;
            AdMediaPlayer.super.start();
            startProgressTimer();
        }

        public void onPause() {
            // The position must be read before pausing, and onStart needs it above 0 to restore.
            savedPosition = AdMediaPlayer.this.getCurrentPosition();
            trackPause();
            getPlaybackManager().cancelProgressTimer();
            AdMediaPlayer.super.pause();
        }

        @Override
        protected AdBreakType toDisplayType(AdBreakType currentAdType) {
            AdBreakType nextAdType = currentAdType;
            switch (currentAdType) {
                case NO_AD:
                    nextAdType = AdBreakType.MEDIA;
                    break;
                case MEDIA:
                    nextAdType = AdBreakType.MIDROLL_AD_1;
                    break;
                case MIDROLL_AD_1:
                    nextAdType = AdBreakType.MIDROLL_AD_2;
                    break;
                case MIDROLL_AD_2:
                    nextAdType = AdBreakType.MIDROLL_AD_3;
                    break;
                case MIDROLL_AD_3:
                    nextAdType = AdBreakType.MIDROLL_AD_4;
                    break;
                case MIDROLL_AD_4:
                    nextAdType = AdBreakType.MIDROLL_AD_5;
                    break;
                case MIDROLL_AD_5:
                    nextAdType = AdBreakType.MIDROLL_AD_6;
                    break;
                case MIDROLL_AD_6:
                    nextAdType = AdBreakType.MIDROLL_AD_7;
                    break;
                case MIDROLL_AD_7:
                    nextAdType = AdBreakType.MIDROLL_AD_8;
                    break;
                default:
                    nextAdType = AdBreakType.NO_AD;
            }

            return nextAdType;
        }

        /**
         * The inverse of toDisplayType for MEDIA through MIDROLL_AD_8; NO_AD and any other value
         * stay at NO_AD.
         */
        public void previousAdType() {
            AdBreakType prevAdType = currentAdType;

            switch (currentAdType) {
                case MEDIA:
                    prevAdType = AdBreakType.NO_AD;
                    break;
                case MIDROLL_AD_1:
                    prevAdType = AdBreakType.MEDIA;
                    break;
                case MIDROLL_AD_2:
                    prevAdType = AdBreakType.MIDROLL_AD_1;
                    break;
                case MIDROLL_AD_3:
                    prevAdType = AdBreakType.MIDROLL_AD_2;
                    break;
                case MIDROLL_AD_4:
                    prevAdType = AdBreakType.MIDROLL_AD_3;
                    break;
                case MIDROLL_AD_5:
                    prevAdType = AdBreakType.MIDROLL_AD_4;
                    break;
                case MIDROLL_AD_6:
                    prevAdType = AdBreakType.MIDROLL_AD_5;
                    break;
                case MIDROLL_AD_7:
                    prevAdType = AdBreakType.MIDROLL_AD_6;
                    break;
                case MIDROLL_AD_8:
                    prevAdType = AdBreakType.MIDROLL_AD_7;
                    break;
                default:
                    prevAdType = AdBreakType.NO_AD;
            }
            currentAdType = prevAdType;
        }

        /**
         * Walks AdBreakType in declaration order and keeps the last type that has a key in the
         * map; returns MEDIA if none has one.
         */
        private AdBreakType findLastAvailableType() {
            AdBreakType lastKnownType = AdBreakType.MEDIA;

            for (AdBreakType type : AdBreakType.values()) {
                if (!trackingsByType.containsKey(type)) {
                    type = lastKnownType;
                }
                lastKnownType = type;
            }
            return lastKnownType;
        }


        /**
         * Returns the first type in declaration order that has a key in the map, or MIDROLL_AD_1
         * if none has one.
         */
        private AdBreakType findFirstAvailableType() {
            AdBreakType firstKnownType = AdBreakType.MIDROLL_AD_1;

            for (AdBreakType type : AdBreakType.values()) {
                if (trackingsByType.containsKey(type)) {
                    firstKnownType = type;
                    break;
                }
            }
            return firstKnownType;
        }

        /**
         * At most one timer exists at a time; ticks start right away and repeat every 1000 ms.
         */
        public void startProgressTimer() {
            if (!destroyed && progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(new PlaybackManager.ProgressTask(), 0, 1000);
            }
        }

        /**
         * Expects an AdInfo for currentAdType in the map.
         */
        public String getClickUrl() {
            return trackingsByType.get(currentAdType).getClickThrough();
        }

        @Override
        protected AdBreakType resolveAdType(AdBreakType adType) {
            boolean adTypeExists;
            AdBreakType nextAdType = toDisplayType(adType);

            // A key mapped to null counts as missing, because the first test already needs a
            // non-null value.
            if (trackingsByType.get(nextAdType) != null &&
                    (nextAdType == AdBreakType.MEDIA || trackingsByType.containsKey(nextAdType))) {
                adTypeExists = true;
            } else {
                adTypeExists = false;
            }

            return adTypeExists ? nextAdType : resolveAdType(nextAdType);
        }

        @Override
        public void setPreparedListener(OnPreparedListener listener) {
            bindPreparedListener(secondPreparedListener);
            super.setPreparedListener(listener);
        }

        @Override
        protected void bindPreparedListener(OnPreparedListener listener) {
            AdMediaPlayer.super.setOnPreparedListener(listener);
        }

        @Override
        protected void bindCompletionListener(OnCompletionListener listener) {
            AdMediaPlayer.super.setOnCompletionListener(listener);
        }

        @Override
        protected void bindErrorListener(OnErrorListener listener) {
            AdMediaPlayer.super.setOnErrorListener(listener);
        }

        @Override
        protected void restartPlayback() {
            if (!destroyed) {
                getPlaybackManager().cancelProgressTimer();
                AdMediaPlayer.super.stop();
                previousAdType();
                try {
                    playCurrent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reports the playback position once per second while playing
        private class ProgressTask extends TimerTask {
            @Override
            public void run() {
                // Runs on the Timer thread; nothing is reported while the player is paused or
                // preparing.
                if (AdMediaPlayer.this.isPlaying()) {
                    int position = AdMediaPlayer.this.getCurrentPosition();
                    int duration = AdMediaPlayer.this.getDuration();
                    // Position and duration are in milliseconds and are reported against the type
                    // currently set as playing.
                    onProgress(currentAdType, position, duration);
                    trackProgress(position, duration);
                }
            }
        }
    }
}
