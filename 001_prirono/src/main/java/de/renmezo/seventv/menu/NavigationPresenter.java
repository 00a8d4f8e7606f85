/*
 * Connects the navigation menu to the default EventBus: channel switches are forwarded to
 * NavigationMenu, app events re-post the selected menu item of the current channel, and context
 * clears refresh the menu adapter.
 */
package de.renmezo.seventv.menu;

import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.events.AppEvents;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.models.MenuItem;
import de.greenrobot.event.EventBus;

import java.util.List;

public class NavigationPresenter {

    private NavigationMenu menu;

    public NavigationPresenter(NavigationMenu menu) {
        this.menu = menu;
    }

    public void onDestroyView() {

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ChannelEvents.ChannelSwitchEvent event) {
        menu.onChannelSwitchDone(event);

        menu.onChannelSwitch(event);
    }

    public void onEvent(AppEvents event) {

        // Finds the current channel's menu and posts its first selected item, so MenuItem
        // subscribers see the current selection again.
        List<MenuItem> selectedMenuItems = menu.getMenuBar().getMenuById(ChannelManager.getInstance(menu.getActivity()).getCurrentChannelId()).getMenuItems();

        // re-post the currently selected menu item of the current channel
        for (MenuItem menuItem : selectedMenuItems) {
            if (menuItem.isSelected()) {
                EventBus.getDefault().post(menuItem);
                break;
            }
        }
    }

    public void onEvent(ContextEvents.ContextClearEvent event) {
        menu.refreshAdapter();
    }

    /**
     * Registers this presenter with the default bus; onDestroyView removes it again.
     */
    public void unregisterFromBus() {
        EventBus.getDefault().register(this);
    }
}
