/*
 * Event object that carries one ActionBarConfig, set at construction and read back through its
 * getter; no setter can replace it afterwards.
 */
package de.renmezo.seventv.events;

import de.renmezo.seventv.screens.actionbar.ActionBarConfig;

public class ActionBarEvent {
    private ActionBarConfig actionBar;

    public ActionBarEvent(ActionBarConfig actionBar) {
        this.actionBar = actionBar;
    }

    public ActionBarConfig getActionBar() {
        return actionBar;
    }
}
