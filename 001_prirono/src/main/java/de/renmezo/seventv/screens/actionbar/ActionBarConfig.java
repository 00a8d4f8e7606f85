/*
 * Carries the list of action-bar items, plus a selected index, to ActionBarFragment, which swaps
 * its bar's buttons for these items.
 */
package de.renmezo.seventv.screens.actionbar;

import de.renmezo.seventv.views.MegaActionBar;

import java.util.ArrayList;
import java.util.List;

public class ActionBarConfig {

    private List<MegaActionBar.ActionItem> items = new ArrayList<>();
    private int selectedIndex = -1;

    /**
     * items may be null, and ActionBarFragment then leaves its bar as it was.
     */
    public ActionBarConfig(List<MegaActionBar.ActionItem> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public List<MegaActionBar.ActionItem> getItems() {
        return items;
    }

}
