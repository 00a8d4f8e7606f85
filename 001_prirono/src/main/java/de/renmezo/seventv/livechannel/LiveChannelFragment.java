/*
 * Fragment that draws the live-stream control overlay: a channel bar with info, EPG, share and
 * close buttons, shown and hidden by changing its alpha. Hiding runs on a timer:
 * scheduleHideChannelBar queues message 12543 on a ViewMessageHandler built around the bar, and
 * cancelHideTimer removes it. onMessage, the ViewCallback method, fades the bar out and hides the
 * navigation bar. Events on the EventBus, including those posted by ChannelGestureListener for
 * taps and channel switches, fade the bar in or out or cancel the timer. Most buttons act only
 * while the bar counts as visible (alpha at least 0.1), so taps on a faded-out bar do nothing.
 */
package de.renmezo.seventv.livechannel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.selsavik.androidstdlib.utils.OrientationUtils;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.core.ChannelBarMode;
import de.renmezo.seventv.core.ChannelListView;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.epg.EpgCache;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.events.PlaybackEvents;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.events.SearchEvents;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.share.ShareHelper;
import de.renmezo.seventv.ui.AnimatorEndListener;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ExternalDisplayMonitor;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.ui.ViewMessageHandler;

public class LiveChannelFragment
        extends BaseScreenFragment
        implements ChannelBarMode, ViewMessageHandler.ViewCallback {

    public static final String TAG = LiveChannelFragment.class.getName();

    private ImageView shareButton;

    private ImageView infoButton;

    private ChannelListView channelBarController;

    private ViewMessageHandler hideHandler;

    private GestureDetector gestureDetector;

    private ChannelGestureListener gestureListener;

    /**
     * Last system UI visibility flags seen, compared with each new value to tell which flags
     * changed.
     */
    private int systemUiFlags;

    public static BaseScreenFragment create (Screen defaultScreen, Screen contentScreen) {
        final LiveChannelFragment fragment = new LiveChannelFragment();

        putScreens(fragment, defaultScreen, contentScreen);

        return fragment;
    }

    /**
     * Skips views that are already below full opacity, so a bar that is hidden or fading is not
     * faded again. The fade goes from 1 to 0 over 700 ms. As it starts, a posted runnable hides
     * the navigation bar unless the activity shows live content or EPG detail.
     */
    @Override
    public void onMessage(final View view) {
        if (view.getAlpha() < 1f) {
            return;
        }

        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        animator.setDuration(700);
        animator.setInterpolator(new DecelerateInterpolator(0.75f));

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                super.onAnimationEnd(arg0);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLiveBlocked() && !isFullscreenLocked()) {
                            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                });
            }
        });
        animator.start();
    }

    @Override
    public String getFragmentTag () {
        return TAG;
    }

    /**
     * Orientation decides which view gets the system padding, so the padding is applied again
     * after a configuration change.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final View view = getView();
        if (view != null) {
            adjustPadding(view);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.frg_live_stream_controls,
                container, false);
        // The check keeps a re-created view from registering the same subscriber a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // channelBarController is created in onViewCreated.
        channelBarController.onDestroy();
    }

    /**
     * Hides or shows the whole overlay as playback stops or starts, not just the channel bar.
     */
    public void onEvent (final PlaybackEvents.PlaybackStopEvent playbackStopEvent) {
        final View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void onEvent (final PlaybackEvents.PlaybackStartEvent playbackStartEvent) {
        final View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the bar instantly without animation, unless live content is showing. The EPG button
     * posts this event, so pressing it also clears the bar.
     */
    public void onEvent (final SearchEvents.FilterEvent filterEvent) {

        if (isLiveBlocked()) {
            return;
        }

        final View view = getView();
        if (view != null) {
            final View viewToHide = view.findViewById(R.id.root_channel_bar);
            viewToHide.setAlpha(0f);
        }
    }

    /**
     * The event's visibility flag decides whether the bar fades out again after the fade-in.
     */
    public void onEvent (final ScreenGroupEvents.VisibilityEvent visibilityEvent) {
        final View view = getView();
        if (view != null) {
            fadeIn(view.findViewById(R.id.root_channel_bar), visibilityEvent.isVisible());
        }
    }

    public void onEvent (final ScreenGroupEvents.RetryEvent retryEvent) {
        final View view = getView();
        if (view != null) {
            final View viewToHide = view.findViewById (R.id.root_channel_bar);
            onMessage(viewToHide);
        }
    }

    /**
     * Posted by the gesture listener when it switches to another channel, so any pending hide is
     * dropped.
     */
    public void onEvent (final ScreenGroupEvents.CloseEvent closeEvent) {
        cancelHideTimer();
    }

    /**
     * Makes the bar fully opaque at once. Only an enabled event starts the 3000 ms hide timer, so
     * a disabled one leaves the bar up.
     */
    public void onEvent (final ScreenGroupEvents.ToggleEvent event) {
        final View view = getView();

        if (view != null) {
            final View viewToShow = view.findViewById(R.id.root_channel_bar);
            viewToShow.setAlpha(1);
            if (event.isEnabled()) {
                scheduleHideChannelBar();
            }
        }
    }

    /**
     * Keeps the bar up while a search query is active by dropping the pending hide.
     */
    public void onEvent (final SearchEvents.SearchQueryEvent event) {
        hideHandler.removeMessages(12543);
    }

    /**
     * Single taps toggle the bar. An alpha below 0.1 fades it in and schedules a hide, and
     * anything at or above 0.1 starts the fade-out.
     */
    public void onEvent (final ScreenGroupEvents.TimeoutEvent event) {
        final LiveActivity activity = (LiveActivity)getActivity();
        if (activity != null && !isLiveBlocked()) {
            final View channelBar = activity.findViewById(R.id.root_channel_bar);
            if (channelBar.getAlpha() < 0.1f) {
                fadeIn(channelBar, true);
            } else if (channelBar.getAlpha() >= 0.1f) {
                onMessage(channelBar);
            }
        }
    }

    /**
     * Shows the bar at full opacity and then starts the hide timer, unless live content is
     * showing.
     */
    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();
        final View view = getView();

        if (view != null && activity != null && !isLiveBlocked()) {
            final View viewToShow = activity.findViewById(R.id.root_channel_bar);
            viewToShow.setAlpha(1);
            showChannelBarIfActive();
        }
    }

    /**
     * Order matters: the hide handler must exist before showChannelBarIfActive queues on it, and
     * refreshChannelBar needs the controller built just above it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        channelBarController = new ChannelListView((MegaContentActivity)getActivity(),
                this, view, R.layout.item_live_channel);
        channelBarController.populateChannels();
        refreshChannelBar();
        setupHideHandler(view);
        setupButtons(view);
        adjustPadding(view);
        setupSystemUiListener(view);
        setupGestures();

        showChannelBarIfActive();
    }

    /**
     * Sets the button to the opposite of the argument. The click handler passes false, which marks
     * the button selected.
     */
    public void setInfoSelected (final boolean selected) {
        if (selected) {
            infoButton.setSelected(false);
        } else {
            infoButton.setSelected(true);
        }
    }

    public void setShareSelected (final boolean selected) {
        if (selected) {
            shareButton.setSelected(false);
        } else {
            shareButton.setSelected(true);
        }
    }

    public void refreshChannelBar () {
        if (getActivity() != null && channelBarController != null) {
            channelBarController.resetMetaText();
        }
    }

    public void selectChannel (final String name) {
        channelBarController.refreshSelection(name);
    }

    /**
     * With a hardware menu key nothing changes. On phones in portrait the channel scroll view gets
     * the system padding and the action group is reset to 0, and landscape swaps the two. Other
     * devices pad only the channel scroll view, and -1 marks that there is no view to reset.
     */
    protected void adjustPadding (final View view) {
        int channelBarViewId = R.id.group_actions;
        int channelViewId = R.id.scroll_view_channels;

        if (ViewConfiguration.get (getActivity ()).hasPermanentMenuKey()) {
            return;
        }

        if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
            if (!OrientationUtils.isLandscape(getActivity())) {
                channelBarViewId = R.id.scroll_view_channels;
                channelViewId = R.id.group_actions;
            } else {
                channelBarViewId = R.id.group_actions;
                channelViewId = R.id.scroll_view_channels;
            }
        } else {
            channelBarViewId = R.id.scroll_view_channels;
            channelViewId = -1;
        }

        final View actionsView = view.findViewById(channelBarViewId);
        DisplayUtils.applySystemPadding (getActivity(), actionsView);

        if (channelViewId != -1) {
            final View channelsView = view.findViewById(channelViewId);
            if (channelsView != null) {
                channelsView.setPadding(0, 0, 0, 0);
            }
        }
    }

    protected void cancelHideTimer () {
        hideHandler.removeMessages(12543);
    }

    /**
     * Uses the same 0.1 alpha threshold as the tap toggle, so a nearly faded bar already counts as
     * hidden.
     */
    protected boolean isChannelBarVisible () {
        return !(getActivity().findViewById(R.id.root_channel_bar).getAlpha() < 0.1f);
    }

    /**
     * Does nothing while an external display is connected. The pending hide is cancelled first so
     * an older timer cannot cut the fade-in short. The animation always starts from alpha 0. With
     * hideAfter, the 3000 ms timer starts only after the 700 ms fade ends, so the bar is fully
     * visible for about three seconds.
     */
    protected void fadeIn (final View view, final boolean hideAfter) {

        if (ExternalDisplayMonitor.getInstance().hasExternalDisplay((MegaContentActivity)getActivity())) {
            return;
        }

        cancelHideTimer();

        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(700);
        animator.setInterpolator(new AccelerateInterpolator(0.75f));

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                super.onAnimationEnd(arg0);
                if (hideAfter) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleHideChannelBar();
                        }
                    });
                }
            }
        });
        animator.start();
    }

    /**
     * With an external display the bar is hidden at once instead of after the timer. Otherwise the
     * bar stays up for 3000 ms before the handler delivers message 12543.
     */
    protected void scheduleHideChannelBar () {
        if (ExternalDisplayMonitor.getInstance().hasExternalDisplay((MegaContentActivity)getActivity())) {
            // Force hide without animation, when external display is connected
            final View view = getView();
            if (view != null) {
                final View viewToHide = view.findViewById(R.id.root_channel_bar);
                viewToHide.setAlpha(0f);
            }
        } else {
            final Message hide = hideHandler.obtainMessage(12543);
            hideHandler.sendMessageDelayed(hide, 3000);
        }
    }

    protected boolean allowsEpgInfo () {
        return false;
    }

    /**
     * Returns false unless the host is a LiveActivity that reports its content as visible. Most
     * bar actions are suppressed while it returns true.
     */
    protected boolean isLiveBlocked () {
        final FragmentActivity activity = getActivity();

        return activity == null || !(activity instanceof LiveActivity) ? false : ((LiveActivity)activity).isContentVisible();
    }

    /**
     * Only starts the hide timer, and only while the fragment is attached.
     */
    private void showChannelBarIfActive () {
        if (getActivity()!= null) {
            scheduleHideChannelBar();
        }
    }

    private void setupButtons (View view) {
        setupInfoButton(view);
        setupEpgButton(view);
        setupShareButton(view);
        setupCloseButton(view);
    }

    private void setupHideHandler (View view) {
        hideHandler = new ViewMessageHandler(view.findViewById (R.id.root_channel_bar), this);
    }

    private void setupSystemUiListener (final View view) {
        final View channelBar = view.findViewById(R.id.root_channel_bar);

        // XOR of the old and new flags gives the bits that changed. For example, if the old flags
        // had HIDE_NAVIGATION set and the new flags are 0, that bit changed and is now clear. The
        // navigation bar has come back, so the channel bar fades in and the hide is scheduled. The
        // opposite change, from 0 to HIDE_NAVIGATION, does nothing.
        channelBar.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                final int diff = systemUiFlags ^ visibility;
                systemUiFlags = visibility;
                if (((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    fadeIn(channelBar, true);
                }
            }
        });
    }

    private boolean isFullscreenLocked () {
        final FragmentActivity activity = getActivity();

        return activity == null || !(activity instanceof LiveActivity) ? false : ((LiveActivity)activity).isEpgDetailVisible();
    }

    /**
     * Finishes the activity only while the bar is visible.
     */
    private void setupCloseButton (final View view) {
        final View closeBtn = view.findViewById(R.id.act_off);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChannelBarVisible()) {
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
    }

    private void setupEpgButton (final View view) {

        final ImageView epgButton = (ImageView)view.findViewById(R.id.act_epg);
        epgButton.setSelected(false);
        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChannelBarVisible()) {
                    EventBus.getDefault().post(new SearchEvents.FilterEvent(
                    ));
                }
            }
        });
    }

    /**
     * Unlike the other buttons, this one checks only isLiveBlocked and not the bar's alpha. It
     * looks up the EPG item now airing on the activity's default channel. If there is one, it
     * marks the button selected and posts it, passing allowsEpgInfo(), which is false here.
     */
    private void setupInfoButton (final View view) {

        infoButton = (ImageView)view.findViewById(R.id.act_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLiveBlocked()) {
                    return;
                }

                final EPGItem item = EpgCache.getInstance( (MegaApplication)getActivity().getApplication()).getCurrentItem(((MegaContentActivity) getActivity()).getDefaultChannel());
                if (item != null) {
                    setInfoSelected(false);
                    EventBus.getDefault().post(new EpgEvents.EpgItemEvent(item, ((MegaContentActivity)getActivity ()).getDefaultChannel (), true, true, allowsEpgInfo()));

                }
            }
        });
    }

    private void setupShareButton (final View view) {
        shareButton = (ImageView)view.findViewById(R.id.act_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChannelBarVisible()) {
                    final EPGItem item = EpgCache.getInstance( (MegaApplication)getActivity().getApplication()).getCurrentItem(((MegaContentActivity)getActivity()).getDefaultChannel());
                    // Without a current EPG item there is nothing to share, so a general error
                    // toast is shown instead.
                    if (item == null) {
                        ToastHelper.showGeneralError(getActivity());
                    } else {
                        setShareSelected(false);
                        final String shareText = item.getSubTitle();
                        ShareHelper.share(getActivity(), shareText, "", true, null);
                    }
                }
            }
        });
    }

    /**
     * The host must be a LiveActivity. Touches on the bar go to the GestureDetector, and whatever
     * it returns decides whether the view keeps receiving the gesture. If the activity cannot find
     * the bar, no touch listener is attached.
     */
    private void setupGestures() {

        final LiveActivity activity = (LiveActivity)getActivity();
        if (activity == null) {
            return;
        }

        gestureListener = new ChannelGestureListener(activity);
        gestureDetector = new GestureDetector(activity, gestureListener);
        View channelBarView = activity.findViewById(R.id.root_channel_bar);
        if (channelBarView != null) {
            channelBarView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public int getMode() {
        return 2;
    }

    /**
     * Passes the chosen channel on to the gesture listener so the next fling steps from it.
     */
    public void onEvent (ScreenGroupEvents.ChannelSelectEvent event) {
        gestureListener.selectChannel(event.getChannelName());

    }
}
