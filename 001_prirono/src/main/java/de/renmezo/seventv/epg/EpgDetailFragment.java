/*
 * Shows the details of one EPG program for a channel and keeps its action area in step with
 * whether the program lies in the future, is running now, or is over. The item and channel come in
 * through setEpgData or updateEpgData, and the reminder flag through arguments or saved state.
 * loadEpgDetails fetches fuller data from EpgCache and merges it in. bindViews then looks up the
 * views, fills the content, creates a DetailHandler and calls updateState. That handler re-runs
 * updateState once a second until the program is over, and setState passes real changes to
 * applyState. The action area either starts or switches to the live channel, or toggles a reminder
 * on the server; events go out and come in over EventBus.
 */
package de.renmezo.seventv.epg;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.BaseDelegate;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginLauncher;
import de.renmezo.seventv.views.Aspect16To9Target;
import de.renmezo.seventv.views.ImageWithPlaceholderView;
import de.renmezo.seventv.views.RingProgressView;
import de.renmezo.seventv.views.TintableImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class EpgDetailFragment extends Fragment {

    /**
     * The three program states: live when the item runs now, EPG when it starts later, old when it
     * has ended; the initial value 0 matches none of them, so the first setState always applies
     * its state.
     */
    static final int STATE_LIVE_TV = 1;
    static final int STATE_EPG = 2;
    static final int STATE_OLD = 3;

    /**
     * The one message code used for the refresh loop; every send, removal and hasMessages check in
     * this class uses it, so removing it stops the loop completely.
     */
    private static final int UPDATE_STATE = 1337;
    /**
     * Set through setMode; when it is 0, applyPadding pads the root, configuration changes rebuild
     * the layout, and the live action calls playCurrentProgram; any other value makes the live
     * action post a ChannelIdentifierEvent instead.
     */
    private int mode = 0;
    private int state = 0;

    private ImageView playButton;
    private RingProgressView progressView;
    private TextView labelView;

    private DetailHandler handler;

    private EPGItem epgItem;

    /**
     * Comes from the arguments, saved state, setHasReminder or a successful server reply, and
     * drives the clock icon, the reminder text and the detail events.
     */
    private boolean hasReminder = false;
    /**
     * Set when the user asked for a reminder while push was disabled; the next ResumeEvent
     * consumes it and adds the reminder.
     */
    private boolean reminderPending = false;

    private View goLiveGroup;

    private TextView rememberMeText;

    private ImageView rememberMeIcon;
    private ImageView livestreamButton;

    private String channelName;

    private View highlightView;
    /**
     * Set after fetched details were merged so the next setState redraws even if the state did not
     * change; setState clears it again.
     */
    private boolean dataMerged = false;
    /**
     * Time of the last ACTION_DOWN outside the content, used to measure how long a tap outside
     * lasted.
     */
    private long touchDownTime;

    public static final String TAG = EpgDetailFragment.class.getName();

    /**
     * Same as the two-argument factory with liveEpg set to false.
     */
    public static EpgDetailFragment newInstance(boolean hasReminder) {
        return newInstance(hasReminder, false);
    }

    /**
     * The item and channel are not in the arguments, so callers must still call setEpgData before
     * the fragment creates its view; only the reminder flag is read back, in readArguments.
     */
    public static EpgDetailFragment newInstance(boolean hasReminder, boolean liveEpg) {
        EpgDetailFragment epgFragment = new EpgDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("keyhasReminder", hasReminder);
        args.putBoolean("key from info", liveEpg);
        epgFragment.setArguments(args);
        return epgFragment;
    }

    public String getChannelName() {
        return channelName;
    }

    public EPGItem getEpgItem() {
        return epgItem;
    }

    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Re-target the detail to the currently running program
     * and post the detail event, switching the channel first if needed.
     */
    public void playCurrentProgram() {
        // check if current channel is live right now
        if(epgItem.isNow(Calendar.getInstance(Locale.GERMANY).getTime())) {
            // Requires the host to be a MegaContentActivity, since the channel is compared with
            // its default channel and switched through it.
            MegaContentActivity activity = (MegaContentActivity) getActivity();

            // check if user is on the same channel - then it is very simple
            if(activity.getDefaultChannel().equalsIgnoreCase(channelName)) {
                // The channel is already shown, so posting the detail event for the current item
                // is enough.
                EventBus.getDefault().post(createDetailEvent());
            } else {
                // we need to switch channel first
                activity.onChannelChanged(channelName);
                // notify that user switched the channel manually
                EventBus.getDefault().post(new ScreenGroupEvents.ChannelSelectEvent(channelName, getClass()));
                // trigger detailEvent - it is same like the previous case from here
                EventBus.getDefault().post(createDetailEvent());
            }
            // Runs in both branches, after the events were posted; if the item is not running now
            // the method does nothing at all.
            activity.onBackstackChanged();
        }
    }

    public boolean getHasReminder() {
        return hasReminder;
    }

    /**
     * Refreshes the reminder ui and, in mode 0, re-inflates the detail layout after the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View view = getView();

        if (view != null) {
            refreshReminderUi();

            // Only mode 0 rebuilds the layout, and it waits for the next layout pass so the
            // container is laid out for the new configuration before it is filled again.
            if (mode == 0) {
                addLayoutListener(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readArguments must run first so hasReminder has its argument value; the tracking call
        // uses whatever item setEpgData stored before the fragment was created.
        readArguments();
        initPlayerSession();

        // Registration lasts from create to destroy, so the ResumeEvent handler is reached even
        // while the fragment is paused or hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // An item set through setEpgData wins over the saved one; the saved one is used only
            // when the fragment was recreated without it.
            if (epgItem == null) {
                // maybe we were also killed, so we need to reconstruct
                epgItem = savedInstanceState.getParcelable(EPGItem.class.getName());
            }
            // The saved reminder flag overrides the value read from the arguments in onCreate.
            hasReminder = savedInstanceState.getBoolean("keyhasReminder", false);
        }
        View view = inflater.inflate(R.layout.frg_epg_detail_wrapper, container, false);
        applyPadding(view);
        // Starts the asynchronous detail fetch; the views themselves are bound later in
        // onViewCreated.
        loadEpgDetails();
        setupTouch(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // A hidden detail stops the one-second loop and hides the play button and its
            // highlight.
            handler.removeMessages(UPDATE_STATE);
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (highlightView != null) {
                highlightView.setVisibility(View.GONE);
            }
        } else {
            // restart handler only if needed
            if (handler != null && !handler.hasMessages(UPDATE_STATE) && state != STATE_OLD) {
                handler.sendEmptyMessage(UPDATE_STATE);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the refresh loop while the fragment is not in the foreground; onResume starts it
        // again with the same conditions as onHiddenChanged.
        handler.removeMessages(UPDATE_STATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // restart handler only if needed
        if (handler != null && !handler.hasMessages(UPDATE_STATE) &&  state != STATE_OLD) {
            handler.sendEmptyMessage(UPDATE_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Paired with the restore in onCreateView, so a recreated fragment gets back the item it
        // showed.
        outState.putParcelable(EPGItem.class.getName(), epgItem);
        outState.putBoolean("keyhasReminder", hasReminder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateViews binds the views and computes the state; refreshReminderUi then needs that
        // state to decide whether the reminder icon and text are shown.
        updateViews(view);
        refreshReminderUi();
    }

    public void setupCloseButton(View container) {
        TintableImageView closeButton = (TintableImageView) container.findViewById(R.id.btn_close);
        if (closeButton != null) {
            // The close button posts the same detail event as a short tap outside the content.
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(createDetailEvent());
                }
            });
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only stores the values without touching any view; updateEpgData also refreshes the views.
     */
    public void setEpgData(EPGItem epgItem, String channelName) {
        this.channelName = channelName;
        this.epgItem = epgItem;
    }

    public void setHasReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
    }

    public void initPlayerSession() {
        LegacyTrackingUtils.trackEpgItem(getActivity(), this, epgItem);
    }

    public void updateEpgData(EPGItem item, String channelName, boolean reloadDetails) {
        setEpgData(item, channelName);

        // The merge callback in loadEpgDetails passes false here; otherwise every merged result
        // would start the next fetch.
        if (reloadDetails) {
            loadEpgDetails();
        }

        View view = getView();

        // Before the view exists only the fields change, and onViewCreated binds them later.
        if (view != null) {
            updateViews(view);
            bindViews(view);
        }

    }

    public void updateState() {
        // The future check comes first, then now, and anything left counts as old; only the live
        // state updates the progress ring, once for each tick of the handler.
        if (epgItem.isInFuture()) {
            setState(STATE_EPG);
        } else if (epgItem.isNow(Calendar.getInstance(Locale.GERMANY).getTime())) {
            setState(STATE_LIVE_TV);
            updateProgress();
        } else {
            setState(STATE_OLD);
        }
    }

    public void setAspectToFit16To92(boolean justfy) {
        // Requires an existing view, so it may only be called between onCreateView and
        // onDestroyView.
        View img = getView().findViewById(R.id.img_epg_detail);
        if (img != null && img instanceof Aspect16To9Target) {
            ((Aspect16To9Target) img).setAspectToFit16To9(justfy);
        }
    }

    /**
     * Applies padding to the root view if the device has no hardware menu key and the mode is 0.
     */
    protected void applyPadding(View view) {
        View root = view.findViewById(R.id.root_epg_detail);
        if (root != null) {
            // Padding is applied only on devices without a permanent menu key and only in mode 0;
            // every other case keeps the layout's own padding.
            boolean hasHardwareMenuButton = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();

            if (!hasHardwareMenuButton && mode == 0) {
                // padding based on dimension
                int paddingSize = getActivity().getResources().getDimensionPixelSize(R.dimen.epg_detail_frg_padding);
                root.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                // System padding is added on top of the dimension padding set just before.
                DisplayUtils.applySystemPadding(getActivity(), root);
            }
        }
    }

    /**
     * Waits for the next layout pass of the root view and then re-inflates the detail layout.
     */
    protected void addLayoutListener(final View view) {
        final ViewGroup container = (ViewGroup) view.findViewById(R.id.root_epg_detail);

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself at its first call so the layout is rebuilt only
                    // once; before Jelly Bean the older method name is needed.
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // now re-inflate the part
                reinflateLayout(view, container);
            }
        });
    }

    protected void removeReminder() {
        // The callback does nothing once the fragment is detached; on success it clears the flag
        // and redraws, and on failure the flag stays unchanged.
        UserManager.getInstance().getRemindersDelegate().deleteShow(new FetchListener() {
            public void onFetchDataFinished(CommunicationEvent event) {
                if (getActivity() != null) {
                    if (BaseDelegate.isSuccessful(event.getStatus())) {
                        ToastHelper.showToast(getActivity(), getActivity().getString(R.string.remember_me_deactivate_success));

                        hasReminder = false;
                        refreshReminderUi();
                    } else {
                        ToastHelper.showToastResWithIcon(getActivity(), R.string.remember_me_deactivate_failure,
                                R.drawable.exclamation_mark);
                    }
                }
            }
        }, epgItem.getEventId());
    }

    protected void addReminder() {
        // The reminder is posted with the event id and the start time given for reminders;
        // hasReminder changes only when the server reports success.
        UserManager.getInstance().getRemindersDelegate().postShow(new FetchListener() {

            public void onFetchDataFinished(CommunicationEvent event) {
                if (getActivity() != null) {
                    if (BaseDelegate.isSuccessful(event.getStatus())) {
                        ToastHelper.showToast(getActivity(), getActivity().getString(R.string.remember_me_activate_success));

                        hasReminder = true;
                        refreshReminderUi();
                    } else {
                        String message = getActivity().getString(R.string.remember_me_activate_failure);
                        // Appends the no-network text after a space when the device is offline, so
                        // the user sees why it failed.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            message += ' ' + getActivity().getString(R.string.no_network);
                        }

                        ToastHelper.showCustomToast(getActivity(), message, R.drawable.exclamation_mark);
                    }
                }
            }
        }, epgItem.getEventId(), epgItem.getStartTimeForReminders());
    }

    protected void updateViews(View view) {
        // bindViews runs first, because it sets the state that the title gravity below depends on.
        bindViews(view);
        updateAspectForOrientation();

        TextView textView = (TextView) view.findViewById(R.id.txt_ab_title);
        // Old programs get a centred title; every other state, including the first 0, aligns it
        // left.
        switch (state) {
            case STATE_OLD:
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            default:
                textView.setGravity(Gravity.LEFT);
        }

        if(view != null) {
            ImageView img = (ImageView) view.findViewById(R.id.img_preview);
            if(img != null) {
                // Resets the preview image to the placeholder on each update.
                img.setImageResource(R.drawable.placeholder);
            }
        }
    }


    /*
    * Fix the aspect to 16:9 in portrait mode only.
    */
    protected void updateAspectForOrientation() {
        // Portrait passes true so the image keeps 16:9, and landscape passes false.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAspectToFit16To92(true);
        } else {
            setAspectToFit16To92(false);
        }
    }

    /**
     * Re-inflates the detail part of the layout into the given container and sets it up again.
     */
    protected void reinflateLayout(View view, ViewGroup container) {
        // The old detail views are removed, so every reference to them becomes stale; updateViews
        // at the end binds the fields again to the new views.
        container.removeAllViews();
        container.requestLayout();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflater.inflate(R.layout.frg_epg_detail, container, true);

        // Details are fetched again and touch handling and padding are set on the outer view
        // before the views are bound.
        loadEpgDetails();
        setupTouch(view);
        applyPadding(view);
        updateViews(view);
    }

    protected void onActionClick() {
        switch (state) {
            // Live: mode 0 plays or switches to the channel here; other modes post the channel
            // name so another part can handle it.
            case STATE_LIVE_TV: {
                if (mode == 0) {
                    playCurrentProgram();
                } else {
                    EventBus.getDefault().post(new EpgEvents.ChannelIdentifierEvent(channelName));
                }
            }
            break;
            // EPG: toggles the reminder; old programs and the unset state have no action at all.
            case STATE_EPG: {
                onReminderToggle();
                notifyReminderChanged();
            }
            break;
        }
    }

    /**
     * Update the ui of the action buttons based on the state.
     */
    protected void refreshReminderUi() {
        // In the live and old states the same text and icon views show other content, so the
        // reminder UI is drawn only for EPG or the unset state.
        if (state != STATE_LIVE_TV && state != STATE_OLD) {
            updateClockIcon();
            updateReminderText();
        }
    }

    protected void updateClockIcon() {
        Resources resources = getResources();
        Drawable clockOn = resources.getDrawable(R.drawable.icon_clock_on);
        Drawable clock = resources.getDrawable(R.drawable.icon_clock);
        StateListDrawable icon = new StateListDrawable();

        Drawable selected = clock;
        Drawable unselected = clockOn;

        // The pressed state shows the opposite icon as a preview of the toggle; with a reminder
        // set, the normal icon is icon_clock_on and the pressed one icon_clock.
        if (!hasReminder) {
            selected = clockOn;
            unselected = clock;
        }
        icon.addState(new int[]{android.R.attr.state_pressed}, selected);
        icon.addState(new int[]{}, unselected);

        rememberMeIcon.setImageDrawable(icon);

        if (hasReminder) {
            rememberMeIcon.setSelected(true);
        } else {
            rememberMeIcon.setSelected(false);
        }
    }

    private void updateReminderText() {
        if (hasReminder) {
            rememberMeText.setText(getResources().getString(R.string.remember_me_on));
            rememberMeText.setSelected(true);
        } else {
            rememberMeText.setText(getResources().getString(R.string.remember_me));
            rememberMeText.setSelected(false);
        }
    }

    private void onReminderToggle() {
        //are we logged in?
        if (UserManager.getInstance().getStatus() != 1) {
            LoginLauncher.startLoginActivity(getActivity());
        } else {
            SharedPreferences prefs = MegaApplication.getDefaultPreferences(getActivity());
            if (hasReminder) {
                removeReminder();
            } else {
                //get user notification preference and show the push screen if push is disabled
                boolean pushEnabled = prefs.getBoolean(getActivity().getString(R.string.settings_push_key_default), false);
                if (!pushEnabled) {
                    if (getActivity() instanceof MegaBaseActivity) {
                        ((MegaBaseActivity) getActivity()).showFragment(21, null);
                    }
                    reminderPending = true;
                    // Returns before tracking, because no reminder was sent yet; the ResumeEvent
                    // handler sends it later.
                    return;
                } else {
                    addReminder();
                }
            }
            // Reports the intended change right away, before the server replied.
            notifyReminderChanged();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(LifecycleEvents.ResumeEvent event) {
        // Adds the pending reminder on the next resume without checking the push setting again;
        // the hasReminder check stops a second post if one exists already.
        if (reminderPending && !hasReminder) {
            reminderPending = false;
            addReminder();
            notifyReminderChanged();
        }
    }

    private void readArguments() {
        // read the extras
        Bundle args = getArguments();

        // A missing key keeps the value from the field initializer, false.
        if (args.containsKey("keyhasReminder")) {
            hasReminder = args.getBoolean("keyhasReminder");
        }
    }

    private void loadEpgDetails() {
        // Nothing is fetched without an item and a non-empty channel name.
        if (epgItem != null && !TextUtils.isEmpty(channelName)) {
            final String epgId = epgItem.getId();
            EpgCache epgCache = EpgCache.getInstance((MegaApplication) getActivity().getApplication());
            epgCache.fetchData(channelName, epgId, new FetchListener() {
                public void onFetchDataFinished(CommunicationEvent event) {
                    // Acts only when the id captured at request time is the same object the
                    // current item returns, so a result for an item replaced meanwhile is dropped.
                    if (epgId == epgItem.getId()) {
                        if (CommunicationEvent.isUsable(event)) {
                            EPGItem item = (EPGItem) event.getResult();
                            epgItem.mergeWith(item);
                            // The flag makes the next setState redraw with the merged data even if
                            // the state stays the same.
                            dataMerged = true;
                            updateEpgData(epgItem, channelName, false);
                        } else {
                            if (getActivity() != null) {
                                // The error fragment appears only while a network is available, so
                                // an offline failure is left without a message here.
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    showLoadError();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    protected void showLoadError() {
        if (getActivity() != null && getActivity() instanceof MegaBaseActivity) {
            ((MegaBaseActivity) getActivity()).showFragment(5, null);
        }
    }

    private void applyState(int newState) {
        // Old: hides progress, live button and action group, and stops the loop for good, since
        // this state never changes back.
        if (newState == STATE_OLD) {
            updateLabel();
            updatePlayButton();
            progressView.setVisibility(View.GONE);
            goLiveGroup.setVisibility(View.INVISIBLE);
            livestreamButton.setVisibility(View.GONE);

            handler.removeMessages(UPDATE_STATE);
        }

        if (newState == STATE_LIVE_TV) {
            // Live: shows the live label and progress ring and reuses the reminder text and icon
            // for the watch-live action.
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(getActivity().getString(R.string.epg_label_live_tv));

            playButton.setVisibility(View.GONE);
            highlightView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            goLiveGroup.setVisibility(View.VISIBLE);
            livestreamButton.setVisibility(View.VISIBLE);
            goLiveGroup.setVisibility(View.VISIBLE);

            rememberMeText.setText(getResources().getString(R.string.watch_live));
            rememberMeIcon.setImageResource(R.drawable.livestream_on);
        }

        // EPG: label and play button follow the item's data, and the reminder UI is drawn anew
        // from hasReminder.
        if (newState == STATE_EPG) {
            updateLabel();
            updatePlayButton();
            progressView.setVisibility(View.GONE);
            livestreamButton.setVisibility(View.GONE);
            goLiveGroup.setVisibility(View.VISIBLE);
            refreshReminderUi();
        }
    }

    private void updateLabel() {
        // The label appears only when both the label text and a video link are present.
        if (TextUtils.isEmpty(epgItem.getLabel()) || TextUtils.isEmpty(epgItem.getVideoLink())) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(epgItem.getLabel().toUpperCase(Locale.GERMANY));
        }
    }

    protected void updatePlayButton() {
        // The play button and its highlight always share the same visibility.
        if (epgItem != null && !TextUtils.isEmpty(epgItem.getVideoLink())) {
            playButton.setVisibility(View.VISIBLE);
            highlightView.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
            highlightView.setVisibility(View.GONE);
        }
    }

    private void bindContent(View view) {

        if (epgItem != null) {
            // show title
            TextView textView = (TextView) view.findViewById(R.id.txt_title);
            // The title is shown in upper case using German rules.
            textView.setText(epgItem.getTitle().toUpperCase(Locale.GERMANY));

            // show subtitle
            textView = (TextView) view.findViewById(R.id.txt_subtitle);
            textView.setText(epgItem.getSubTitle());

            textView = (TextView) view.findViewById(R.id.txt_times);
            textView.setText(epgItem.getDateAndPlaytimes());

            // show info of program
            textView = (TextView) view.findViewById(R.id.txt_description);
            if (TextUtils.isEmpty(epgItem.getInfo())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(epgItem.getInfo());
            }

            textView = (TextView) view.findViewById(R.id.txt_copyright);
            if (TextUtils.isEmpty(epgItem.getCopyright())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(epgItem.getCopyright());
            }
            // Loading the image last means the channel placeholder is already set when the teaser
            // request starts.
            loadImage(view);
        }
    }

    /**
     * set image to view based on image url of epgItem.
     * As default set the image for the channel.
     */
    protected void loadImage(View content) {
        //also load the video thumbnail
        ViewGroup group = (ViewGroup) content.findViewById(R.id.img_epg_detail);
        // Expects an ImageWithPlaceholderView as the first child, and shows the channel image
        // first as a fallback.
        final ImageWithPlaceholderView imageHolder = (ImageWithPlaceholderView) group.getChildAt(0);
        imageHolder.setImageForChannel(ChannelManager.getInstance(getActivity()).getChannelIdByName(channelName));
        //now lets load the real image
        final String url = epgItem.getImageUrl();

        // Without an image URL the channel image stays.
        if (!TextUtils.isEmpty(url)) {

            ImageLoader.loadImageWithHandler(getActivity().getBaseContext(), epgItem.getImageUrl(),
                    new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            // An arg1 of 1 is treated as the finished signal; the bitmap is then
                            // read from the loader's cache.
                            super.handleMessage(msg);
                            // done?
                            if (msg.arg1 == 1) {
                                // activity maybe already closed
                                if(getActivity()!=null) {
                                    // get the image from cache
                                    Bitmap bitmap = ImageLoader.getCachedBitmap(getActivity(), epgItem.getImageUrl());
                                    // our needed url still the same?
                                    if (bitmap != null && epgItem.getImageUrl().equals(url)) {
                                        // The URL captured at request time must still match the
                                        // item's URL, so a late image for an earlier item is not
                                        // shown.
                                        imageHolder.setTeaserImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void setupTouch(View view) {
        DisplayUtils displayUtils = DisplayUtils.getInstance(getActivity());

        // On phones clicks are consumed so they never reach the views behind the detail.
        if (displayUtils.isPhoneIdent()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing, just consume event
                }
            });
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = true;

                    // Touches inside the content return false so the child views handle them.
                    if (isTouchInsideContent(v, event)) {
                        handled = false;
                    } else {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchDownTime = System.currentTimeMillis();
                        }

                        long duration = System.currentTimeMillis() - touchDownTime;
                        // A short tap outside posts the detail event, for example a down and up
                        // 120 ms apart; a 200 ms press does nothing, and the touch is consumed
                        // either way.
                        if (event.getAction() == MotionEvent.ACTION_UP && duration < 150) {
                            // short tap outside of the content
                            EventBus.getDefault().post(createDetailEvent());
                        }
                    }

                    return handled;
                }
            });
        }
    }

    /**
     * Setup click event for the play button.
     *
     * @param wrapper A ViewWrapper which holds all views
     */
    protected void setupPlayClick(View wrapper) {

        final OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked again on click, because the item may have changed since the listener was
                // attached.
                if (epgItem != null && !TextUtils.isEmpty(epgItem.getVideoLink())) {
                    ChannelManager channelManager = ChannelManager.getInstance(getActivity());
                    int currentChannelId = channelManager.getCurrentChannelId();
                    int playChannelId = channelManager.getChannelIdByName(channelName);

                    // create temporary videoItem for start playing
                    VideoItem videoItem = new VideoItem();
                    videoItem.setLink(epgItem.getVideoLink());

                    // check who is calling
                    String source = "epg";
                    // The source is "live" when hosted by LiveActivity and "epg" otherwise.
                    if (getActivity() instanceof LiveActivity) {
                        source = "live";
                    }

                    // Passes the item's channel and the current channel so the player knows which
                    // channel the video belongs to.
                    SubVideoActivity.showVideoLink(getActivity(), source, epgItem.getVideoLink(), playChannelId, currentChannelId, false);
                }
            }
        };

        // add click listener only if there is a video link
        if (epgItem != null && !TextUtils.isEmpty(epgItem.getVideoLink())) {

            // add listener itself - make it easy to click it
            wrapper.findViewById(R.id.img_epg_detail).setOnClickListener(clickListener);
        }
    }

    private void setState(int newState) {

        // redo only if needed
        if (state != newState || getActivity() instanceof LiveActivity || dataMerged) {
            applyState(newState);

            if (dataMerged) {
                dataMerged = false;
            }
        }
        // Stored even when nothing was redrawn, so the next tick compares with the latest state.
        state = newState;
    }

    private void bindViews(View view) {
        if (view != null) {
            goLiveGroup = view.findViewById(R.id.group_remember_golive);
            rememberMeText = (TextView) view.findViewById(R.id.txt_remember_me);
            rememberMeIcon = (TintableImageView) view.findViewById(R.id.img_remember_me);
            progressView = (RingProgressView) view.findViewById(R.id.img_btn_progress);
            playButton = (ImageView) view.findViewById(R.id.img_btn_play);
            livestreamButton = (ImageView) view.findViewById(R.id.img_btn_livestream);
            labelView = (TextView) view.findViewById(R.id.txt_label);
            highlightView = view.findViewById(R.id.highlight);

            // Content is filled before updateState runs, because applyState reads the play and
            // label views found here.
            bindContent(view);

            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick();
                }
            };

            updatePlayVisibility(view);
            setupPlayClick(view);
            goLiveGroup.setOnClickListener(listener);

            if (handler != null) {
                // Messages for the old handler are removed before it is replaced, so only one
                // refresh loop runs at a time.
                handler.removeMessages(UPDATE_STATE);
            }
            handler = new DetailHandler(this);
            updateState();

            //start updating time immediately - except fragment is old
            if(state!=STATE_OLD) {
                // The first update runs at once rather than a second later; old programs never
                // start the loop.
                handler.sendEmptyMessage(UPDATE_STATE);
            }

            setupCloseButton(view);
        }
    }

    private void updatePlayVisibility(View view) {
        // Same visibility rule as updatePlayButton, but without the null check on the item.
        if (TextUtils.isEmpty(epgItem.getVideoLink())) {
            playButton.setVisibility(View.GONE);
            highlightView.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            highlightView.setVisibility(View.VISIBLE);
        }
    }

    private void notifyReminderChanged() {
        LegacyTrackingUtils.trackEpgVisibility(getActivity(), epgItem, hasReminder);
    }

    private void updateProgress() {
        // Scales the item's progress by 0.01, so a value of 40 becomes 0.4 for the ring.
        float progress = (float) (0.01 * epgItem.getProgress(new Date()));

        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Check if the touch event happened inside of the content
     */
    public boolean isTouchInsideContent(View touchView, MotionEvent event) {
        boolean inside = false;
        // The touch point is compared with the content's bounds in its parent, using strict
        // inequalities, so a touch exactly on an edge counts as outside.
        View view = touchView.findViewById(R.id.group_detail_content);
        float x = event.getX();
        float y = event.getY();

        // check the geometry
        int offsetTop = view.getTop();
        int offsetBottom = view.getBottom();
        int offsetLeft = view.getLeft();
        int offsetRight = view.getRight();

        if (y > offsetTop && y < offsetBottom) {
            if (x > offsetLeft && x < offsetRight) {
                inside = true;
            }
        }

        return inside;
    }

    private EpgEvents.EpgItemEvent createDetailEvent() {
        boolean fullscreenMode = false;

        if(getActivity() instanceof LiveActivity) {
            // The fullscreen flag is read only in LiveActivity; any other host sends false.
            fullscreenMode = ((LiveActivity)getActivity()).isFullscreen();
        }
        // The third argument is always false here, and the event carries the current reminder
        // flag.
        return new EpgEvents.EpgItemEvent(epgItem, channelName, false, fullscreenMode, hasReminder);
    }

    /**
     * Drives the once-a-second loop: each tick calls updateState and schedules the next tick one
     * second later, until the fragment is detached or its messages are removed.
     */
    protected static class DetailHandler extends Handler {
        private EpgDetailFragment fragment;

        public DetailHandler(EpgDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment != null) {
                switch (msg.what) {

                    case UPDATE_STATE:

                        // check activity maybe null
                        if(fragment.getActivity()!=null) {

                            fragment.updateState();

                            // loop
                            sendMessageDelayed(obtainMessage(UPDATE_STATE), 1000);
                        }

                        break;
                }
            }
        }
    }
}
