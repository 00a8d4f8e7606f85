/*
 * A VideoView subclass that sends its public playback calls through a lazily created servant,
 * which runs ad breaks and tracking around the content. The servant drives the real player by
 * calling AdsVideoView.super methods. Going through super is what stops the servant's calls from
 * looping back into these overrides. The paused position and duration are kept in this view so
 * playback can resume at the same spot when the surface returns. surfaceHidden blocks starts while
 * the ads surface is shown in place of this view, and initPlayer configures the servant with the
 * activity, ad surface, URLs and listeners.
 */
package de.obvovan.vap.media.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.MediaFormat;
import de.obvovan.vap.MidrollBreakpoint;
import de.obvovan.vap.media.AbstractAdsMediaServant;
import de.obvovan.vap.media.player.listener.PlayerActionListener;
import de.obvovan.vap.media.player.listener.PlayerEventListener;
import de.obvovan.vap.tracking.EventTracker;

import java.util.ArrayList;
import java.util.Map;

public class AdsVideoView extends VideoView {

    private AbstractAdsMediaServant servant = null;
    /**
     * Position saved on pause. A value above 0 makes startPlayer and surfaceCreated resume with a
     * seek, and it is reset to 0 after each start or stop.
     */
    private int lastPositionBeforePause = 0;
    private MediaController mediaController;
    private int lastDurationBeforePause = 0;
    /**
     * While this is true, startPlayer does nothing. It starts true and then follows the surface
     * lifecycle and setUsingVideoView.
     */
    private boolean surfaceHidden = true;

    public AdsVideoView(Context context) {
        super(context);
    }

    public AdsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Created on first use and again after releaseServant, and a surface callback is added each
     * time a servant is created.
     */
    private AbstractAdsMediaServant getServant() {
        if (servant == null) {
            servant = new VideoViewServant();
            getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    surfaceHidden = true;
                }

                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    surfaceHidden = false;
                    // Resumes only playback that was paused part-way through; a fresh surface with
                    // no saved position stays idle.
                    if (lastPositionBeforePause > 0) {
                        getServant().startPlayer();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                }
            });
            // If the surface already exists, surfaceCreated will not be called for it, so the flag
            // is cleared here directly.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                surfaceHidden = false;
            }
        }
        return servant;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press toggles the ad menu; the event still goes on to VideoView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            notifyTouch();
        }
        return super.onTouchEvent(event);
    }

    protected void notifyTouch() {
        getServant().toggleAdsMenu();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // On GONE the base VideoView is not called, and the servant updates its midroll state. The
        // null check keeps a servant from being created just for this.
        if (visibility == View.GONE) {
            if (servant != null) {
                getServant().updateMidrollState();
            }
        } else {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    class VideoViewServant extends AbstractAdsMediaServant {

        @Override
        protected AudioManager createAudioManager() {
            return (AudioManager) AdsVideoView.super.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public void playVideoUri(Uri uri) {
            // super, not this: the overridden setVideoURI would hand the URI back to the servant
            // and start ad preparation again.
            AdsVideoView.super.setVideoURI(uri);
        }

        @Override
        protected void restartPlayback() {
            AdsVideoView.this.getServant().onRestart();
        }

        @Override
        protected MediaPlayer getMediaPlayer() {
            // Returns null; playback here is driven through the VideoView's own methods instead.
            return null;
        }

        @Override
        protected void setUsingVideoView(final boolean value) {
            // Both branches post to the view's handler, so the visibility changes run on the UI
            // thread.
            if (value) {
                // return view but hide layout
                AdsVideoView.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdsVideoView.this.getServant().hidePlayerSurface();
                        AdsVideoView.this.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // return layout
                surfaceHidden = true;
                // surfaceHidden was set before this post, so any startPlayer call in between
                // already returns early.
                AdsVideoView.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdsVideoView.this.setVisibility(View.INVISIBLE);
                        AdsVideoView.this.getServant().showPlayerSurface();
                    }
                });
            }
        }

        @Override
        public void pausePlayer() {
            lastPositionBeforePause = AdsVideoView.this.getCurrentPosition();
            lastDurationBeforePause = AdsVideoView.this.getDuration();

            // negative position -> use the last valid position instead
            if (lastPositionBeforePause < 0) {
                // A negative current position falls back to the servant's last valid position, so
                // a resume still has a target.
                lastPositionBeforePause = AdsVideoView.this.getServant().getLastPosition();
            }

            AdsVideoView.super.pause();
        }

        @Override
        public void startPlayer() {
            // Nothing starts while the ads surface is shown; surfaceCreated calls back here once
            // this view's surface is back.
            if (surfaceHidden) return;
            if (lastPositionBeforePause > 0) {
                // Every branch seeks to the same saved position without notifying progress; the
                // M3U8 path also clears surfaceRecreating.
                if (mediaType == MediaFormat.TYPE_VIDEO_M3U8) {
                    if (surfaceRecreating) {
                        surfaceRecreating = false;
                        AdsVideoView.this.seekAndSync(lastPositionBeforePause, false);
                    } else {
                        AdsVideoView.this.seekAndSync(lastPositionBeforePause, false);
                    }
                } else {
                    AdsVideoView.this.seekAndSync(lastPositionBeforePause, false);
                }
                AdsVideoView.this.getServant().trackResume();
            }
            // This reset must follow seekAndSync, because seekAndSync stores ms in
            // lastPositionBeforePause again when playback is not running yet.
            lastPositionBeforePause = 0;
            AdsVideoView.super.start();
        }

        @Override
        protected void bindPreparedListener(MediaPlayer.OnPreparedListener listener) {
            AdsVideoView.super.setOnPreparedListener(listener);
        }

        @Override
        public void stopPlayer() {
            lastPositionBeforePause = 0;
            lastDurationBeforePause = AdsVideoView.this.getDuration();
            AdsVideoView.super.stopPlayback();
        }

        @Override
        protected void bindCompletionListener(MediaPlayer.OnCompletionListener listener) {
            AdsVideoView.super.setOnCompletionListener(listener);
        }

        @Override
        public int getPlayerState() {
            int result = -1;
            try {
                // Returns 1 while playing and 0 when not playing. It returns -1 when the player is
                // in a state where isPlaying throws IllegalStateException.
                result = (AdsVideoView.super.isPlaying() ? 1 : 0);
            } catch (IllegalStateException e) {
            }
            return result;
        }

        @Override
        public int getPlayerPosition() {
            return AdsVideoView.super.getCurrentPosition();
        }

        @Override
        public int getPlayerDuration() {
            return AdsVideoView.super.getDuration();
        }

        @Override
        protected void finishActivity() {
            // Destroys the current servant; the next call on this view creates a new one that has
            // not been configured.
            AdsVideoView.this.releaseServant();
        }

        @Override
        protected void bindErrorListener(MediaPlayer.OnErrorListener listener) {
            AdsVideoView.super.setOnErrorListener(listener);
        }

        @Override
        protected boolean usesSurfaceView() {
            return false;
        }

        @Override
        protected void onSurfaceHolderReady(SurfaceHolder holder) {
            // not used by the VideoView
        }

        @Override
        protected boolean isVideoViewMode() {
            return true;
        }

        @Override
        protected VideoView getVideoView() {
            return AdsVideoView.this;
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        getServant().setVideoUri(uri);
        getServant().prepareAds();
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        getServant().setPreparedListener(listener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        getServant().setErrorListener(listener);
    }

    @Override
    public void start() {
        // Posted to the view's message queue, so start returns at once and onStart runs later on
        // the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                getServant().onStart();
            }
        });
    }

    @Override
    public void stopPlayback() {
        // Clears the resume position so a later surfaceCreated does not restart playback. It also
        // stops the progress timer before the base class tears down playback.
        lastPositionBeforePause = 0;
        lastDurationBeforePause = getDuration();
        getServant().cancelProgressTimer();
        super.stopPlayback();
    }

    @Override
    public int getCurrentPosition() {
        // Position, duration and isPlaying come from the servant, so the MediaController attached
        // in initPlayer sees the servant's values.
        return getServant().getCurrentPosition();
    }

    public int getLastPositionBeforePause() {
        return lastPositionBeforePause;
    }

    public int getLastDurationBeforePause() {
        return lastDurationBeforePause;
    }

    @Override
    public int getDuration() {
        return getServant().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return getServant().isPlaying();
    }

    @Override
    public void pause() {
        // Delegates to the servant's onPause rather than pausing the base player directly.
        getServant().onPause();
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        getServant().setCompletionListener(listener);
    }

    public void releaseServant() {
        getServant().destroy();
        servant = null;
    }

    public void initPlayer(Activity activity,
                           SurfaceView adsSurface,
                           ViewGroup controlsContainer,
                           MediaFormat mediaFormat,
                           Map<AdBreakType, String> vastUrlsByAdType,
                           PlayerActionListener playerListener,
                           PlayerEventListener playerProgressListener,
                           EventTracker callback,
                           boolean useMediaController,
                           Intent broadcastIntent,
                           AbstractAdsMediaServant.AdsMenuListener adMenuListener) {
        // Without the flag no controller is created, and configure receives whatever
        // mediaController already holds, which is null on the first call.
        if (useMediaController) {
            mediaController = new MediaController(activity, false);
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(true);
            mediaController.setAnchorView(this);
        }
        getServant().configure(activity,
                adsSurface,
                controlsContainer,
                mediaFormat,
                vastUrlsByAdType,
                playerListener,
                playerProgressListener,
                callback,
                mediaController,
                broadcastIntent,
                adMenuListener);
    }

    public AdBreakType getCurrentlyPlayingType() {
        return getServant().getCurrentlyPlayingType();
    }

    public void setAdBreaks(ArrayList<Map<AdBreakType, String>> vastUrls, ArrayList<MidrollBreakpoint> midrollBreakpoints) {
        getServant().setMidrollData(vastUrls, midrollBreakpoints);
    }

    public void setAutotrackFullscreen(boolean b) {
        getServant().setAutotrackFullscreen(b);
    }

    public String getClickUrl() {
        return getServant().getClickUrl();
    }

    public void trackSkip() {
        getServant().trackSkip();
    }

    public void notifyAdStart() {
        getServant().notifyPlaybackStart();
    }

    public void notifyAdEnd() {
        getServant().notifyPlaybackStop();
    }

    public String getInfoForTesting() {
        return getServant().getInfoForTesting();
    }

    /**
     * Seeks the base player, and with notify set the servant is told the new position. When
     * playback is not running, ms becomes the resume position used by the next startPlayer.
     */
    public void seekAndSync(int ms, boolean notify) {
        seekTo(ms);
        if (notify) {
            getServant().notifyMediaProgress(ms);
        }
        if (!isPlaying()) {
            lastPositionBeforePause = ms;
        }
    }

    public long getLastValidMediaPosition() {
        return getServant().getLastPosition();
    }

}
