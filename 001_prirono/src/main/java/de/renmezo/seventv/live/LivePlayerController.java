/*
 * Plays the activity's current channel live by chaining asynchronous steps. openSystem opens a
 * Prirono system, onConnect triggers authenticate, and onAuthenticated hands the credentials to
 * playChannel. playChannel looks up the channel's livestream link and creates a stream player,
 * whose gotUrl callback feeds the URI to the VideoView through startPlayback. The prepared and
 * completion listeners then switch the loading view and start the video. Problems from the system
 * or the newest stream player go to handleProblem, which shows a dialog and the inline error group
 * unless paused. The flags prepared, pendingPause, authorized and firstStart are shared between
 * these callbacks and reloadStream, which hides the video and restarts the chain for the current
 * channel.
 */
package de.renmezo.seventv.live;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.prirono.android.client.OctoStatic;
import com.prirono.android.client.PrironoPortListener;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.events.PlaybackEvents;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.ui.ExternalDisplayMonitor;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.user.oauth.PrironoAuthTask;

import java.util.List;
import java.util.Locale;

import prirono.session.Problem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;

/**
 * Drives Prirono live playback in a VideoView for the activity's current channel. It owns the
 * Prirono system and stream player, and the loading and error views. Callbacks that arrive after
 * the user switched channel are dropped by comparing against the activity's current channel name.
 */
public class LivePlayerController {

    /**
     * Set only by reloadStream(true) and read in onPrepared, where it makes a successful start
     * post a RetryEvent after a delay.
     */
    protected boolean restartRequested = false;

    /**
     * When the stream ends, notifies the player library's listener and returns the UI to the
     * loading state; hiding the error group here also posts a PlaybackStartEvent through
     * setErrorVisibility.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // mediaPlayerListener is assigned only in startPlayback, so it stays null until the
            // first URL has arrived.
            if (mediaPlayerListener != null)
                mediaPlayerListener.onMediaPlaybackCompleted();
            setErrorVisibility(View.GONE);
            setLoadingVisibility(View.VISIBLE);
        }
    };

    /**
     * Receives the stream player's callbacks; only gotUrl acts, and the seek and duration
     * callbacks do nothing.
     */
    StreamPlayerListener streamListener = new StreamPlayerListener() {
        @Override
        public void resolvedOsaSeek(boolean b, long l, String s) {

        }

        @Override
        public void resolvedNativeSeek(boolean b, String s) {

        }

        @Override
        public void resolvedNoSeek(boolean b, String s) {

        }

        @Override
        public void gotNewOnDemandStreamDuration(long l) {
        }

        @Override
        public void gotUrl(final String url, final long startTime, final MediaPlayerListener listener) {
            DebugingUtils.i(LivePlayerController.class.getSimpleName(), "gotUrl=" + url);

            // Posted to the UI thread because startPlayback changes VideoView state, and Android
            // views must be changed on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPlayback(Uri.parse(url), startTime, listener);
                }
            });

        }
    };

    /**
     * True between onPause and onResume; while set, handleProblem ignores every problem.
     */
    private boolean paused = false;
    /**
     * True until a prepare actually starts the video, so tracking registration in onPrepared
     * happens once per controller.
     */
    private boolean firstStart = true;
    /**
     * Cleared by reloadStream and set in onPrepared; onPlayRequested uses it to choose between
     * pausing at once and deferring the pause.
     */
    private boolean prepared = false;
    /**
     * Set when a pause is requested before preparation so that onPrepared does not start the
     * video; only onDisplayRemoved clears it.
     */
    private boolean pendingPause = false;
    /**
     * Becomes true once credentials arrive; reloadStream re-authenticates only when it is true,
     * and openSystem resets it.
     */
    private boolean authorized = false;

    /**
     * Runs once the VideoView has prepared the URI. It marks the controller prepared and hides the
     * loading view, then starts the video unless a pause was requested before preparation.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayerListener != null)
                mediaPlayerListener.onMediaPlaybackStarted();
            prepared = true;
            setLoadingVisibility(View.GONE);
            if (!pendingPause) {
                videoView.start();
                // Only the first actual start reports live tracking and registers this controller;
                // later reloads skip this step because firstStart is cleared below.
                if (firstStart) {
                    resetScreenState();
                    registerWithActivity();
                }
                // After a reload requested with a message, a RetryEvent is posted 2000 ms later
                // through a Handler bound to the calling thread's looper.
                if (restartRequested) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ScreenGroupEvents.RetryEvent());
                        }
                    }, 2000);
                }
                // This stays true when the start was deferred by pendingPause, so registration
                // happens on the first prepare that really starts playback.
                firstStart = false;
            }
        }
    };

    private VideoView videoView;
    private View loadingView;
    private String authUsername;
    private String authPassword;

    /**
     * Session id from onConnect, sent with the credential request in authenticate.
     */
    private String systemId;
    private MediaPlayerListener mediaPlayerListener;
    private LiveActivity activity;

    /**
     * Only stores references and opens nothing until openSystem is called. A null videoView makes
     * startPlayback show the unavailable error.
     */
    public LivePlayerController(LiveActivity activity, VideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
    }

    /**
     * Finds the loading view in the activity and caches it, because setLoadingVisibility does
     * nothing while it is null. It then fills the icon and the "... wird geladen..." text from the
     * menu channel matching the activity's current channel name.
     */
    public void updateLoadingView() {
        if(activity != null) {
            loadingView = activity.findViewById(R.id.video_loading_view);
            if (loadingView != null) {
                final TextView txtLoading = (TextView) loadingView.findViewById(R.id.txt_loading_view);
                ImageView imgView = (ImageView) loadingView.findViewById(R.id.img_loading_view);
                final String currentChannelName = activity.getCurrentChannelName();
                MenuChannel currentChannel = ChannelManager.getInstance(activity).findChannelByName(currentChannelName);
                // An unknown channel name leaves the icon and the text as they were.
                if (currentChannel != null)
                    IconManager.getInstance(activity).setIcon(imgView, currentChannel.getIconSelected());

                if (currentChannel != null)
                    txtLoading.setText(currentChannel.getDisplayName() + " wird geladen..." );
            }
        }
    }

    /**
     * -1 means no port has been bound yet; onPortBound sets it, and onDestroy terminates the
     * runtime only when it is not -1.
     */
    protected int port = -1;
    private StreamPlayer streamPlayer;
    private PrironoSystem prironoSystem;

    private boolean systemOpened = false;

    /**
     * Creates a fresh system through OctoStatic with a problem listener and a port listener,
     * registers the player name, and opens it. channelName is captured so callbacks that arrive
     * for a channel the user has left are dropped.
     */
    public void openSystem(final String channelName) {
        // Reset before creating the system, so if creation or open throws, both flags stay false.
        systemOpened = false;
        authorized = false;
        prironoSystem = OctoStatic.create(activity, new ProblemListener() {

            @Override
            public void gotProblem(final Problem problem) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Problems for an empty name, or for a channel that is no longer current,
                        // are discarded.
                        if (!TextUtils.isEmpty(channelName) && channelName.equals(activity.getCurrentChannelName())) {
                            setLoadingVisibility(View.GONE);
                            handleProblem(problem);
                        }
                    }
                });
            }
        }, new PrironoPortListener() {
            @Override
            public void onPortBound(String s, final int i) {
                port = i;
            }
        });

        // The version is the API level as text, for example "19" on API level 19.
        prironoSystem.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", Build.VERSION.SDK_INT + "");
        prironoSystem.setPrironoSystemListener(new PrironoSystemListener() {
            @Override
            public void onConnect(String s) {
                // A connection for a stale channel neither stores its id nor starts
                // authentication.
                if (!TextUtils.isEmpty(channelName) && channelName.equals(activity.getCurrentChannelName())) {
                    systemId = s;
                    authenticate(channelName);
                }
            }
        });

        prironoSystem.open();
        // Set only after open() returns, so onDestroy never terminates a system whose open threw.
        systemOpened = true;
    }

    /**
     * The event's channel name is checked only for emptiness; the reload then uses the activity's
     * current channel, and passing true makes the next successful start post a RetryEvent.
     */
    public void onChannelChanged(ScreenGroupEvents.ChannelSelectEvent event) {
        final String channelName = event.getChannelName();
        if (!TextUtils.isEmpty(channelName)) {
            reloadStream(true);
        }
    }

    /**
     * Closes the stream player. The Prirono runtime is terminated only if a system was opened and
     * a port was bound. port is reset first, so a second call skips terminate.
     */
    public void onDestroy() {
        if (streamPlayer != null) {
            streamPlayer.close(null);
        }
        if (prironoSystem != null && systemOpened && port != -1) {
            port = -1;
            OctoStatic.terminate(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public void onPause() {
        paused = true;
        videoView.pause();
    }

    /**
     * Stops local playback. Before preparation the pause is deferred through pendingPause so
     * onPrepared won't start the video; after preparation the video pauses at once. LiveScreen
     * calls this when playback moves to an external display.
     */
    public void onPlayRequested() {
        if (!prepared)
            pendingPause = true;
        else
            videoView.pause();
    }

    /**
     * Clears any deferred pause and reloads without posting a RetryEvent afterwards.
     */
    public void onDisplayRemoved() {
        if (videoView != null) {
            pendingPause = false;
            reloadStream(false);
        }
    }

    /**
     * Reloads only when no external display is attached and the video view is visible.
     */
    public void onResume() {
        paused = false;
        if (!ExternalDisplayMonitor.getInstance().hasExternalDisplay(activity) && videoView != null && videoView.getVisibility() == View.VISIBLE) {
            reloadStream(false);
        }
    }

    /**
     * Puts the UI into the loading state and restarts the chain for the current channel. With no
     * system yet, one is opened; with an authorized system, new credentials are requested.
     * Otherwise no request starts here. For example, after onPause and onResume following a
     * successful play, authenticate runs, then onAuthenticated, then playChannel.
     */
    public void reloadStream(boolean withMessage) {
        prepared = false;

        if (withMessage) {
            restartRequested = true;
        }

        resetScreenState();
        // Kept hidden until startPlayback sets the new URI and shows it again.
        videoView.setVisibility(View.GONE);
        // Hiding the error group also posts a PlaybackStartEvent.
        setErrorVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);

        if (prironoSystem == null) {
            openSystem(activity.getCurrentChannelName());
        } else if (prironoSystem != null && authorized) {
            authenticate(activity.getCurrentChannelName());
        }
        // The icon and text are refreshed only if updateLoadingView has already found the view
        // once.
        if (loadingView != null) {
            updateLoadingView();
        }
    }

    /**
     * Only reports live-screen tracking; it is called on every reload and on the first start.
     */
    public void resetScreenState() {
        ScreenTracking.trackLive(activity);
    }


    /**
     * Requests stream credentials for systemId. The channel name captured at call time goes to
     * onAuthenticated so that playChannel can drop a stale result.
     */
    protected void authenticate(final String channelName) {
        if (this.activity == null) {
            return;
        }

        PrironoAuthTask.requestAuth(activity.getApplicationContext(), systemId, new PrironoAuthTask.TokenCallback() {
            @Override
            public void onTokenResult(String username, String password) {
                onAuthenticated(channelName, username, password);
            }
        });
    }

    /**
     * Returns the link of the menu channel whose name equals channelName. It returns an empty
     * string when the name is empty or stale, when the menu has no channel list, or when no
     * channel matches; playChannel treats that as unavailable.
     */
    protected String findLivestreamLink(final String channelName) {

        if (TextUtils.isEmpty(channelName) || !channelName.equals(activity.getCurrentChannelName()))
            return "";

        List<MenuChannel> channels = ChannelManager.getInstance(activity).getMenuBar().getMenuChannels();
        if(channels == null)
            return "";

        if (!TextUtils.isEmpty(channelName)) {
            for (MenuChannel channel : channels) {
                if (channelName.equals(channel.getName())) {
                    return channel.getLivestreamLink();
                }
            }
        }
        return "";
    }

    /**
     * Missing username or password clears the stored credentials and shows a debug toast on the UI
     * thread, leaving authorized unchanged and starting no playback. Otherwise the credentials are
     * kept for createStreamPlayer, and playChannel runs on the callback's thread.
     */
    protected void onAuthenticated(String channelName, final String streamUsername, final String streamPassword) {
        if (TextUtils.isEmpty(streamUsername) || TextUtils.isEmpty(streamPassword)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authUsername = null;
                    authPassword = null;
                    ToastHelper.showDebugToast(activity, "Error while authenticating player");
                }
            });
        } else {
            authUsername = streamUsername;
            authPassword = streamPassword;
            authorized = true;
            playChannel(channelName);
        }
    }

    /**
     * Called from gotUrl on the UI thread. The listeners are attached along with the new URI, so
     * preparation ends in preparedListener and the stream's end ends in completionListener.
     */
    protected void startPlayback(Uri uri, long resumePosition, MediaPlayerListener mediaPlayerListener) {
        if (videoView == null) {
            showUnavailableError();
        } else {
            this.mediaPlayerListener = mediaPlayerListener;
            setErrorVisibility(View.GONE);
            videoView.setKeepScreenOn(true);
            videoView.setVideoURI(uri);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until updateLoadingView has cached loadingView.
     */
    protected void setLoadingVisibility(int visible) {
        if (activity instanceof Activity && loadingView != null) {
            loadingView.setVisibility(visible);
        }
    }

    /**
     * Closes any previous player before creating one for url, so only one stream player is alive
     * at a time. The new player gets the stored credentials and this controller's stream listener.
     */
    protected StreamPlayer createStreamPlayer(String url) {
        final String currentChannel = activity.getCurrentChannelName();
        if (streamPlayer != null) {
            streamPlayer.close(null);
        }
        streamPlayer = prironoSystem.createStreamPlayer(url);
        // The newest player's stamp is kept in playRequestTime. For example, if player A was
        // stamped 1000 and player B 1500, A's problems compare 1000 with 1500 and are dropped.
        final long requestTime = System.currentTimeMillis();
        playRequestTime = requestTime;
        // problems of an outdated player or channel are ignored
        streamPlayer.setProblemListener(new ProblemListener() {
            @Override
            public void gotProblem(final Problem problem) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(currentChannel) && currentChannel.equals(activity.getCurrentChannelName()) && requestTime == playRequestTime) {
                            handleProblem(problem);
                        }
                    }
                });

            }
        });
        streamPlayer.setListener(streamListener);
        streamPlayer.setAuthorization(authPassword, authUsername);
        streamPlayer.initialize(false);
        return streamPlayer;
    }

    /**
     * Ignored while paused; normal problems are only logged. Other problems are mapped by id to a
     * message: admin with geofilter gives geoblocked, with authduplicate gives simultaneous
     * playback, with authexpired gives authentication, any other admin problem gives permission,
     * and everything else gives not available. The message is shown in a dialog and in the inline
     * error group.
     */
    protected void handleProblem(Problem problem) {
        if (!paused) {
            if (problem.isNormal()) {
                DebugingUtils.i(this.getClass().getSimpleName(), "LiveTV normal error: " + problem.toString() + " : " + problem.getMessage());
            } else {
                String errorMessage = "";
                if (problem.hasProblemId("admin")) {
                    if (problem.hasProblemId("geofilter")) {
                        errorMessage = activity.getString(R.string.live_video_error_geoblocked);
                    } else if (problem.hasProblemId("authduplicate")) {
                        errorMessage = activity.getString(R.string.live_video_error_simultaneous_playback);
                    } else if (problem.hasProblemId("authexpired")) {
                        errorMessage = activity.getString(R.string.live_video_error_authentification);
                    } else {
                        errorMessage = activity.getString(R.string.live_video_error_permission);
                    }
                } else {
                    errorMessage = activity.getString(R.string.live_video_error_not_available);
                }

                // The dialog opens only for a non-empty message; the inline error is updated
                // either way.
                if (!TextUtils.isEmpty(errorMessage)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("key_dialog_message", errorMessage);
                    activity.showFragment(19, mBundle);
                }
                showErrorMessage(errorMessage);
                // Showing the error hides the video and loading views and posts a
                // PlaybackStopEvent.
                setErrorVisibility(View.VISIBLE);
                DebugingUtils.e(this.getClass().getSimpleName(), problem.toString() + " : " + problem.getMessage());
            }
        }
    }

    /**
     * Fills the error group with the stream icon, the title upper-cased with German locale rules,
     * and the message; it does not change the group's visibility.
     */
    private void showErrorMessage(String errorMessage) {
        final View errorGroup = activity.findViewById(R.id.group_loading_error);
        if (errorGroup != null) {
            ImageView imgView = (ImageView) errorGroup.findViewById(R.id.img_icon);
            IconManager.getInstance(activity).setIcon(imgView, "icon_stream");
            TextView txtTitle = (TextView) errorGroup.findViewById(R.id.txt_title);
            txtTitle.setText(activity.getString(R.string.error_title).toUpperCase(Locale.GERMANY));
            TextView txtExplanation = (TextView) errorGroup.findViewById(R.id.txt_explanation);
            if (txtExplanation != null) {
                txtExplanation.setText(errorMessage);
            }
        }
    }

    /**
     * Stamp of the most recently created stream player, compared by each player's problem
     * listener.
     */
    private long playRequestTime;

    /**
     * VISIBLE hides the video and loading views and posts a PlaybackStopEvent. Any other value
     * posts a PlaybackStartEvent, so every hide of the error, as in reloadStream or startPlayback,
     * announces a start.
     */
    private void setErrorVisibility(int visible) {
        View errorGroup = activity.findViewById(R.id.group_loading_error);
        if (errorGroup != null) {
            errorGroup.setVisibility(visible);
        }
        if (visible == View.VISIBLE) {
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            EventBus.getDefault().post(new PlaybackEvents.PlaybackStopEvent());
        } else {
            EventBus.getDefault().post(new PlaybackEvents.PlaybackStartEvent());
        }
    }

    /**
     * Runs after authentication and drops a stale channel. An empty link shows the unavailable
     * error; otherwise a new player requests play, and its URL arrives later in gotUrl.
     */
    protected void playChannel(final String channelName) {
        if (!TextUtils.isEmpty(channelName) && channelName.equals(activity.getCurrentChannelName())) {
            String livestreamLink = findLivestreamLink(channelName);
            if (TextUtils.isEmpty(livestreamLink)) {
                showUnavailableError();
            } else {
                StreamPlayer streamPlayer = createStreamPlayer(livestreamLink);
                streamPlayer.requestPlay();
            }
        }
    }

    /**
     * Shows the same dialog and inline error as a non-admin problem.
     */
    protected void showUnavailableError() {
        Bundle mBundle = new Bundle();
        String errorMessage = activity.getString(R.string.live_video_error_not_available);
        mBundle.putString("key_dialog_message", errorMessage);
        activity.showFragment(19, mBundle);
        showErrorMessage(errorMessage);
        setErrorVisibility(View.VISIBLE);
    }

    /**
     * Called from onPrepared only on the first start.
     */
    private void registerWithActivity() {
        LegacyTrackingUtils.trackLivePlayer(activity, this);
    }
}
