/*
 * Wraps the activity's LowerActionBar view so callers can add, clear and animate actions without
 * touching the view. The bar is found by id on first use and cached. If the layout has no such
 * view, every wrapper quietly does nothing and the getters return 0. Each controller holds the
 * activity it was created with.
 */
package de.renmezo.seventv.core;

import android.app.Activity;
import android.view.View.OnClickListener;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.views.LowerActionBar;
import de.renmezo.seventv.views.LowerActionBar.ActionBarClickListener;
import de.renmezo.seventv.views.LowerActionBar.ActionBarStateListener;
import de.renmezo.seventv.views.LowerActionBarListView;

/**
 * Helper class for easier access of lower action bar.
 *
 */
public class ActionBarController {

    private Activity activity;

    /**
     * Cached bar view, null until getLowerActionBar finds it. Code in the package and subclasses
     * may read it directly.
     */
    protected LowerActionBar actionBar;

    public ActionBarController(Activity activity) {
        this.activity = activity;
    }

    //
    // Wrapper methods for easier access to lower action bar
    //

    /**
     * Add action to lower action bar.
     */
    public void addAction(int resId, int textId, OnClickListener clickListener, int mainViewId, int index, ActionBarClickListener actionBarClickListener) {
        // The index never reaches addItem, so only the order of calls can affect where an action
        // appears.
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.addItem(resId, textId, clickListener, mainViewId, actionBarClickListener);
        }
    }

    /**
     * The number of actions currently set in the action bar
     */
    public int getActionCount() {
        // Reads the field rather than calling getLowerActionBar, so it returns 0 until another
        // call has looked the bar up. Call clearActions or another wrapper first.
        return actionBar != null ? actionBar.getChildCount() : 0;
    }

    public void addActionDefaultPosition(int resId, int textId, OnClickListener clickListener, int mainViewId, ActionBarClickListener actionBarClickListener) {
        // Position is currently ignored.
        addAction(resId, textId, clickListener, mainViewId, -1, actionBarClickListener);
    }

    public void attachListView(LowerActionBarListView lowerActionBarListView) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.attachListView(lowerActionBarListView);
        }
    }

    public void refreshActions() {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.refreshVisibility();
        }
    }

    //
    // Helper methods
    //

    public Activity getActivity() {
        return activity;
    }

    public LowerActionBar getLowerActionBar() {
        if (actionBar ==  null) {
            // Looks in the activity's current content view. A miss is not cached, so the next call
            // searches again.
            actionBar = (LowerActionBar) activity.findViewById(R.id.lower_action_bar);
        }
        return actionBar;
    }

    //
    // Proxy methods for standard lower action bar methods
    //

    public float getActionBarState() {
        LowerActionBar lowerActionBar = getLowerActionBar();
        // Reports 0 when the activity has no bar.
        return lowerActionBar == null ? 0 : lowerActionBar.getState();
    }

    public void setActionBarState(float newState) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.setState(newState);
        }
    }

    public void animateActionBarState(float newState) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            // Passes a null listener, so no state callback arrives; use
            // animateActionBarStateWithListener to get one.
            lowerActionBar.dragBy(newState, null);
        }
    }

    public void animateActionBarStateWithListener(float newState, ActionBarStateListener listener) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.dragBy(newState, listener);
        }
    }

    public void animateFling(float velocity) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.animateFling(velocity);
        }
    }

    public void hideActionBar() {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.hide();
        }
    }

    public void clearActions() {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.removeItems();
        }
    }

    public void resetActions() {
        // Clears first, so the visibility refresh sees the empty bar.
        clearActions();
        refreshActions();
    }

    public void setVisibility(int visibility) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.setVisibility(visibility);
        }
    }

    public void setListView(LowerActionBarListView lowerActionBarListView) {
        LowerActionBar lowerActionBar = getLowerActionBar();
        if (lowerActionBar != null) {
            lowerActionBar.setListView(lowerActionBarListView);
        }
    }

}
