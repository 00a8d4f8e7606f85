/*
 * Plays a content video inside a chain of ads parsed by VastParser (preroll, two sponsor openers,
 * the content, two sponsor closers and a postroll) and interrupts the content with midroll ads at
 * breakpoints. prepareAds parses the chain on one background task and setMidrollData parses the
 * midroll sets on another. Whichever of the two finishes last calls playNextAd, which walks the
 * chain through toDisplayType and resolveAdType, while the prepared, completion and error
 * listeners bound in initialize move it on item by item. A 100 ms timer reports progress and,
 * during the content, checks breakpoints; a midroll hands playback to a separate AdMediaPlayer
 * while adsActive is false. configure and setVideoUri must run before prepareAds.
 */
package de.obvovan.vap.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.AdInfo;
import de.obvovan.vap.MediaFile;
import de.obvovan.vap.MediaFormat;
import de.obvovan.vap.MidrollBreakpoint;
import de.obvovan.vap.R;
import de.obvovan.vap.media.player.AdMediaPlayer;
import de.obvovan.vap.media.player.listener.PlayerActionListener;
import de.obvovan.vap.media.player.listener.PlayerEventListener;
import de.obvovan.vap.parser.VastParser;
import de.obvovan.vap.tracking.EventTracker;
import de.obvovan.vap.util.UrlMacros;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two players are kept apart: the main one, reached through the abstract hooks at the end, plays
 * the chain, and adPlayer is created for each midroll. adsActive tells which one owns playback,
 * and most public methods and tracking overrides branch on it.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractAdsMediaServant extends AbstractAdMediaPlayer {

    /** true while the midroll of a breakpoint has not been played yet */
    public static Map<MidrollBreakpoint, Boolean> midrollPlayed = new HashMap<MidrollBreakpoint, Boolean>();
    private String 				    LOG_TAG = "AdsVideoPlayer:" + AbstractAdsMediaServant.class.getSimpleName();

    /**
     * Maps each chain slot to the string given to VastParser. PrepareAdsTask replaces it with only
     * the playable entries, and a null value tells PrepareMidrollsTask that there is no chain to
     * wait for.
     */
    protected Map<AdBreakType, String> adUrls;
    /**
     * While true, onMediaStart and onPlaybackResumed leave the main player stopped, so content
     * does not restart under a midroll that is still being prepared.
     */
    protected boolean               midrollPending;
    protected boolean               autotrackFullscreen;
    protected ViewGroup 		 adsMenuContainer;
    protected Activity 			 activity;
    /**
     * One map per breakpoint, in the same order as midrollBreakpoints; it stays null when no
     * midrolls were set, which lets PrepareAdsTask start playback without waiting.
     */
    protected ArrayList<Map<AdBreakType, String>> adUrlSets;
    /**
     * Parsed midroll sets, index-aligned with midrollBreakpoints; PrepareMidrollsTask,
     * trimMidrollAds and sortMidrolls each change both lists together to keep entry i of one
     * paired with entry i of the other.
     */
    protected ArrayList<Map<AdBreakType, AdInfo>> midrollAds;
    protected AdsMenuListener		 menuListener;
    protected AudioManager 		 audioManager;

    protected MediaController 	 mediaController;

    /**
     * Midroll set kept for a setup that startAdPlayer had to defer until surfaceChanged provides a
     * surface.
     */
    private Map<AdBreakType, AdInfo> pendingAds;
    /**
     * Breakpoints in playback order after sortMidrolls has run; percentage breakpoints hold
     * milliseconds from then on.
     */
    private ArrayList<MidrollBreakpoint> midrollBreakpoints;
    /**
     * Non-null only from startAdPlayer until the midroll completes, fails to start or the servant
     * is destroyed.
     */
    private AdMediaPlayer                        adPlayer;
    private SurfaceView playerSurface;
    private SurfaceHolder surfaceHolder;
    private Intent customBrowserIntent;
    /**
     * True while the main player owns playback, false during a midroll; tracking, pause, start and
     * the click url all follow this flag.
     */
    private boolean adsActive;
    /**
     * Set when a midroll was requested while no usable surface existed; surfaceChanged finishes
     * the setup and clears it.
     */
    private boolean pendingPlayerSetup;
    /**
     * Created in setMidrollData; both midroll listeners stay null until that call.
     */
    private OnPreparedListener playerPreparedListener;
    private OnCompletionListener playerCompletionListener;
    /**
     * Receives only errors of the content item; ad errors are absorbed by errorHandler below,
     * which is the listener bound to the main player.
     */
    protected OnErrorListener errorListener;
    private OnErrorListener errorHandler;
    /**
     * Recomputed from the playback position on every content tick by updateMidrollIndex.
     */
    private int midrollIndex;
    /**
     * This flag and midrollFetchDone form a handshake between the two background tasks so that
     * playNextAd runs once both have finished.
     */
    private boolean adsFetchDone;
    private boolean midrollFetchDone;
    private final String realMediaKey;
    /**
     * NO_AD until PrepareAdsTask finds the first available slot; onAdError overwrites it with the
     * failed item.
     */
    protected AdBreakType firstAdType;
    /**
     * Starts as POSTROLL and is narrowed by PrepareAdsTask to the last slot that has an ad, or
     * MEDIA when none follows the content.
     */
    protected AdBreakType lastAdType;
    /**
     * When true, ad strings are run through UrlMacros.expandMacros before parsing, in both
     * background tasks.
     */
    protected boolean shouldDecodeAds;
    /**
     * Set by onAdError and cleared by the next successful prepare; while set, completion skips
     * trackComplete and the prepared callback is forwarded.
     */
    protected boolean adFailed;
    protected boolean firstPrepared;
    /**
     * Stays -1 until the timer sees a positive content position.
     */
    protected int lastPosition;
    private View.OnClickListener menuClickListener;
    private View.OnTouchListener touchListener;
    /**
     * Created on the constructing thread, so its messages run on that thread's looper even when
     * sent from the Timer thread.
     */
    private Handler hideControllerHandler;

    /**
     * Sets defaults before initialize binds the listeners. The no-argument Handler below needs a
     * Looper on the calling thread, which Android requires, so the servant must be constructed on
     * such a thread, usually the UI thread.
     */
    public AbstractAdsMediaServant() {
        realMediaKey = "real_media";
        firstAdType = AdBreakType.NO_AD;
        lastAdType = AdBreakType.POSTROLL;
        shouldDecodeAds = false;
        adFailed = false;
        firstPrepared = false;
        lastPosition = -1;
        midrollIndex = 0;
        adsFetchDone = false;
        midrollFetchDone = false;

        menuClickListener = new View.OnClickListener() {

            public void onClick(View view) {
                // The tag comes from setAdsMenuContainer, which assigns it by the button's
                // position in the inflated menu.
                AdsMenuButton button = (AdsMenuButton) view.getTag(R.id.tag_adsmenu_button);
                switch (button) {
                    // Close is tracked before the player stops; finishActivity lets the subclass
                    // clean up before the activity itself is finished.
                    case BTN_CLOSE:
                        trackClose();
                        stopPlayer();
                        finishActivity();
                        activity.finish();
                        break;
                    case BTN_FORWARD:
                        // The menu is hidden before onStart because onStart returns at once while
                        // the menu is visible.
                        adsMenuContainer.setVisibility(View.GONE);
                        onStart();
                        if(menuListener != null) {
                            menuListener.onAdsMenuHidden();
                        }
                        break;
                    case BTN_OPEN_WEBVIEW:
                        // The menu is hidden only when the main player surface is in use or a
                        // video view can be used; otherwise it stays on screen. Playback is paused
                        // before the click is tracked and the browser opens.
                        if(isAdPlaybackActive() || !isVideoViewMode() || canUseVideoView()) {
                            adsMenuContainer.setVisibility(View.GONE);
                            if(menuListener != null) {
                                menuListener.onAdsMenuHidden();
                            }
                        }
                        onPause();
                        trackClick();
                        launchClickUrl();
                        break;
                    default:
                        break;
                }
            }
        };

        touchListener = new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN toggles the menu; returning true consumes the whole gesture so
                // later moves and the release do not toggle it again.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleAdsMenu();
                }
                return true;
            }
        };

        // hides the media controller when a midroll starts
        hideControllerHandler = new Handler() {

            // Any message hides the controller; playMidroll sends an empty one because it can run
            // on the Timer thread, which must not touch views.
            public void handleMessage(Message message) {
                if(mediaController != null && mediaController.isShowing()) {
                    mediaController.hide();
                }
            }
        };

        // Runs last so the menu and touch listeners already exist when initialize binds the player
        // listeners.
        initialize();
    }

    /**
     * Opens the current click-through url. Without a custom intent it builds an ACTION_VIEW intent
     * and does nothing when there is no url; with one, the same intent object is reused for every
     * click.
     */
    protected void launchClickUrl() {
        Intent intent;
        if(customBrowserIntent == null) {
            String clickUrl = getClickUrl();
            if(clickUrl == null) {
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(clickUrl));
        }
        else {
            intent = customBrowserIntent;
            // adds the click url under the key the custom browser intent asks for
            String url_key = intent.getStringExtra("CustomBrowserUrlKey");
            // TextUtils.isEmpty also covers null; when the custom intent names no key, it is
            // started without the url.
            if(url_key != null && !TextUtils.isEmpty(url_key)) {
                intent.putExtra(url_key, getClickUrl());
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Resets the shared playback state and binds the three listeners that drive the chain on the
     * main player; adsActive ends true so the main player owns playback.
     */
    private void initialize() {
        cookie = null;
        destroyed = false;
        currentAdType = AdBreakType.NO_AD;
        resolvedAdType = AdBreakType.NO_AD;
        trackingsByType = new HashMap<AdBreakType, AdInfo>();
        pendingUrlQueue = new ArrayList<List<String>>();
        audioManager = createAudioManager();
        midrollPending = false;
        autotrackFullscreen = false;
        adsFetchDone = false;
        midrollFetchDone = false;
        pingRunning = new AtomicBoolean();
        secondPreparedListener = new OnPreparedListener() {

            // currentAdType moves to resolvedAdType only here, once the player is actually prepared.
            public void onPrepared(MediaPlayer player) {

                if(!destroyed) {
                    currentAdType = resolvedAdType;

                    // The external prepared listener hears the first item, any prepare after a
                    // failure, and every prepare when no chain was found; otherwise only once.
                    // Example: chain PREROLL then MEDIA, firstAdType PREROLL: forwarded for the
                    // preroll, not for the content.
                    if(currentAdType == firstAdType || adFailed || firstAdType == AdBreakType.NO_AD) {
                        Map<String, String> cookies = VastParser.getCookieStore();
                        if(cookies != null) {
                            // Concatenates every cookie value in map iteration order with no
                            // separator; this runs only on the forwarded path.
                            cookie = "";
                            for (String key : cookies.keySet()) {
                                cookie += cookies.get(key);
                            }
                        }
                        if(preparedListener != null) {
                            preparedListener.onPrepared(player);
                        }
                    }
                    // external listener handles first prepared callback
                    else if(!firstPrepared) {
                        if(preparedListener != null) {
                            preparedListener.onPrepared(player);
                        }
                    }

                    // Ads start through onMediaStart, which also tracks the start; the content
                    // first sorts its midrolls, because percentage breakpoints need the duration
                    // that is only known now.
                    if(currentAdType != AdBreakType.MEDIA) {
                        onMediaStart(); // starts player and timer
                    }
                    else {
                        sortMidrolls(player.getDuration());
                        onPlaybackResumed(); // starts timer and player
                    }

                    // Cleared after the start calls, so a prepare that arrives while a midroll is
                    // pending leaves the player prepared but not started.
                    adFailed = false;
                    midrollPending = false;

                    notifyPlayingType(currentAdType);

                    AdInfo ad = trackingsByType.get(currentAdType);
                    // The content item calls onComplete on the event callback, while an ad item
                    // registers its impression url under its ad id.
                    if(currentAdType == AdBreakType.MEDIA && eventCallback != null) {
                        eventCallback.onComplete();
                    }
                    else if(ad != null && eventCallback != null){
                        eventCallback.addImpressionUrl(ad.getAdId(), currentAdType);
                    }

                    if(!firstPrepared) {
                        firstPrepared = true;
                    }
                }
            }
        };

        pendingCompletionListener =  new OnCompletionListener() {

            public void onCompletion(MediaPlayer player) {

                // A failed ad is not tracked as complete; the content end is reported through
                // notifyMediaReady instead.
                if(currentAdType != AdBreakType.MEDIA && !adFailed) {
                    trackComplete();
                }

                if(currentAdType == AdBreakType.MEDIA) {
                    notifyMediaReady();
                }

                if(!destroyed) {

                    cancelProgressTimer();

                    // Moves on unless this was the last slot or the content plays alone; in either
                    // of those cases the external completion listener is called directly.
                    if (currentAdType != lastAdType && !isMediaOnly()) {

                        stopPlayer();
                        playNextAd();

                        // last ad has ended
                        if(currentAdType == lastAdType && completionListener != null) {
                            completionListener.onCompletion(player);
                        }
                    }
                    else if (completionListener != null) {
                        completionListener.onCompletion(player);
                    }
                }
            }
        };

        errorHandler = new OnErrorListener() {

            public boolean onError(MediaPlayer player, int what, int extra) {

                // next player is the ad
                boolean handled = true;
                // Errors go by the item being prepared (resolvedAdType). Ad errors are always reported
                // as handled, so MediaPlayer does not also call onCompletion.
                if(resolvedAdType != AdBreakType.MEDIA) {
                    // onAdError skips the failed ad and continues the chain.
                    onAdError();
                }
                else if(errorListener != null && resolvedAdType == AdBreakType.MEDIA) {
                    handled = errorListener.onError(player, what, extra);
                }
                return handled;
            }
        };

        // The three bind calls attach these listeners to the main player in place of the external
        // ones stored in the superclass.
        bindPreparedListener(secondPreparedListener);
        bindCompletionListener(pendingCompletionListener);
        bindErrorListener(errorHandler);

        adsActive = true;
    }

    /**
     * True only when the content plays and it is the sole entry, e.g. trackingsByType holding just
     * MEDIA; its completion then goes straight to the external listener.
     */
    protected boolean isMediaOnly() {
        return currentAdType == AdBreakType.MEDIA && trackingsByType.size() == 1 && trackingsByType.containsKey(AdBreakType.MEDIA);
    }

    @SuppressLint("deprecation")
    public void configure(Activity activity, SurfaceView playerSurface, ViewGroup adsMenuContainer, MediaFormat mediaFormat, Map<AdBreakType, String> adUrls,
                          PlayerActionListener adEventListener, PlayerEventListener playerListener, EventTracker adsListener, MediaController mediaController, Intent customBrowserIntent, AdsMenuListener menuListener) {

        this.activity = activity;
        this.mediaController = mediaController;
        this.playerSurface = playerSurface;

        if(usesSurfaceView()) {
            // Touching the surface toggles the ads menu only for subclasses that draw on a
            // SurfaceView.
            this.playerSurface.setOnTouchListener(touchListener);
        }

        surfaceHolder = this.playerSurface.getHolder();
        // Before Honeycomb a MediaPlayer surface needs the push-buffers type; later versions set
        // it automatically.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        this.surfaceHolder.addCallback(new Callback() {

            public void surfaceCreated(SurfaceHolder holder) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {

                if(!destroyed) {

                    // Both flags mark a surface rebuild: onStart and the midroll prepared listener
                    // hold off while they are set, and surfaceChanged acts only on sourceResolved.
                    sourceResolved = true;
                    surfaceRecreating = true;

                    if(adsActive && (isAdPlaybackActive() || !isVideoViewMode())) {
                        pausePlayer();
                        // Stepping back means the interrupted item is replayed from its start by
                        // the next playNextAd.
                        currentAdType = previousAdType(currentAdType);
                    }

                    if(adPlayer != null && (!isVideoViewMode() || canUseVideoView())) {
                        adPlayer.pause();
                        adPlayer.detachSurface();
                    }
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                surfaceHolder = holder;

                // Runs only after surfaceDestroyed, so the first surfaceChanged of a fresh surface
                // does nothing here.
                if(sourceResolved) {

                    // when ads are playing, resume playback on the new surface provided
                    if(adsActive) {
                        onSurfaceHolderReady(surfaceHolder);
                    }
                    // when midrolls are playing we have an ad player to resume
                    else if(isVideoViewMode() && adPlayer != null) {
                        adPlayer.setDisplay(surfaceHolder);
                    }

                    // Completes a midroll setup that startAdPlayer deferred; midrollPending keeps
                    // the content from starting while the ad prepares.
                    if(pendingPlayerSetup) {
                        pendingPlayerSetup = false;
                        adPlayer.setup(pendingAds, AbstractAdsMediaServant.this.playerListener, AbstractAdsMediaServant.this.chainedPlayerListener,
                                AbstractAdsMediaServant.this.eventCallback, AbstractAdsMediaServant.this.mediaType);
                        adPlayer.setOnCompletionListener(playerCompletionListener);
                        adPlayer.setOnPreparedListener(playerPreparedListener);
                        midrollPending = true;
                    }

                    // The ad player is stopped and prepared again on the new surface. If prepare
                    // fails, content playback resumes.
                    if(adPlayer != null && (((getVideoView() == null || midrollPending) && canUseVideoView()) || !isVideoViewMode())) {
                        adPlayer.stop();
                        adPlayer.setDisplay(surfaceHolder);
                        try {
                            adPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            onMidrollStartFailed();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            onMidrollStartFailed();
                        } catch (IOException e) {
                            e.printStackTrace();
                            onMidrollStartFailed();
                        }
                    }

                    // Cleared before onStart, because onStart returns early while sourceResolved
                    // is set and no video view exists.
                    sourceResolved = false;

                    if(isVideoViewMode() && !isAdPlaybackActive() && (getVideoView() == null || midrollPending)) {
                        onStart();
                    }
                }
            }
        });

        this.adsMenuContainer = adsMenuContainer;
        this.menuListener = menuListener;
        // setAdsMenuContainer hides the container, inflates the menu into it and tags its buttons.
        setAdsMenuContainer(this.adsMenuContainer);

        // Before Ice Cream Sandwich the format is forced to MP4 whatever the caller passed.
        this.mediaType = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH? MediaFormat.TYPE_VIDEO_MP4 : mediaFormat;
        this.adUrls = adUrls;
        this.playerListener = adEventListener;
        this.chainedPlayerListener = playerListener;
        this.eventCallback = adsListener;
        this.customBrowserIntent = customBrowserIntent;

        if(!isConfigured()) {
            if(this.activity == null)
                throw new IllegalArgumentException("AdsVideoPlayer.configure() field _activity is mandatory and can't be null");

            if(this.playerSurface == null)
                throw new IllegalArgumentException("AdsVideoPlayer.configure() field _playerSurface is mandatory and can't be null");

            if(this.adsMenuContainer == null)
                throw new IllegalArgumentException("AdsVideoPlayer.configure() field _adsMenuContainer is mandatory and can't be null");
        }
    }

    /**
     * With a video view: true for a configured M3U8 format or below API 14. Without one: true only
     * on API 14 and later.
     */
    private boolean canUseVideoView() {
        boolean canUse = false;
        boolean hasApi14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        if(getVideoView() != null) {
            canUse = isM3u8Stream(false) || !hasApi14;
        }
        else {
            canUse = hasApi14;
        }

        return canUse;
    }

    /**
     * True only when there is no video view, the main player owns playback and the current source
     * is M3U8.
     */
    public boolean isAdPlaybackActive() {
        return getVideoView() == null && adsActive && isM3u8Stream(true);
    }

    /**
     * With attemptToCheckAds and the content playing, it looks at the content uri itself, e.g. a
     * uri containing "index.m3u8" gives true; in every other case it goes by the configured
     * format.
     */
    public boolean isM3u8Stream(boolean attemptToCheckAds) {

        boolean isM3u8 = false;
        if(attemptToCheckAds) {
            if(currentAdType == AdBreakType.MEDIA) {
                // checks the source of the main media
                AdInfo ad = trackingsByType.get(AdBreakType.MEDIA);
                Uri uri = pickUri(ad.getMediaFiles(), true);
                isM3u8 = uri.toString().contains("m3u8");
            }
            else {
                isM3u8 = mediaType == MediaFormat.TYPE_VIDEO_M3U8;
            }
        }
        else {
            // this is a check on the configured media format
            isM3u8 = mediaType == MediaFormat.TYPE_VIDEO_M3U8;
        }

        return isM3u8;
    }

    /**
     * Builds a debug summary of the chain slots that have urls, the format and the player kind,
     * plus midroll times during the content. Example: a breakpoint at 95000 ms with two ads prints
     * "1:35 (2)"; seconds are not zero-padded, so 62000 ms prints "1:2".
     */
    public String getInfoForTesting() {

        StringBuilder sb = new StringBuilder();
        sb.append("Ads set: ");

        if(adUrls.containsKey(AdBreakType.PREROLL)) {
            sb.append(AdBreakType.PREROLL.name() + " | ");
        }
        if(adUrls.containsKey(AdBreakType.SPONSOR_OPENER)) {
            sb.append(AdBreakType.SPONSOR_OPENER.name() + " | ");
        }
        if(adUrls.containsKey(AdBreakType.SPONSOR_OPENER_2)) {
            sb.append(AdBreakType.SPONSOR_OPENER_2.name() + " | ");
        }
        if(adUrls.containsKey(AdBreakType.SPONSOR_CLOSER)) {
            sb.append(AdBreakType.SPONSOR_CLOSER.name() + " | ");
        }
        if(adUrls.containsKey(AdBreakType.SPONSOR_CLOSER_2)) {
            sb.append(AdBreakType.SPONSOR_CLOSER_2.name() + " | ");
        }
        if(adUrls.containsKey(AdBreakType.POSTROLL)) {
            sb.append(AdBreakType.POSTROLL.name() + " | ");
        }

        sb.append(" -- " + (mediaType == MediaFormat.TYPE_VIDEO_M3U8? "M3U8" : "MP4") + " : " + (getVideoView() != null? "VV" : "MP") + "\n");

        if(currentAdType == AdBreakType.MEDIA) {
            sb.append("\nMidrolls set: ");
            int i = 0;
            // Breakpoints without a matching ad set are skipped but still advance the counter,
            // keeping the pairing by index.
            for(MidrollBreakpoint breakpoint : midrollBreakpoints) {
                int breakpoint_sec = (int)(breakpoint.getValue() / 1000);
                if(i < midrollAds.size()) {
                    sb.append(breakpoint_sec / 60 + ":" + breakpoint_sec % 60 + " (" + midrollAds.get(i).size() + ")  | ");
                }
                ++i;
            }
        }

        return sb.toString();
    }

    private boolean isConfigured() {
        return activity != null && playerSurface != null && adsMenuContainer != null;
    }

    /**
     * Plays the next slot after currentAdType, unless the chain has ended. A slot without a uri is
     * tracked and skipped by recursion, which stops on destroy or at lastAdType.
     */
    private void playNextAd() {

        if (!destroyed && currentAdType != lastAdType) {

            Uri uri = resolveCurrentUri();
            if (uri == null) {
                // A skipped slot with a legacy callback queues its impression urls; otherwise, if
                // the slot exists, a click is tracked on the superclass.
                if (isLegacyCallback(trackingsByType.get(resolvedAdType))) {
                    queueUrls(trackingsByType.get(resolvedAdType).getImpressions());
                }
                else if (trackingsByType.get(resolvedAdType) != null) {
                    super.trackClick();
                }

                currentAdType = resolvedAdType;
                playNextAd();
            } else {
                // The source change is announced before playback starts; a failure to start is
                // handled exactly like a player error.
                notifyAdUrl(resolvedAdType, uri.toString());
                try {
                    playVideoUri(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    onAdError();
                }
            }
        }
    }

    /**
     * Treats the slot being prepared as done and carries on. With a chain of PREROLL, MEDIA,
     * POSTROLL, a failed preroll leads to the content being played next.
     */
    public void onAdError() {

        if(!destroyed) {
            adFailed = true;
            currentAdType = resolvedAdType;
            // firstAdType now names the failed slot, and adFailed stays set until the next
            // successful prepare, so that prepare is forwarded to the external listener.
            firstAdType = currentAdType;

            if (eventCallback != null) {
                AdInfo ad = trackingsByType.get(currentAdType);
                if (currentAdType == AdBreakType.MEDIA) {
                    // For the content, only onClose is reported; for an ad, a tracking url
                    // carrying the media uri is added and a click is tracked on the superclass.
                    if (eventCallback != null) {
                        eventCallback.onClose();
                    }
                } else if (ad != null) {
                    Uri uri = pickUri(ad.getMediaFiles(), false);
                    if (eventCallback != null && uri != null) {
                        eventCallback.addTrackingUrlWithValue(ad.getAdId(), currentAdType, uri.toString());
                    }
                    super.trackClick();
                }
            }

            // Uses the same start path that a successful prepare would use.
            if (currentAdType != AdBreakType.MEDIA) {
                onMediaStart();
            } else {
                onPlaybackResumed();
            }

            midrollPending = false;

            // A failure on the last slot ends the chain through the completion listener; otherwise
            // the player is stopped and the next slot is played.
            if (currentAdType == lastAdType) {
                if (completionListener != null) {
                    completionListener.onCompletion(getMediaPlayer());
                }
            } else {

                stopPlayer();
                playNextAd();

                // last ad
                if (currentAdType == lastAdType && completionListener != null) {
                    completionListener.onCompletion(getMediaPlayer());
                }
            }
        }
    }

    @Override
    protected AdBreakType resolveAdType(AdBreakType forType) {

        // Steps forward with toDisplayType until it reaches MEDIA or a slot that has an AdInfo.
        // The cycle NO_AD to POSTROLL passes MEDIA, so the loop ends within seven steps. Example:
        // with MEDIA and POSTROLL only, MEDIA resolves to POSTROLL, and NO_AD resolves to MEDIA.
        boolean returnFirstResult = false;
        AdBreakType nextType = lastAdType;

        do {
            // fall through to next type until we hit media or any type with an ad info attached
            nextType = toDisplayType(forType);
            returnFirstResult = nextType == AdBreakType.MEDIA || (nextType != null && trackingsByType.containsKey(nextType));
            forType = nextType;

        } while (!returnFirstResult);

        return nextType;
    }

    /**
     * Reverse of toDisplayType. Stepping back lets the following playNextAd replay the type that was
     * interrupted.
     */
    protected AdBreakType previousAdType(AdBreakType type) {

        // PREROLL, NO_AD and null all step back to NO_AD. Example: MEDIA steps back to
        // SPONSOR_OPENER_2, and the following playNextAd resolves forward to MEDIA again, passing
        // over absent sponsor slots.
        AdBreakType previous = AdBreakType.NO_AD;

        if(type == null)
            previous = AdBreakType.NO_AD;
        else {
            switch (type) {
                // the video sequence with pre-, post roll and sponsor ads

                case SPONSOR_OPENER:
                    previous = AdBreakType.PREROLL;
                    break;
                case SPONSOR_OPENER_2:
                    previous = AdBreakType.SPONSOR_OPENER;
                    break;
                case MEDIA:
                    previous = AdBreakType.SPONSOR_OPENER_2;
                    break;
                case SPONSOR_CLOSER:
                    previous = AdBreakType.MEDIA;
                    break;
                case SPONSOR_CLOSER_2:
                    previous = AdBreakType.SPONSOR_CLOSER;
                    break;
                case POSTROLL:
                    previous = AdBreakType.SPONSOR_CLOSER_2;
                    break;
                case PREROLL:
                    previous = AdBreakType.NO_AD;
                    break;
                case NO_AD:
                    previous = AdBreakType.NO_AD;
                    break;
                default:
                    previous = AdBreakType.NO_AD;
                    break;
            }
        }

        return previous;
    }

    @Override
    protected AdBreakType toDisplayType(AdBreakType type) {

        // One step forward in the chain order; POSTROLL wraps to NO_AD and NO_AD starts again at
        // PREROLL, while null gives NO_AD.
        AdBreakType next = AdBreakType.NO_AD;

        if(type == null)
            next = AdBreakType.NO_AD;
        else {
            switch(type) {
                // the video sequence with pre-, post roll and sponsor ads

                case PREROLL:
                    next = AdBreakType.SPONSOR_OPENER;
                    break;
                case SPONSOR_OPENER:
                    next = AdBreakType.SPONSOR_OPENER_2;
                    break;
                case SPONSOR_OPENER_2:
                    next = AdBreakType.MEDIA;
                    break;
                case MEDIA:
                    next = AdBreakType.SPONSOR_CLOSER;
                    break;
                case SPONSOR_CLOSER:
                    next = AdBreakType.SPONSOR_CLOSER_2;
                    break;
                case SPONSOR_CLOSER_2:
                    next = AdBreakType.POSTROLL;
                    break;
                case POSTROLL:
                    next = AdBreakType.NO_AD;
                    break;
                case NO_AD:
                    next = AdBreakType.PREROLL;
                    break;
                default:
                    next = AdBreakType.NO_AD;
                    break;
            }
        }

        return next;
    }

    public void toggleAdsMenu() {

        // The ads menu belongs to ads and midrolls; while the content plays on the main player, a
        // touch toggles the media controller instead.
        if(!(currentAdType == AdBreakType.MEDIA && adsActive)) {
            if(!isAdsMenuVisible()) {
                // player state 1 means playing
                if (getPlayerState() == 1 || (adPlayer != null && adPlayer.isPlaying())) {
                    adsMenuContainer.setVisibility(View.VISIBLE);
                    if(menuListener != null) {
                        menuListener.onAdsMenuShown();
                    }
                    onPause();
                }
            }
            else {
                adsMenuContainer.setVisibility(View.GONE);
                onStart();
                if(menuListener != null) {
                    menuListener.onAdsMenuHidden();
                }
            }
        }

        if(currentAdType == AdBreakType.MEDIA && adsActive && mediaController != null) {
            if(mediaController.isShowing()) {
                mediaController.hide();
            }
            else {
                mediaController.show();
            }
        }
    }

    /**
     * Marks a midroll as pending whenever the main player is not in state 1, so later start calls
     * leave the content paused.
     */
    public void updateMidrollState() {

        if(getPlayerState() == 1) {
            midrollPending = false;
        }
        else {
            midrollPending = true;
        }
    }

    /**
     * Starts an ad on the main player with its timer and start tracking, plus fullscreen tracking
     * when autotracking is on; all of this is skipped while a midroll is pending.
     */
    protected void onMediaStart() {
        if(!destroyed) {
            if(!midrollPending) {
                startPlayer();
                startTimer();
                trackStart();

                if(autotrackFullscreen) {
                    trackFullscreen();
                }
            }
        }
    }

    protected void onPlaybackResumed() {
        if(!destroyed && !midrollPending) {
            startTimer();
            startPlayer();
        }
    }
    
    /**
     * Does nothing after destroy or while a timer already exists.
     */
    public void startTimer() {

        if(!destroyed) {
            if(progressTimer == null) {
                progressTimer = new Timer();
                // Ticks every 100 ms. Only one timer exists at a time. cancelProgressTimer lets a new one
                // start.
                progressTimer.schedule(new PlaybackTimerTask(), 100, 100);
            }
        }
    }

    @Override
    public void notifyMediaProgress(int second) {
        // Progress of the main player is not reported while a midroll owns playback.
        if (adsActive) {
            super.notifyMediaProgress(second);
        }
    }

    @Override
    public void trackStart() {
        // Has no ad-player branch; midroll start tracking is left to the ad player itself.
        if (adsActive) {
            super.trackStart();
        }
    }

    /**
     * This and the tracking overrides below send events to the superclass while the main player
     * owns playback, and to the midroll ad player otherwise.
     */
    @Override
    public void trackPause() {
        if (adsActive) {
            super.trackPause();
        }
        else if (adPlayer != null) {
            adPlayer.trackPause();
        }
    }

    @Override
    public void trackResume() {
        if (adsActive) {
            super.trackResume();
        }
        else if (adPlayer != null) {
            adPlayer.trackResume();
        }
    }

    @Override
    public void trackClick() {
        // On the main player a click is recorded through super.trackSkip, on the ad player through
        // its own trackClick.
        if (adsActive) {
            super.trackSkip();
        }
        else if (adPlayer != null) {
            adPlayer.trackClick();
        }
    }

    @Override
    public void trackFullscreen() {
        if (adsActive) {
            super.trackFullscreen();
        }
        else if (adPlayer != null) {
            adPlayer.trackFullscreen();
        }
    }

    @Override
    public void trackClose() {
        if (adsActive) {
            super.trackClose();
        }
        else if (adPlayer != null) {
            adPlayer.trackClose();
        }
    }
    
    /**
     * Called on every content tick; a midroll whose window is open now wins over one that was
     * passed by seeking.
     */
    protected void checkMidroll(int msec) {

        updateMidrollIndex(msec);

        if(shouldPlayNextMidroll(msec)) {
            playMidroll(midrollIndex);
        }
        else if(shouldPlayPreviousMidroll(msec)) {
            playMidroll(midrollIndex - 1);
        }
    }

    protected void playMidroll(int midrollIndex) {
        // Sequence: hide the controller, pause the content, stop the timer, hand ownership to the
        // ad player, then start it.
        hideControllerHandler.sendEmptyMessage(0);
        pausePlayer();
        cancelProgressTimer();
        adsActive = false;
        setUsingVideoView(false);
        // The main player is fully stopped only when it owns the surface; in video view mode it is
        // just paused.
        if(isAdPlaybackActive() || !isVideoViewMode()) {
            stopPlayer();
        }

        try {
            startAdPlayer(midrollAds.get(midrollIndex));
        } catch (Exception e) {
            e.printStackTrace();
            onMidrollStartFailed();
        }
        finally {
            // The breakpoint is marked played even when the start fails, so a failed midroll is
            // not tried again on the next tick.
            midrollPlayed.put(midrollBreakpoints.get(midrollIndex), false);
        }
    }

    // releases a midroll ad player that could not start and returns to the content
    private void onMidrollStartFailed() {
        if(adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
        pendingPlayerSetup = false;
        midrollPending = false;
        adsActive = true;
        // On the main player the content is reopened: MEDIA steps back to SPONSOR_OPENER_2 and
        // playNextAd resolves MEDIA again. In video view mode the content simply resumes.
        if(isAdPlaybackActive() || !isVideoViewMode()) {
            currentAdType = previousAdType(currentAdType);
            setUsingVideoView(true);
            playNextAd();
        }
        else {
            setUsingVideoView(true);
            startPlayer();
            startTimer();
        }
    }

    /**
     * Finds the first breakpoint whose 10-second window has not closed. Example with breakpoints
     * at 30000 and 90000: 35000 gives 0, 50000 gives 1 and 120000 gives 2, one past the end.
     */
    private void updateMidrollIndex(int msec) {

        // if msec is past every breakpoint, the midroll index gets
        // to the end allowing for the preceding one to be used
        midrollIndex = 0;
        if(midrollBreakpoints != null && !midrollBreakpoints.isEmpty()) {
            for(int i = 0; i < midrollBreakpoints.size(); i++) {
                MidrollBreakpoint m = midrollBreakpoints.get(i);
                // breakpoint exists and msec is before the end of its 10sec frame
                if(m != null && msec <= m.getValue() + (10 * 1000)) {
                    midrollIndex = i;
                    return;
                }
            }
            midrollIndex = midrollBreakpoints.size();
        }
    }

    /**
     * True when the breakpoint at midrollIndex is a time breakpoint, its window is open, it is
     * still unplayed, the main player is playing and the servant is not destroyed.
     */
    protected boolean shouldPlayNextMidroll(int msec) {
        return midrollAds != null && midrollBreakpoints != null &&
                getMidrollAt(midrollIndex) != null && isWithinMidrollWindow(msec, getMidrollAt(midrollIndex).getValue()) && adsActive && !destroyed && getPlayerState() == 1 &&
                getMidrollAt(midrollIndex).getType() == MidrollBreakpoint.TYPE_TIME && isMidrollPlayable(midrollBreakpoints.get(midrollIndex));
    }

    /**
     * Index 0 has no predecessor; for later indices the predecessor must meet the same conditions,
     * with isPreviousMidrollDue in place of the window check.
     */
    private boolean shouldPlayPreviousMidroll(int msec) {

        boolean skippedMidroll = false;
        if (midrollIndex != 0) {
            int previousIndex = midrollIndex - 1;
            skippedMidroll = midrollAds != null && midrollBreakpoints != null &&
                    getMidrollAt(previousIndex) != null && isPreviousMidrollDue(msec) && adsActive && !destroyed && getPlayerState() == 1 &&
                    getMidrollAt(previousIndex).getType() == MidrollBreakpoint.TYPE_TIME && isMidrollPlayable(midrollBreakpoints.get(previousIndex));
        }

        return skippedMidroll;
    }

    /**
     * A null breakpoint or an empty or missing map counts as playable; otherwise the stored value
     * decides, true meaning unplayed.
     */
    private boolean isMidrollPlayable(MidrollBreakpoint breakpoint) {
        return breakpoint == null || midrollPlayed == null || midrollPlayed.isEmpty() || midrollPlayed.get(breakpoint);
    }

    /**
     * Catches a midroll passed by seeking. Example with breakpoints at 30000 and 90000 and a seek
     * to 60000: index is 1 and 60000 is before 90000, while 30000 plus 10000 is below 60000, so
     * midroll 0 plays if still unplayed.
     */
    private boolean isPreviousMidrollDue(long msec) {

        if(midrollBreakpoints == null) return false;

        long currentMidrollTime = -1L;
        MidrollBreakpoint nextMidroll = null;

        if(midrollIndex < midrollBreakpoints.size()) {

            nextMidroll = midrollBreakpoints.get(midrollIndex);

            if(nextMidroll != null) {
                currentMidrollTime = midrollBreakpoints.get(midrollIndex).getValue();
            }
        }

        int previousIndex = midrollIndex - 1;

        // the next breakpoint has not been reached yet
        if (currentMidrollTime == -1L || msec < currentMidrollTime) {

            if (previousIndex >= 0 && previousIndex < midrollBreakpoints.size() && midrollBreakpoints.get(previousIndex) != null) {

                // the previous midroll's 10sec frame has passed and it has not been played
                boolean lastMidrollPlayed =
                        midrollBreakpoints.get(previousIndex).getValue() + (10 * 1000) < msec
                        && midrollPlayed != null
                        && midrollPlayed.get(midrollBreakpoints.get(previousIndex));

                if (lastMidrollPlayed) {
                    Log.i(getClass().getSimpleName(), "should play previous midroll, after an unplayed midroll");
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isWithinMidrollWindow(long currentTime, long breakpointTime) {

        // current time is within a 10sec frame after the midroll start
        boolean shouldPlay = false;
        // Both bounds are exclusive: a breakpoint at 30000 opens for positions 30001 to 39999,
        // which the 100 ms ticks land in.
        if (currentTime < breakpointTime + (10 * 1000) && currentTime > breakpointTime) {
            Log.i(getClass().getSimpleName(), "should play next midroll, within 10sec frame of midrollstart ");
            shouldPlay = true;
        }
        return shouldPlay;
    }

    /**
     * Does nothing while an ad player exists. The setup happens now only when a surface is held
     * and no rebuild is under way; otherwise it is deferred to surfaceChanged.
     */
    private void startAdPlayer(Map<AdBreakType, AdInfo> ads) throws IOException {

        if(adPlayer == null) {
            adPlayer = new AdMediaPlayer(isVideoViewMode());
            pendingAds = ads;

            if (surfaceHolder != null && (!sourceResolved || !surfaceRecreating)) {
                if (!isVideoViewMode()) {
                    // The display is attached here only on the main-player path; in video view
                    // mode the midroll prepared listener attaches it.
                    adPlayer.setDisplay(surfaceHolder);
                }

                adPlayer.setup(pendingAds, playerListener, chainedPlayerListener, eventCallback, mediaType);
                adPlayer.setOnCompletionListener(playerCompletionListener);
                adPlayer.setOnPreparedListener(playerPreparedListener);
                adPlayer.prepare();
            }
            else {
                setPendingPlayerSetup(true);
            }
        }
    }
    
    private void setPendingPlayerSetup(boolean setup) {
        if(setup) {
            pendingPlayerSetup = true;
        }
        else {
            pendingPlayerSetup = false;
        }
    }

    private void reportProgress(int progress, int duration) {

        // Example: 45000 of 180000 ms gives 25. With a zero duration, a positive position rounds
        // to Integer.MAX_VALUE and is not sent, while position 0 gives NaN, rounded to 0.
        int percentage = Math.round(((float)progress/duration) * 100);
        if(eventCallback != null && percentage < 101) {
            eventCallback.setVideoWidth(percentage);
        }

        int seconds = progress / 1000;
        // Ticks come every 100 ms, so this call repeats on each tick within second 30.
        if(eventCallback != null && seconds == 30) {
            eventCallback.setVideoHeight(30);
        }

        if(eventCallback != null) {
            eventCallback.setBitrate(seconds);
        }
    }

    @Override
    public void destroy() {

        // The superclass is torn down first; the midroll player is then stopped and released, and
        // the surface references are dropped.
        super.destroy();
        if(adPlayer != null) {
            adPlayer.stop();
            adPlayer.release();
            adPlayer = null;
        }
        surfaceHolder = null;
        playerSurface = null;
    }

    private void notifyAdUrl(AdBreakType adType, String url) {

        if(!destroyed) {
            if(playerListener != null) {
                playerListener.onSourceChanged(adType, url);
            }

            AdInfo info = trackingsByType.get(adType);
            // currentAdType still holds the slot before the switch here, because it only moves to
            // the new slot once the player is prepared.
            if(currentAdType != AdBreakType.MEDIA && eventCallback != null && info != null && info.getAdId() != null) {
                eventCallback.addTrackingUrl(info.getAdId(), adType);
            }
        }
    }

    private void notifyPlayingType(AdBreakType adType) {
        if(playerListener != null && !destroyed) {
            playerListener.onReset(adType);
        }
    }

    /**
     * Null arguments leave the midroll state unchanged. Breakpoints are stored before the fetch
     * starts because the background task removes entries from that list.
     */
    public void setMidrollData(ArrayList<Map<AdBreakType, String>> adUrlSets, ArrayList<MidrollBreakpoint> breakpoints) {

        if(adUrlSets == null || breakpoints == null) return;

        setMidrollBreakpoints(breakpoints);
        fetchMidrollAds(adUrlSets);

        // every breakpoint starts as not played
        midrollPlayed.clear();
        for(MidrollBreakpoint breakpoint : breakpoints) {
            midrollPlayed.put(breakpoint, true);
        }

        playerCompletionListener = new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                // The ad player's display is cleared before release and ownership goes back to the
                // main player.
                mp.setDisplay(null);
                mp.release();
                adsActive = true;

                if(isAdPlaybackActive() || !isVideoViewMode()) {
                    // On the main player the content slot is stepped back so the next playNextAd
                    // reopens it; in video view mode the content resumes at once.
                    currentAdType = previousAdType(currentAdType);
                }
                else {
                    setUsingVideoView(true);
                    startPlayer();
                    startTimer();
                }

                adPlayer = null;
                if(isAdPlaybackActive() || !isVideoViewMode()) {
                    setUsingVideoView(true);
                }
            }
        };

        playerPreparedListener = new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // The midroll starts only when a surface is available and no rebuild is under way;
                // otherwise surfaceChanged prepares it again later.
                if(surfaceHolder != null && (!sourceResolved || !surfaceRecreating)) {
                    if(isVideoViewMode()) {
                        mp.setDisplay(surfaceHolder);
                    }
                    mp.start();
                }
            }
        };
    }
    
    private void fetchMidrollAds(ArrayList<Map<AdBreakType, String>> adUrlSets) {
        this.adUrlSets = adUrlSets;
        // The result lands in midrollAds, and onPostExecute starts playback once the chain has
        // been parsed too.
        new PrepareMidrollsTask().execute();
    }

    public void setMidrollBreakpoints(ArrayList<MidrollBreakpoint> breakpoints) {
        this.midrollBreakpoints = breakpoints;
    }

    private void trimMidrollAds() {
        // Removes the surplus when there are more breakpoints than parsed sets, so the two lists
        // end up the same length before playback starts.
        if(midrollAds != null && midrollBreakpoints.size() > midrollAds.size()) {
            int diff = midrollBreakpoints.size() - midrollAds.size();
            for(int i = 0; i < diff; i++) {
                midrollBreakpoints.remove(diff - i);
            }
        }
    }

    private MidrollBreakpoint getMidrollAt(int index) {

        MidrollBreakpoint midroll = null;

        // Returns null for an index at or past the end, e.g. midrollIndex equal to the size after
        // every window has passed.
        if(midrollBreakpoints != null && index < midrollBreakpoints.size()) {
            midroll = midrollBreakpoints.get(index);
        }

        return midroll;
    }

    // drops breakpoints without ads, converts percentage breakpoints and sorts
    // the breakpoints together with their midroll ads
    private void sortMidrolls(int duration) {

        if(midrollBreakpoints == null) return;

        ArrayList<Map<AdBreakType, AdInfo>> availableMidrollAds = new ArrayList<Map<AdBreakType, AdInfo>>();
        ArrayList<MidrollBreakpoint> availablemidrollBreakpoints = new ArrayList<MidrollBreakpoint>();

        HashMap<MidrollBreakpoint, Boolean> tempMidrollState = new HashMap<MidrollBreakpoint, Boolean>();
        // Pairs by index: breakpoints past the end of midrollAds are dropped along with their
        // played state.
        for(int i = 0; i < midrollBreakpoints.size(); i++) {
            MidrollBreakpoint midroll = midrollBreakpoints.get(i);
            if(midrollAds != null && i < midrollAds.size()) {
                availableMidrollAds.add(midrollAds.get(i));
                availablemidrollBreakpoints.add(midroll);
                tempMidrollState.put(midroll, midrollPlayed.get(midroll));
            }
        }

        midrollAds = availableMidrollAds;
        midrollBreakpoints = availablemidrollBreakpoints;
        // Replaces the shared static map, so only kept breakpoints keep a played state.
        midrollPlayed = tempMidrollState;

        HashMap<MidrollBreakpoint, Integer> midrollToIndex = new HashMap<MidrollBreakpoint, Integer>();

        int index = 0;
        for(MidrollBreakpoint breakpoint : midrollBreakpoints) {

            // Runs on each content prepare, when the duration is known. Example: 25 percent of
            // 600000 ms becomes 150000 ms.
            if(breakpoint.getType() == MidrollBreakpoint.TYPE_PERCENT) {
                // converts percentage to milliseconds
                breakpoint.setTimeValue((long) ((breakpoint.getValue() / 100.0) * duration));
            }

            // Records each breakpoint's position before sorting so its ad set can follow it.
            midrollToIndex.put(breakpoint, index++);
        }

        Collections.sort(midrollBreakpoints, new Comparator<MidrollBreakpoint>() {
            public int compare(MidrollBreakpoint midroll1, MidrollBreakpoint midroll2) {
                // Sorts ascending by time value; the values are cast to int before subtracting.
                return (int) midroll1.getValue() - (int) midroll2.getValue();
            }
        });

        // Rebuilds midrollAds in the sorted breakpoint order using the recorded positions.
        ArrayList<Map<AdBreakType, AdInfo>> updatedMidrolls = new ArrayList<Map<AdBreakType, AdInfo>>();
        for(MidrollBreakpoint midroll : midrollBreakpoints) {
            index =  midrollToIndex.get(midroll);
            updatedMidrolls.add(midrollAds.get(index));
        }

        midrollAds = updatedMidrolls;
    }

    private AdBreakType firstAvailableType() {
        // The earliest slot before the content that has an ad, checked in chain order, or MEDIA
        // when none does.
        AdBreakType firstType = AdBreakType.MEDIA;
        if(trackingsByType.containsKey(AdBreakType.PREROLL)) {
            firstType = AdBreakType.PREROLL;
        }
        else if(trackingsByType.containsKey(AdBreakType.SPONSOR_OPENER)) {
            firstType = AdBreakType.SPONSOR_OPENER;
        }
        else if(trackingsByType.containsKey(AdBreakType.SPONSOR_OPENER_2)) {
            firstType = AdBreakType.SPONSOR_OPENER_2;
        }
        return firstType;
    }

    private AdBreakType lastAvailableType() {
        // The latest slot after the content that has an ad, checked from the end, or MEDIA when
        // none does.
        AdBreakType lastType = AdBreakType.MEDIA;
        if(trackingsByType.containsKey(AdBreakType.POSTROLL)) {
            lastType = AdBreakType.POSTROLL;
        }
        else if(trackingsByType.containsKey(AdBreakType.SPONSOR_CLOSER_2)) {
            lastType = AdBreakType.SPONSOR_CLOSER_2;
        }
        else if(trackingsByType.containsKey(AdBreakType.SPONSOR_CLOSER)) {
            lastType = AdBreakType.SPONSOR_CLOSER;
        }
        return lastType;
    }

    private void fetchAdsInBackground() {
        if(!destroyed) {
            new PrepareAdsTask().execute(); // may call playNextAd() when done with preparation
        }
    }

    public void setVideoUri(Uri uri) {
        // Stores the content as the MEDIA entry. It must come before prepareAds, because
        // PrepareAdsTask parses only while MEDIA is the sole entry.
        if(!isConfigured()) throw new IllegalStateException("AdsVideoPlayer.setVideoUri() called before AdsVideoPlayer.configure()");

        AdInfo ad = new AdInfo();
        ad.addMediaFile(new MediaFile(uri, realMediaKey));
        trackingsByType.put(AdBreakType.MEDIA, ad);
    }

    public void prepareAds() {
        if(!destroyed) {
            fetchAdsInBackground();
            if(eventCallback != null) {
                // The background parse has only been started here, so onPlay is reported before
                // any item is playing.
                eventCallback.onPlay();
            }
        }
    }

    public void onStart() {

        if(destroyed) return;

        // Holds off during a surface rebuild without a video view; surfaceChanged clears the flag
        // and restarts playback.
        if(sourceResolved && getVideoView() == null) return;

        // The AdsMenu is open
        if(isAdsMenuVisible()) return;

        if(adsActive) {
            // NO_AD means nothing has played yet, so the chain is started from the beginning;
            // exceptions are only printed.
            if(currentAdType == AdBreakType.NO_AD) {
                try {
                    stopPlayer();
                    playNextAd();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // State 0 is resumed by starting the player and timer and clearing any pending
                // midroll.
                if(getPlayerState() == 0) {
                    midrollPending = false;
                    startPlayer();
                    startTimer();
                }
            }
        }
        else {
            // during midrolls the ad player is resumed
            if(adPlayer != null) {
                adPlayer.start();
            }
        }
    }

    public void onRestart() {
        // Restarts the current ad from its beginning; the content is left as it is.
        if(!destroyed && currentAdType != AdBreakType.MEDIA) {
            stopPlayer();
            cancelProgressTimer();

            // steps back so the current ad is played again
            currentAdType = previousAdType(currentAdType);

            playNextAd();
        }
    }

    public int getCurrentPosition() {

        int currentPosition = 0;
        // After destroy, this method and getDuration return 0 without touching the player.
        if(!destroyed) {
            currentPosition = getPlayerPosition();
        }

        return currentPosition;
    }

    public int getDuration() {
        int duration = 0;

        if(!destroyed) {
            duration = getPlayerDuration();
        }
        return duration;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public boolean isPlaying() {

        // The main player counts as playing only in state 1; during a midroll the ad player
        // decides, and false is returned before it exists.
        boolean isPlaying = true;

        // main stream has been initiated
        if(adsActive) {
            isPlaying = true;
            if(destroyed) {
                isPlaying = false;
            }
            else {
                isPlaying = getPlayerState() == 1;
            }
        }
        // midroll ad
        else {
            isPlaying = adPlayer == null? false : adPlayer.isPlaying();
        }

        return isPlaying;
    }

    public void onPause() {
        // Only running playback is paused: ads are tracked as paused, while the content reports
        // onSkip on the event callback.
        if(adsActive) {
            if(getPlayerState() == 1) {
                if(currentAdType != AdBreakType.MEDIA) {
                    trackPause();
                }
                else {
                    if(eventCallback != null) {
                        eventCallback.onSkip();
                    }
                }
                pausePlayer();
            }
        }
        else {
            adPlayer.pause();
        }
    }

    public AdBreakType getCurrentlyPlayingType() {
        // During a midroll the ad player's type is returned, or MIDROLL_AD_1 before the ad player
        // exists.
        return adsActive ? currentAdType : (adPlayer == null? AdBreakType.MIDROLL_AD_1 : adPlayer.getCurrentlyPlayingType());
    }

    public String getClickUrl() {
        // The click-through of the current chain slot, null when the slot has no AdInfo; during a
        // midroll the ad player supplies it.
        return adsActive? (trackingsByType.get(currentAdType) != null? trackingsByType.get(currentAdType).getClickThrough() : null) : adPlayer.getClickUrl();
    }

    public void showPlayerSurface() {
        // The touch listener is attached only while the surface is visible, so a hidden surface
        // cannot open the menu.
        playerSurface.setVisibility(View.VISIBLE);
        playerSurface.setOnTouchListener(touchListener);
    }

    public void hidePlayerSurface() {
        playerSurface.setVisibility(View.INVISIBLE);
        playerSurface.setOnTouchListener(null);
    }

    public void setAutotrackFullscreen(boolean autotrackFullscreen) {
        this.autotrackFullscreen = autotrackFullscreen;
    }

    public void setErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * CONTAINER is never assigned as a tag by setAdsMenuContainer.
     */
    enum AdsMenuButton {
        CONTAINER, BTN_CLOSE, BTN_FORWARD, BTN_OPEN_WEBVIEW;
    }

    public void setAdsMenuContainer(ViewGroup adsMenuContainer) {

        this.adsMenuContainer = adsMenuContainer;
        if(this.adsMenuContainer != null) {
            this.adsMenuContainer.setVisibility(View.GONE);

            // The menu layout is inflated straight into the container, which is hidden until
            // toggleAdsMenu shows it.
            View.inflate(this.adsMenuContainer.getContext(), R.layout.adsvideoplayer_menu, this.adsMenuContainer);

            ViewGroup current = this.adsMenuContainer;
            // find container
            while(current.getChildCount() == 1) {
                current = (ViewGroup) current.getChildAt(0);
            }

            for(int i = 0; i < current.getChildCount(); i++) {
                View childView = current.getChildAt(i);
                if(childView instanceof Button) {
                    childView.setOnClickListener(menuClickListener);
                    // Buttons are tagged by position: 1 opens the click url, 2 closes and 3
                    // resumes; position 0 and children that are not buttons get no tag.
                    switch (i) {
                        case 1:
                            childView.setTag(R.id.tag_adsmenu_button, AdsMenuButton.BTN_OPEN_WEBVIEW);
                            break;
                        case 2:
                            childView.setTag(R.id.tag_adsmenu_button, AdsMenuButton.BTN_CLOSE);
                            break;
                        case 3:
                            childView.setTag(R.id.tag_adsmenu_button, AdsMenuButton.BTN_FORWARD);
                            break;
                    }
                }
            }
        }
    }

    private boolean isAdsMenuVisible() {
        return adsMenuContainer != null && adsMenuContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Called from surfaceChanged with the new holder while the main player owns playback.
     */
    protected abstract void onSurfaceHolderReady(SurfaceHolder surfaceHolder);
    public abstract void playVideoUri(Uri uri);
    public abstract void pausePlayer();
    public abstract void startPlayer();
    public abstract void stopPlayer();
    /**
     * 1 is read as playing throughout, and onStart treats 0 as a state to resume from.
     */
    public abstract int getPlayerState();
    public abstract int getPlayerPosition();
    public abstract int getPlayerDuration();
    protected abstract AudioManager createAudioManager();
    protected abstract void setUsingVideoView(boolean usingVideoView);
    protected abstract MediaPlayer getMediaPlayer();
    protected abstract VideoView getVideoView();
    protected abstract void finishActivity();
    protected abstract boolean usesSurfaceView();
    protected abstract boolean isVideoViewMode();

    public interface AdsMenuListener {
        /**
         * Called whenever the menu is shown or hidden through toggleAdsMenu or the menu buttons.
         */
        public void onAdsMenuShown();
        public void onAdsMenuHidden();
    }

    /**
     * Runs on the Timer thread, so the midroll checks it triggers also start on that thread.
     */
    private class PlaybackTimerTask extends TimerTask {

        public void run() {

            // The timer cancels itself once the main player stops playing, so each resume needs
            // startTimer again, which onMediaStart and onPlaybackResumed call.
            if (!destroyed && getPlayerState() == 1) {
                int position = getPlayerPosition();
                int duration = getPlayerDuration();

                onProgress(currentAdType, position, duration);

                // Ads report only tracking progress; the content also drives the progress report
                // and the midroll checks.
                if(currentAdType != AdBreakType.MEDIA) {
                    trackProgress(position, duration);
                }
                else {
                    // keeps the last valid media position
                    if (position > 0) {
                        lastPosition = position;
                    }
                    reportProgress(position, duration);
                    checkMidroll(position);
                }
            }
            else {
                cancelProgressTimer();
            }
        }
    }

    private class PrepareMidrollsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {

            midrollFetchDone = true;
            // Starts playback only if the chain parse has finished too or there is no chain;
            // otherwise PrepareAdsTask starts it when it finishes.
            if (!destroyed && (adUrls == null || adsFetchDone)) {
                trimMidrollAds();
                playNextAd();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Map<AdBreakType, AdInfo> currentAds;

            if(adUrlSets != null) {

                // Each breakpoint's url set becomes one map of parsed ads; blank and null strings
                // are skipped.
                midrollAds = new ArrayList<Map<AdBreakType, AdInfo>>();
                int midrollsRemoved = 0;
                int i = 0;
                for(Map<AdBreakType, String> adUrls : adUrlSets) {

                    currentAds = new HashMap<AdBreakType, AdInfo>();
                    for (Map.Entry<AdBreakType, String> item : adUrls.entrySet()) {
                        String xml = item.getValue();

                        if (xml != null) {

                            AdInfo adInfo = new AdInfo();
                            if (!xml.trim().equals("")) {

                                if(shouldDecodeAds) {
                                    xml = UrlMacros.expandMacros(activity, xml);
                                }

                                VastParser parser = new VastParser(xml);

                                try {
                                    adInfo = parser.createAd();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    adInfo = new AdInfo();
                                }
                                adInfo.setType(item.getKey());
                                if (!hasPlayableTracking(mediaType, adInfo)) {
                                    continue;
                                } else {
                                    currentAds.put(item.getKey(), adInfo);
                                }
                            }
                        }
                    }

                    if(!currentAds.isEmpty()) {
                        midrollAds.add(currentAds);
                    }
                    // a midroll without playable ads loses its breakpoint
                    else {
                        // Subtracting the count already removed keeps the index on the same
                        // breakpoint. Example: sets 0 and 2 playable, set 1 empty: breakpoint 1 is
                        // removed, and set 2 becomes midrollAds[1], paired with the old breakpoint
                        // 2, now at index 1.
                        midrollBreakpoints.remove(i - midrollsRemoved);
                        midrollsRemoved++;
                    }
                    i++;
                }
            }

            return null;
        }
    }

    /**
     * Parses the ad urls in the background and starts playback when midrolls are ready too.
     */
    private class PrepareAdsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {

            // Mirrors PrepareMidrollsTask: playback starts here only if there are no midrolls or
            // their parse has already finished.
            adsFetchDone = true;
            if(!destroyed && (adUrlSets == null || midrollFetchDone)) {
                playNextAd();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... v) {

            // Parses only while the content is the sole entry, which makes the parse happen once
            // and requires setVideoUri to have run first.
            if(adUrls != null && trackingsByType.size() == 1) {

                // keeps only the urls of supported ads
                Map<AdBreakType, String> validUrls = new HashMap<AdBreakType, String>();

                for (Map.Entry<AdBreakType, String> item : adUrls.entrySet()) {

                    String xml = item.getValue();

                    if (xml != null && !xml.trim().equals("")) {

                        if(shouldDecodeAds) {
                            xml = UrlMacros.expandMacros(activity, xml);
                        }

                        VastParser parser = new VastParser(xml);
                        AdInfo adInfo = new AdInfo();

                        try {
                            adInfo = parser.createAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                            adInfo = new AdInfo();
                        }
                        adInfo.setType(item.getKey());

                        // Only ads with tracking playable in the configured format enter the
                        // chain; the others are dropped together with their urls.
                        if(hasPlayableTracking(mediaType, adInfo)) {
                            trackingsByType.put(item.getKey(), adInfo);
                            validUrls.put(item.getKey(), item.getValue());
                        }

                        Log.i(LOG_TAG, adInfo.toString());
                    }
                }

                // From here on adUrls holds only the playable entries, which getInfoForTesting
                // lists.
                adUrls = validUrls;

                // The chain's ends are fixed here from the slots actually found, which drives the
                // prepared forwarding and the completion checks.
                firstAdType = firstAvailableType();
                lastAdType = lastAvailableType();
            }

            return null;
        }
    }
}
