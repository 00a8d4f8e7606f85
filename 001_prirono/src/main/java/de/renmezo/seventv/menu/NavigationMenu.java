/*
 * Fragment for side navigation: a list of menu items for the current channel, a grid of channels
 * to switch to, and a header with logo and switch buttons. The MenuBar comes from setMenuBar or
 * saved state, and the bar controller comes from setNavigationMenuBarController. refreshAll builds
 * the list and grid only once the view, the bar and the controller all exist, and whichever of
 * them arrives last triggers it. Selection is stored as flags on the MenuItem objects; bus events
 * update those flags, and clicks post the chosen item. The channelSwitching flag blocks list and
 * grid clicks while a switch is being applied.
 */
package de.renmezo.seventv.menu;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.ads.AdSponsorController;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.HistoryStack;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.tracking.LegacyTrackingHelper;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.SubMenuItem;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenu extends BaseMenuFragment {
    /**
     * Set from outside. Until it is set, onCreateView and setMenuBar skip refreshAll; setting it
     * triggers refreshChannelViews.
     */
    private NavigationMenuBarController navigationBarController;

    /**
     * Created in onCreateView and cleared in onDestroyView, so it exists only while a view does.
     */
    private SideNavController sideNavController;
    private NavigationPresenter presenter;
    private Bundle savedState;
    /**
     * Once set, setMenuBar ignores any later bar. It survives recreation through
     * onSaveInstanceState and restoreMenuBar under MenuBar.KEY.
     */
    private MenuBar menuBar;

    /**
     * True while onChannelSwitch rebuilds the list and, for HD switches, until the posted
     * Highlights item has been sent. The list and grid click listeners ignore taps while it is
     * set.
     */
    protected boolean channelSwitching;
    private boolean loaded = false;

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public boolean isChannelSwitching() {
        return channelSwitching;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance; onDestroy releases it and drops the reference.
        presenter = new NavigationPresenter(this);
        presenter.unregisterFromBus();

        this.savedState = savedInstanceState;
        restoreMenuBar(savedInstanceState);
        // Registered for the span from create to destroy, so both onEvent methods also run while
        // no view exists; each of them checks getView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called only for the position handling in the base class; its return value is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated against the container without attaching it, so the returned
        // view is the inflated root.
        View view = inflater.inflate(R.layout.frg_menu, container, false);
        // Each view gets a new SideNavController, which stays registered on the bus until
        // onDestroyView.
        sideNavController = new SideNavController(getActivity(), this, view);

        if (menuBar != null) {
            // Favorites are reloaded on each view creation, before the list is built from the bar.
            menuBar.loadFavorites(getActivity());

            if (navigationBarController != null) {
                refreshAll(view);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.onDestroyView();
        presenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sideNavController.onDestroyView();
        sideNavController = null;
    }

    public void onEvent(final PositionEvents.PositionChangeEvent event) {

        // Redraws the list on every position change. At position 1 it also calls get(null) on the
        // favorites delegate.
        notifyAdapterChanged();

        if (event.getPosition() == 1) {
            UserManager.getInstance().getFavoritesDelegate().get(null);
        }
    }

    public void onEvent(HistoryStack.Stackable stackable) {
        // Only MenuItem entries from the history stack change the list selection; any other
        // stackable is ignored.
        if (stackable == null || !(stackable instanceof MenuItem)) {
            return;
        }

        View view = getView();
        if (view != null) {
            ListView listView = (ListView) view.findViewById(R.id.list);
            if (listView != null) {
                MenuItemAdapter adapter = (MenuItemAdapter) listView.getAdapter();

                if (adapter != null) {
                    MenuItem selectedItem = (MenuItem) stackable;

                    List<MenuItem> list = adapter.getItems();

                    for (MenuItem menuItem : list) {
                        // Entries are matched by screen link rather than by identity, so an equal
                        // item from elsewhere still selects its entry. Several entries with the
                        // same link all end up selected.
                        if (menuItem.getScreenLink().equals(selectedItem.getScreenLink())) {
                            menuItem.setSelected(true);
                        } else {
                            menuItem.setSelected(false);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that restoreMenuBar in onCreate can bring the bar back after recreation.
        outState.putParcelable(MenuBar.KEY, this.menuBar);

        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.list);
            outState.putParcelable("listStateKey", listView.onSaveInstanceState());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // hide hamburger button for phone variant
            View hamburgerButton = view.findViewById(R.id.btn_hamburger);
            View hamburgerSeparator = view.findViewById(R.id.seperator_hamburger);
            // Phones hide the hamburger button and its separator; other devices show the button
            // and wire it to toggle the bar.
            if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
                hamburgerButton.setVisibility(View.GONE);
                hamburgerSeparator.setVisibility(View.GONE);
            } else {
                hamburgerButton.setVisibility(View.VISIBLE);
                hamburgerSeparator.setVisibility(View.VISIBLE);

                // keep the button clear of the navigation bar in live view
                if (getActivity() instanceof LiveActivity) {
                    // The cast requires the button's parent in frg_menu to be a RelativeLayout.
                    // The bottom margin equals the system navigation bar height.
                    RelativeLayout.LayoutParams hamburgerLayout = (RelativeLayout.LayoutParams) hamburgerButton.getLayoutParams();
                    hamburgerLayout.bottomMargin = DisplayUtils.getNavigationBarSize(getActivity());
                    hamburgerButton.setLayoutParams(hamburgerLayout);
                    hamburgerButton.invalidate();
                }

                hamburgerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigationBarController.toggle(true);
                    }
                });
            }

            // Switch buttons are wired on every device type, phone or not.
            setupSwitchButtons(view);
        }
    }

    /**
     * Only notifies an adapter that already exists and never creates one, so before setupMenuList
     * has run it does nothing.
     */
    public void refreshAdapter() {
        View view = getView();
        if (view != null) {
            ListView listView = (ListView) view.findViewById(R.id.list);
            MenuItemAdapter adapter = (MenuItemAdapter) listView.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setMenuBar(MenuBar menuBar, MenuItem desiredItem) {
        // Only the first bar is accepted; after that, every call returns without effect.
        if (getActivity() == null || menuBar == null || this.menuBar != null) {
            return;
        }

        // Selection flags are set on the current channel's MenuItem objects before the bar is
        // stored. Highlights is the default; when desiredItem is given, entries with its title are
        // selected instead.
        List<MenuItem> current = menuBar.getMenuById(ChannelManager.getInstance(getActivity()).getCurrentChannelId()).getMenuItems();

        if (desiredItem == null) { // first apear
            selectHighlightsDefault(current);
        } else {
            selectMatchingItems(current, desiredItem);
        }

        this.menuBar = menuBar;

        View view = getView();
        if (view == null) {
            // Without a view, the bar waits until onCreateView builds the list from it.
            return;
        }

        if (navigationBarController != null) {
            refreshAll(view);
        }

    }

    protected MenuItemAdapter getMenuAdapter() {
        View view = getView();
        return (view == null) ? null : (MenuItemAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter();
    }

    protected void openChannelSwitch() {
        // A boolean resource can disable channel switching entirely. Page tracking is sent only
        // when the host is a MegaActivity.
        if (getActivity().getResources().getBoolean(R.bool.channel_switch_disabled)) {
            return;
        }

        if (getActivity() instanceof MegaActivity) {
            MegaActivity megaActivity = (MegaActivity) getActivity();
            LegacyTrackingHelper.trackPage(getActivity(), megaActivity.getCurrentTitle(), navigationBarController.hasSmartWatch());
        }
        navigationBarController.expandChannelSwitch(true, true);
    }

    protected void notifyAdapterChanged() {
        View view = getView();
        // Each missing piece (view, list or adapter) makes the call return silently.
        if (view == null) {
            return;
        }

        ListView listView = (ListView) view.findViewById(R.id.list);
        if (listView == null) {
            return;
        }

        MenuItemAdapter adapter = (MenuItemAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    protected void attachAdapter(final MenuItemAdapter menuAdapter, ListView listView) {
        listView.setAdapter(menuAdapter);
        // Notified right after attaching so the list draws the items it was created with.
        menuAdapter.notifyDataSetChanged();
    }

    protected void attachItemClickListener(final MenuItemAdapter menuAdapter, ListView listView) {
        // The listener keeps the adapter passed here. setupMenuList later clears and refills that
        // same adapter, so the reference stays current.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!channelSwitching) {
                    onMenuItemClick(menuAdapter, position);
                }
            }
        });
    }

    protected void onChannelSwitch(ChannelEvents.ChannelSwitchEvent event) {
        // Example: an HD switch leaves channelSwitching true until the posted Highlights runnable
        // runs on a later main-loop pass. A non-HD switch clears it right after the list is
        // rebuilt.
        channelSwitching = true;
        setupMenuList(getView());
        if (event.isHd()) {
            selectHighlightAfterSwitch(new ChannelSwitchCallback() {
                @Override
                public void onSwitchFinished() {
                    channelSwitching = false;
                }
            });
        } else {
            channelSwitching = false;
        }
    }

    protected void onChannelSwitchDone(ChannelEvents.ChannelSwitchEvent event) {
        // Rebinds the header logo and notifies the grid for the new channel once a view exists.
        if (getView() != null) {
            sideNavController.refreshViews(getView());
        }
    }

    private void setupMenuList(View view) {
        if (view == null) {
            return;
        }

        final ListView listView = (ListView) view.findViewById(R.id.list);
        MenuItemAdapter menuAdapter = (MenuItemAdapter) listView.getAdapter();

        // The items come from the bar for the current channel, so after a switch the list shows
        // the new channel's menu.
        List<MenuItem> items = menuBar.getCurrentMenuItems(getActivity());

        // The first call creates the adapter on its own ArrayList copy of the items and attaches
        // the click listener once. Later calls swap the contents of that same adapter.
        if (menuAdapter == null) {
            List<MenuItem> list = new ArrayList<>();
            list.addAll(items);
            menuAdapter = new MenuItemAdapter(getActivity(), this, list);
            attachAdapter(menuAdapter, listView);
            attachItemClickListener(menuAdapter, listView);
        } else {
            menuAdapter.clear();
            menuAdapter.addAll(items);
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void setupChannelGrid(View view) {
        if (getActivity() == null) {
            return;
        }

        GridView gridView = (GridView) view.findViewById(R.id.grid_channels);
        // Each call installs a fresh ChannelGridAdapter over the bar's channels that have menu
        // items.
        gridView.setAdapter(new ChannelGridAdapter(getActivity(), menuBar.getMenuChannelsWithItems()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isChannelSwitching()) {
                    ChannelGridAdapter adapter = (ChannelGridAdapter) adapterView.getAdapter();
                    MenuChannel channel = adapter.getChannelAt(position);
                    // Collapses the bar, then posts a ChannelState for the tapped channel; the
                    // switch itself is left to the bus subscribers.
                    navigationBarController.collapse(true, true, false);
                    EventBus.getDefault().post(new ChannelEvents.ChannelState(channel.getIdAsInt(), true, true));
                }
            }
        });
        ImageView sponsorImg = (ImageView) view.findViewById(R.id.img_sponsor);
        // Fills the sponsor image inside the channel switch area of the side navigation.
        AdSponsorController.showSponsorLink(getActivity(), sponsorImg, "SideNav_Channelswitch");
    }

    private void refreshAll(View view) {
        // Order: the list first, then the grid, then the side navigation refresh, which rebinds
        // the logo and notifies the new grid adapter.
        setupMenuList(view);
        setupChannelGrid(view);
        this.sideNavController.refreshViews(view);
    }

    private void restoreMenuBar(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(MenuBar.KEY)) {
            this.menuBar = savedInstanceState.getParcelable(MenuBar.KEY);
        }
    }

    private void onMenuItemClick(MenuItemAdapter menuAdapter, int position) {
        // Every click is tracked and collapses the bar. Only items of view type 1 go further:
        // submenus open through FormatNavigator, and any other item becomes the single selection
        // and is posted on the bus.
        MenuItem menuItem = menuAdapter.getItemAt(position);

        trackMenuItem(menuItem);

        navigationBarController.collapse(true, false, false);

        if (menuItem.getViewType() == 1) {
            if (menuItem instanceof SubMenuItem) {
                FormatNavigator.openSubMenu((MegaActivity) getActivity(), (SubMenuItem) menuItem);
            } else {
                for (MenuItem item : menuAdapter.getItems()) {
                    item.setSelected(false);
                }

                menuItem.setSelected(true);
                menuAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(menuItem);
            }
        }
    }

    private void trackMenuItem(MenuItem menuItem) {
        boolean isSubMenu = menuItem instanceof SubMenuItem;
        boolean hasSmartWatch = navigationBarController.hasSmartWatch();

        // Passes the current title of the host MegaActivity together with the submenu and smart
        // watch flags.
        LegacyTrackingHelper.trackMenuItem(getActivity(), menuItem, ((MegaActivity) getActivity()).getCurrentTitle(), isSubMenu, hasSmartWatch);
    }

    private void setupSwitchButtons(View view) {
        View channelButtonGroup = view.findViewById(R.id.group_channel_switch_drop_down);
        // ChannelLogoBinder.bindHomeLogo sets its own listener on this same icon, replacing this
        // one whenever refreshViews runs afterwards.
        View channelSwitchButton = view.findViewById(R.id.img_current_channel_icon);

        channelSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelSwitch();
            }
        });

        channelButtonGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelSwitch();
            }
        });
    }

    /**
     * Selects the "Highlights" entry after a switch and posts it on the next main-loop pass, so
     * the list update finishes first; without an adapter or such an entry the callback runs at
     * once, so channelSwitching clears.
     */
    private void selectHighlightAfterSwitch(final ChannelSwitchCallback callback) {
        MenuItemAdapter adapter = getMenuAdapter();
        if (adapter == null) {
            if (callback != null) {
                callback.onSwitchFinished();
            }
            return;
        }

        // the last "Highlights" entry is the one that gets posted
        MenuItem highlight = null;
        List<MenuItem> items = adapter.getItems();
        for (MenuItem item : items) {
            boolean isHighlight = "Highlights".equals(item.getTitle());
            if (isHighlight) {
                highlight = item;
                highlight.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

        if (highlight != null) {
            final MenuItem highlightItem = highlight;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(highlightItem);
                    if (callback != null) {
                        callback.onSwitchFinished();
                    }
                }
            }, 0);
        } else if (callback != null) {
            callback.onSwitchFinished();
        }
        // The bar collapses at once, before the posted item is sent.
        navigationBarController.collapse(true, true, false);
    }

    /**
     * Marks every Highlights entry and falls back to the first entry when there is none. An empty
     * list selects nothing, and flags on other entries are left untouched.
     */
    private void selectHighlightsDefault(List<MenuItem> current) {
        boolean isSelected = false;

        for (MenuItem item : current) {
            boolean isHighlight = "Highlights".equals(item.getTitle());
            if (isHighlight) {
                item.setSelected(true);
                isSelected = true;
            }
        }

        if (!isSelected && current.size() > 0) {
            current.get(0).setSelected(true);
        }
    }

    /**
     * Marks every entry whose title equals desiredItem's title; other entries keep their current
     * flags.
     */
    private void selectMatchingItems(List<MenuItem> current, MenuItem desiredItem) {
        if (current == null || desiredItem == null) {
            return;
        }

        for (MenuItem item : current) {
            boolean isMatch = desiredItem.getTitle().equals(item.getTitle());
            if (isMatch) {
                item.setSelected(true);
            }
        }
    }

    public void setNavigationMenuBarController(NavigationMenuBarController navigationBarController) {
        this.navigationBarController = navigationBarController;
        // refreshAll waits on the controller, so setting it triggers the refresh.
        this.refreshChannelViews();

    }

    public void refreshChannelViews() {
        if (getActivity() == null) {
            return;
        }

        // Posted to the UI thread so this method can be called from any thread. View and bar are
        // checked when the runnable runs, not when it is posted.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view != null && menuBar != null) {
                    refreshAll(view);
                }
            }
        });
    }

    public NavigationMenuBarController getNavigationBarController() {
        return navigationBarController;
    }

    /**
     * Lets selectHighlightAfterSwitch report when a switch has finished, which clears
     * channelSwitching.
     */
    public interface ChannelSwitchCallback {
        public void onSwitchFinished();
    }


}
