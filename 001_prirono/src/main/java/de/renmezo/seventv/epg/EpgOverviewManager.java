/*
 * Owns the helpers of one EPG fragment and routes fragment lifecycle calls, scroll events and
 * EventBus events to them. Setup runs through initOverview, which waits until the navigation menu
 * is closed. It then creates the now ticker, restores the scroll position and asks EpgCache for
 * data. Once data is available, loadOverviewAsync builds the timeline and one row per channel on
 * the UI thread, loads slots in the background, and finally hides the loading view or shows the
 * error view. The constructor registers with the default EventBus and onDestroy unregisters it.
 */
package de.renmezo.seventv.epg;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.SimpleAsyncTask;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.menu.NavigationMenu;
import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.user.UserManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Coordinates the parts of the EPG overview of a fragment.
 */
public class EpgOverviewManager {

    private EpgFragment fragment;
    private EpgDateHeader scroller;
    private EpgSlotLoader slotLoader;
    private EpgTimeScroller timeline;
    /**
     * Null until setUpOverview calls createNowIndicator.
     */
    private EpgNowTicker nowIndicator;
    private EpgLoadingController loadingController;
    private EmptyStateView emptyState;
    private LayoutInflater inflater;
    private EpgTimelineBuilder header;
    /**
     * Set when setUpOverview starts; stops later context-start events from running setup again.
     */
    private boolean initReady = false;

    public EpgOverviewManager(EpgFragment fragment) {
        this.fragment = fragment;
        slotLoader = new EpgSlotLoader(this);
        timeline = new EpgTimeScroller(this);
        loadingController = new EpgLoadingController(this);
        header = new EpgTimelineBuilder(this);
        scroller = new EpgDateHeader(this);
        emptyState = new EmptyStateView(this);
        // Registration lets the onEvent methods receive events; onDestroy must run to unregister.
        EventBus.getDefault().register(this);
    }

    public EpgFragment getFragment() {
        return fragment;
    }

    public EpgTimeScroller getTimeline() {
        return timeline;
    }

    public EpgNowTicker getNowIndicator() {
        return nowIndicator;
    }

    public int getTimelineOffset() {
        return timeline.getScrollX2();
    }

    /**
     * Takes the start, end and center times from the time scroller; createDatePicker passes them
     * on as its bounds and current value.
     */
    public EpgTimeRange createTimeRange() {
        return EpgTimeRange.of(
                timeline.getStartMillis(),
                timeline.getEndMillis(),
                timeline.getCenterTime().getTimeInMillis());
    }

    public DatePickerFragment createDatePicker() {
        EpgTimeRange range = createTimeRange();
        return DatePickerFragment.newInstance(range.start, range.end, range.center);
    }

    public void initHeader(View view) {
        emptyState.setupErrorView(view);
    }

    public void showLoadingIndicator(View view) {
        loadingController.showLoading(view);
    }

    /**
     * Returns false without setup when there is no view or activity, or when a MegaActivity's
     * navigation bar controller is expanded. onEvent can retry on a later context start.
     * Synchronized so two callers cannot run setUpOverview at once.
     */
    public synchronized boolean initOverview(View view) {
        boolean success = true;
        FragmentActivity activity = fragment.getActivity();
        if (view == null || activity == null) {
            success = false;

        } else if (activity instanceof MegaActivity) {
            NavigationMenu leftMenu = ((MegaActivity) activity).getLeftMenu();
            // Setup proceeds when there is no left menu, no navigation bar controller, or a
            // controller that is not expanded.
            if (leftMenu == null || (leftMenu != null && leftMenu.getNavigationBarController() == null)
                    || (leftMenu.getNavigationBarController() != null && !leftMenu.getNavigationBarController().isExpanded())) {
                setUpOverview(view, activity);
            } else {
                DebugingUtils.d(getClass().getSimpleName(), "initOverview - aborted because menu is not closed yet");
                success = false;
            }

        } else {
            setUpOverview(view, activity);
        }

        return success;
    }

    private void setUpOverview(View view, Activity activity) {
        // Marked ready before the heavier work, so a context-start event arriving meanwhile does
        // not start a second setup.
        initReady = true;
        createNowIndicator(activity);

        timeline.restoreScrollPosition(view);
        // May finish before any data exists; the overview is then built from the EpgCache
        // listener.
        loadEpgData(view, activity);

        DebugingUtils.d(getClass().getSimpleName(), "initOverview - finialized");
    }

    public void setOverviewEnabled(boolean enabled) {
        timeline.scrollToNow(enabled);
        onOverviewEnabledChanged();
    }

    private void onOverviewEnabledChanged() {
    }

    public void scrollToDate(Calendar cal) {
        timeline.scrollToTime(cal);
    }

    public void resetOverview() {
        timeline.scrollToPrimeTime();
        onOverviewReset();
    }

    private void onOverviewReset() {
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (nowIndicator != null) {
            nowIndicator.stop();
        }
    }

    public void onEvent(ContextEvents.ContextStartEvent contextStart) {
        // Runs setup only once, and only when the user manager is disabled or the fragment has
        // already loaded reminders, so item views can show reminder state.
        if (!initReady && (!UserManager.getInstance().isEnabled() || fragment.hasLoadedReminders())) {
            View view = fragment.getView();
            if (view != null) {
                initOverview(view);
            }
        } else {
            DebugingUtils.d(getClass().getSimpleName(), "initOverview from ShowMenuEventFinished aborted, initReady=" + initReady + ", reminderStatusFetched=" + fragment.hasLoadedReminders());
        }
    }

    public void onEvent(ScreenGroupEvents.ChannelSelectEvent contextStart) {
        // Calls refreshIndicator off the UI thread; it posts the actual marking back to the UI
        // thread.
        new SimpleAsyncTask() {
            protected Void doInBackground(Void... params) {
                slotLoader.refreshIndicator();
                return null;
            }
        }.execute();
    }

    public void onHiddenChanged(boolean hidden) {
        if (!hidden && fragment.getVisibilityState() == 1) {
            timeline.scrollToNow(false);
        }
    }

    public void onScrolled(int x, int y, int oldX, int oldY) {
        timeline.saveScrollX();
        // x - oldX is passed as the velocity, so its sign tells the slot loader whether to load
        // ahead or behind.
        slotLoader.onScrolled(x, x - oldX);
        scroller.updateDayForScroll(x);
    }

    public void onPause() {
        loadingController.onPause();
    }

    public void onResume() {
        loadingController.onResume();
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Rebuilds the channel rows from the menu channels in menu order. In a LiveActivity only
     * channels with a livestream link get a row, elsewhere only channels with an EPG link.
     */
    protected void addChannelContainers() {
        FragmentActivity fragmentActivity = fragment.getActivity();
        EpgCache epgCache = EpgCache.getInstance((MegaApplication) fragmentActivity.getApplication());

        final ViewGroup container = getContainer();
        if (container == null) {
            return;
        }

        // Old rows are removed first, so repeated loads do not duplicate channels.
        container.removeAllViews();

        int countIgnore = 0;
        for (MenuChannel menuChannel : epgCache.getMenuChannels()) {
            if (fragment.getActivity() instanceof LiveActivity) {
                if (TextUtils.isEmpty(menuChannel.getLivestreamLink())) {
                    continue;
                }
            } else {
                if (TextUtils.isEmpty(menuChannel.getEpgLink())) {
                    continue;
                }
            }

            final ViewGroup channelContainer = createChannelContainer(container, countIgnore);
            // The channel name is stored under the container tag id; findChannelContainer matches
            // rows by it.
            channelContainer.setTag(R.id.epg_channel_container, menuChannel.getName());
            // runOnUiThread runs the addition at once when already on the UI thread and posts it
            // otherwise.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.addView(channelContainer);
                }
            });
            countIgnore++;
        }
    }

    /**
     * Linear search over the children, each cast to ViewGroup; returns the first whose tag equals
     * channelName, or null.
     */
    protected ViewGroup findChannelContainer(ViewGroup parent, String channelName) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            ViewGroup child = (ViewGroup) parent.getChildAt(i);
            Object tag = child.getTag(R.id.epg_channel_container);
            if (tag instanceof String) {
                if (channelName.equals((String) tag)) {
                    return child;
                }
            }
        }
        return null;
    }

    protected ViewGroup getContainer() {
        View target = fragment.getView();
        return target == null ? null : (ViewGroup) target.findViewById(R.id.container_epg);
    }

    /**
     * Passing null still starts a cache load when nothing is loaded, but registers no listener;
     * returns 0 until data exists.
     */
    protected int countDays() {
        final FragmentActivity activity = fragment.getActivity();
        EpgCache epgCache = EpgCache.getInstance((MegaApplication) activity.getApplication());
        HashMap<String, HashMap<String, EpgCache.ChannelDay>> data = epgCache.getEpgData(null);
        return data == null ? 0 : data.keySet().size();
    }

    /**
     * Runs on the UI thread after the background slot loading. It shows the error view when the
     * cache still has no data, then starts the now ticker, and does nothing once the fragment has
     * no activity.
     */
    protected void onLoadFinished(View future, Void unused) {
        if (fragment.getActivity() != null) {

            loadingController.setLoadingVisible(future, View.GONE);
            fragment.setLoadingDone(true);
            EpgCache epgCache = EpgCache.getInstance((MegaApplication) fragment.getActivity().getApplication());
            HashMap<String, HashMap<String, EpgCache.ChannelDay>> data = epgCache.getEpgData(null);
            if (data == null || data.isEmpty()) {
                emptyState.setErrorVisible(future, View.VISIBLE);
            }
            nowIndicator.start();
        }
    }

    protected void createNowIndicator(Activity activity) {
        View indicator = fragment.getView().findViewById(R.id.epg_now_indicator);
        nowIndicator = new EpgNowTicker((MegaContentActivity) activity, indicator);
    }

    /**
     * getEpgData either returns the map at once, and the overview is loaded directly, or returns
     * null and calls the listener later. The listener is registered only in the null case, so the
     * two paths do not both load the overview.
     */
    protected void loadEpgData(final View future, Activity activity) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        EpgCache epgCache = EpgCache.getInstance((MegaApplication) fragmentActivity.getApplication());
        HashMap<String, HashMap<String, EpgCache.ChannelDay>> data = epgCache.getEpgData(new EpgCache.EpgCacheListener() {
            @Override
            public void onEpgLoaded(HashMap<String, HashMap<String, EpgCache.ChannelDay>> data) {
                loadOverviewAsync(future);
            }
        });
        if (data != null) {
            loadOverviewAsync(future);
        }
    }

    /**
     * Runs on the UI thread before the background work. It shows the scroll view, builds the
     * timeline and adds the channel rows, then positions the now indicator and restores the saved
     * scroll.
     */
    protected void onLoadStarted(View view) {
        if (fragment.getActivity() != null) {
            setScrollVisible(view, View.VISIBLE);
            header.buildTimeline(view);
            addChannelContainers();
            timeline.updateNowIndicator(view);
            timeline.restoreScrollPosition(view);
        }
    }

    /**
     * Runs on a background thread from loadOverviewAsync and loads the slots around the current
     * time for the activity's default channel.
     */
    protected void loadGuide() {
        MegaContentActivity activity = (MegaContentActivity) fragment.getActivity();
        if (activity != null) {
            String channelName = activity.getDefaultChannel();
            ViewGroup container = getContainer();
            slotLoader.loadSlots(channelName, container);
        }
    }

    protected void setScrollVisible(View view, int visible) {
        view.findViewById(R.id.epg_overview_horizontal_scrollview).setVisibility(visible);
    }

    /**
     * onPreExecute builds the empty rows, doInBackground fills the previous, current and next
     * six-hour slots, and onPostExecute finishes the load. This order makes the channel rows exist
     * before items are looked up in them.
     */
    private void loadOverviewAsync(final View future) {
        new SimpleAsyncTask() {
            protected Void doInBackground(Void... params) {
                loadGuide();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                onLoadFinished(future, unused);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onLoadStarted(future);
            }
        }.execute();
    }

    /**
     * Each row is wide enough for every loaded day at minute resolution: 60 * 24 minutes times the
     * minute width times the day count. With 3 px per minute and 2 days this gives 8640 px.
     * Returns null when setInflater has not been called.
     */
    private ViewGroup createChannelContainer(ViewGroup container, int index) {
        if (inflater == null) {
            return null;
        }
        int days = countDays();
        // Inflated with the parent for its layout params but not attached; the caller adds it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.group_epg_item_channel_container, container, false);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int minuteWidth = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.egp_overview_item_width_minute);
        int width = 60 * 24 * minuteWidth * days;


        lp.width = width;
        view.setLayoutParams(lp);
        return view;
    }
}
