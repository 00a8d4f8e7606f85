/*
 * Base for screen fragments whose screen and parent screen travel in the fragment arguments:
 * putScreens stores both parcelables under fixed keys, and readScreenArgument runs the
 * superclass's reading first and then takes the parent back out. It gives neutral defaults that
 * subclasses override as needed: no action bar config, an empty title, no content setup, no screen
 * objects created, and the shared ScreenLoader singleton. PageChangeEvent carries a page position
 * over the event bus.
 */
package de.renmezo.seventv.screens.b;

import android.os.Bundle;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenLoader;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;

public abstract class BaseScreenFragment extends BaseScreenModelFragment {

    private Screen parentScreen;

    protected static void putScreens(BaseScreenModelFragment fragment, Screen screen, Screen parent) {
        Bundle args = new Bundle();
        args.putParcelable("Screen-Key", screen);
        args.putParcelable("ParentScreen-Key", parent);
        fragment.setArguments(args);
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        return null;
    }

    @Override
    protected void setupContent() {

    }

    @Override
    protected ScreenLoader getScreenLoader() {
        return ScreenLoader.getInstance();
    }

    @Override
    protected boolean shouldCreateScreenObjects() {
        return false;
    }

    @Override
    protected void readScreenArgument() {
        super.readScreenArgument();
        // The key must match the one putScreens writes, and the arguments must have been set
        // before this runs.
        parentScreen = getArguments().getParcelable("ParentScreen-Key");
    }

    @Override
    public String getScreenTitle() {
        return "";
    }

    public Screen getParentScreen() {
        return parentScreen;
    }

    public static class PageChangeEvent {

        public int position;

        public PageChangeEvent(int position) {
            this.position = position;
        }

    }

}
