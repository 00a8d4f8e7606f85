/*
 * Keeps the navigation menu's header logo and channel grid in step with channel state.
 * refreshViews rebinds the home logo through ChannelLogoBinder and notifies the grid adapter of
 * changes. The constructor registers on the default EventBus, and onDestroyView unregisters. While
 * registered, each ChannelPlaceholderEvent refreshes the menu's current view.
 */
package de.renmezo.seventv.menu;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.events.ChannelEvents;

public class SideNavController {

    private Activity activity;
    private NavigationMenu menu;
    private ChannelLogoBinder logoBinder;

    public SideNavController(Activity activity, NavigationMenu menu, View view) {
        this.activity = activity;
        this.logoBinder = new ChannelLogoBinder();
        this.menu = menu;
        EventBus.getDefault().register(this);
    }

    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ChannelEvents.ChannelPlaceholderEvent event) {
        // Uses the menu's current view, which may be null between views; bindLogo then returns
        // early.
        refreshViews(menu.getView());
    }

    public void refreshViews(View view) {
        bindLogo(view);
        refreshGrid(view);
    }

    /**
     * The controller is read from the menu at every bind, so a bind after
     * setNavigationMenuBarController gives the logo listeners that controller.
     */
    private void bindLogo(View view) {
        if (view == null || activity == null) {
            return;
        }

        this.logoBinder.bindHomeLogo(view, activity, menu.getNavigationBarController());
    }

    private void refreshGrid(View view) {
        View menuView = menu.getView();

        if (view == null && menuView == null) {
            return;
        }

        GridView gridView = (GridView) view.findViewById(R.id.grid_channels);

        // Only notifies an adapter that already exists; NavigationMenu.setupChannelGrid creates
        // the adapter.
        if (gridView != null && gridView.getAdapter() != null) {
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }

    }

}
