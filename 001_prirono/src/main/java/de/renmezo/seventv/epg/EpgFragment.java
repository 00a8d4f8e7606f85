/*
 * Hosts the programme-guide overview screen and hands most of its work to an EpgOverviewManager, a
 * ChannelListView and an EpgHeaderBinder. onCreate picks the live or default variant from the host
 * activity. onCreateView inflates the matching layout and builds the three helpers. onViewCreated
 * binds the header, shows the loading indicator and starts the overview, first loading the user's
 * reminders when the user status is 1. Lifecycle, hidden-state and scroll events are forwarded to
 * the controller, and the horizontal scroll position is kept in the host MegaActivity's fragment
 * state bundle.
 */
package de.renmezo.seventv.epg;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.core.ChannelBarMode;
import de.renmezo.seventv.core.ChannelListView;
import de.renmezo.seventv.models.Reminders;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.views.EpgItemView;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class EpgFragment extends BaseScreenModelFragment implements ChannelBarMode {

    public static final String TAG = EpgFragment.class.getName();

    private ChannelListView channelAdapter;

    private EpgOverviewManager controller;

    /**
     * 1 selects the live layout and system padding, 0 the default layout; onCreate reassigns it
     * from the host activity type.
     */
    private int epgType = 1;

    private EpgHeaderBinder headerBinder;

    /**
     * -1 means no saved position; any other value is the timeline offset restored from the
     * activity's fragment state bundle.
     */
    private int lastScrollX = -1;

    /**
     * Becomes true once the reminder fetch answers, whether or not it produced reminders.
     */
    private boolean remindersLoaded = false;

    private boolean loadingDone = false;

    protected Reminders reminders;
    /**
     * When true, a timeline offset of 0 is saved as 0 instead of being turned into -1.
     */
    private boolean keepScroll = false;

    public static BaseScreenModelFragment newInstance(Screen screen) {
        EpgFragment frg = new EpgFragment();
        putScreenArguments(frg, screen);
        return frg;
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        return getActivity() == null ? null : new ActionBarConfig(
                ActionBarConfigFactory.getInstance(getActivity()).getEmptyActionBarItems(),
                -1);
    }

    public EpgOverviewManager getController() {
        return controller;
    }

    public int getEpgType() {
        return epgType;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public int getLastScrollX() {
        return lastScrollX;
    }


    public Reminders getReminders() {
        return reminders;
    }

    /**
     * 1 once the overview has finished loading, else 0.
     */
    public int getVisibilityState() {
        return loadingDone ? 1 : 0;
    }

    public void setLoadingDone(boolean loadingDone) {
        this.loadingDone = loadingDone;
    }

    public boolean hasLoadedReminders() {
        return remindersLoaded;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getView() != null) {
            applyLivePadding(getView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof LiveActivity) {
            epgType = 1;

        } else {
            epgType = 0;
        }

        setContentOffset(0.0F);

    }

    public void setKeepScroll(boolean keepScroll) {
        this.keepScroll = keepScroll;
    }

    @Override
    protected void setupContent() {
        // not used here
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root;
        if (epgType == 1) {
            root = inflater.inflate(R.layout.frg_epg_live_overview, container, false);
        } else {
            root = inflater.inflate(R.layout.frg_epg_default_overview, container, false);
        }

        // The helpers must exist before onViewCreated runs. onDestroy, onPause, onResume and
        // onHiddenChanged use them without null checks, so those callbacks assume the view was
        // created.
        setupViews(inflater, savedInstanceState, root);
        return root;
    }

    protected void setupViews(LayoutInflater inflater, Bundle savedInsatenceState, View root) {
        restoreScrollPosition(savedInsatenceState);
        channelAdapter = new ChannelListView((MegaContentActivity) getActivity(), this, root, R.layout.item_live_channel);
        controller = new EpgOverviewManager(this);
        controller.setInflater(inflater);
        headerBinder = new EpgHeaderBinder(this);

        // A title saved by onSaveInstanceState replaces the one the fragment already holds; it is
        // shown only if non-empty and only if the layout has the title view.
        if (savedInsatenceState != null && savedInsatenceState.containsKey("key of screen title")) {
            title = savedInsatenceState.getString("key of screen title");

        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = ((TextView) root.findViewById(R.id.txt_tv_programm));
            if (titleView != null) {
                titleView.setText(title);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        channelAdapter.onDestroy();
        controller.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        controller.onHiddenChanged(hidden);
    }

    public void updateScrollOffset(int newX, int newY, int oldX, int oldY) {
        controller.onScrolled(newX, newY, oldX, oldY);
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
        refreshEpgData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getActivity() != null && getActivity() instanceof MegaActivity) {
            // An offset of 0 without keepScroll is saved as -1, so a restore treats it as no
            // position; for example 0 becomes -1, while 240 stays 240.
            int posX = controller.getTimelineOffset();
            posX = (posX == 0 && !keepScroll) ? -1 : posX;
            ((MegaActivity) getActivity()).getFragmentStateBundle().putInt("lastScrollViewX", posX);
        }

        // The title goes into the fragment's own state and is read back in setupViews.
        outState.putString("key of screen title", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Padding, channels, header and loading indicator are set up before the overview starts,
        // which happens below or in the reminder callback.
        applyLivePadding(root);

        channelAdapter.populateChannels();
        headerBinder.bindViews(root);
        controller.showLoadingIndicator(root);
        controller.initHeader(root);

        int status = UserManager.getInstance().getStatus();
        // Status 1 loads reminders first, so the overview is initialised only after they answer;
        // any other status initialises it at once with no reminders.
        if (status == 1) {
            loadReminders(root);

        } else {
            controller.initOverview(root);
        }

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // no event bubbling
            }
        });

    }


    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public String getScreenTitle() {
        return TrackingPaths.getChannelPath(getActivity());
    }


    /**
     * Only reports a screen-tracking code for the current EPG type; onResume calls it on every
     * resume.
     */
    public void refreshEpgData() {
        ScreenTracking.trackCode(getActivity(), epgType);
    }

    public void updateReminderIcon(EPGItem.EPGUpdateItem update) {
        if (getView() != null) {
            // Item views are found by a tag made of the channel identifier, an underscore and the
            // item's start time with date. With no root view or no matching item, nothing changes.
            EpgItemView epgItem = (EpgItemView) getView().findViewWithTag(update.channelIdentifier + "_" + update.item.getStartTimeWithDate());
            if (epgItem != null) {
                epgItem.setReminder(update.hasReminder);
            }
        }
    }


    protected void applyLivePadding(View root) {
        // Applies only to the live variant on devices without a hardware menu key. Padding is
        // zeroed first, so each call, including one after a configuration change, starts from no
        // padding.
        if (epgType == 1 && !ViewConfiguration.get(getActivity()).hasPermanentMenuKey()) {
            root.findViewById(R.id.root_epg_overview).setPadding(0, 0, 0, 0);
            DisplayUtils.applySystemPadding(getActivity(), root.findViewById(R.id.root_epg_overview));
        }
    }

    private void loadReminders(final View root) {

        UserManager.getInstance().getRemindersDelegate().getShows((new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                // A usable result stores the reminders. Otherwise an error toast appears only
                // while the user still has status 1 and the fragment is attached, with a
                // no-network note added when the network is down.
                if (CommunicationEvent.isUsable(communicationEvent, Reminders.class)) {
                    reminders = (Reminders) communicationEvent.getResult();

                } else if (UserManager.getInstance().getStatus() == 1 && getActivity() != null) {
                    String message = getActivity().getString(R.string.remember_me_fetch_error);
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        message += " " + getActivity().getString(R.string.no_network);
                    }
                    ToastHelper.showCustomToast(getActivity(),
                            message,
                            R.drawable.exclamation_mark);

                }
                // Also runs after a failed fetch, so the overview still starts and the loaded flag
                // is still set without reminders.
                controller.initOverview(root);
                remindersLoaded = true;
            }
        }));

    }

    private void restoreScrollPosition(Bundle savedState) {
        FragmentActivity activity = getActivity();
        boolean hasStateBundle = savedState != null;
        // The activity bundle is read only for a restored fragment, so a new instance keeps -1
        // even if the bundle still holds an older offset.
        boolean hasScrollState = hasStateBundle && hasStateKey(activity, "lastScrollViewX");
        if (hasStateBundle && hasScrollState) {
            lastScrollX = ((MegaActivity) activity).getFragmentStateBundle().getInt("lastScrollViewX");
        }
    }

}
