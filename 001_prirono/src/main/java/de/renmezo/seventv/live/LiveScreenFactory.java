/*
 * Builds the live screen fragment for a screen and its parent screen through LiveScreen's factory
 * method.
 */
package de.renmezo.seventv.live;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

public class LiveScreenFactory extends ScreenFactoryBase {
    @Override
    public BaseScreenModelFragment composeWith(Screen screen, Screen parentScreen) {
        return (LiveScreen) LiveScreen.createLiveScreen(screen, parentScreen);
    }
}
