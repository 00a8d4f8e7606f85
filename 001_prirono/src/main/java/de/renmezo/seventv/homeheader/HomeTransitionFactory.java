/*
 * Builds a HomeHeaderFragment for a screen transition, passing both the next and the current
 * screen to its newInstance factory.
 */
package de.renmezo.seventv.homeheader;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

public class HomeTransitionFactory extends ScreenFactoryBase {

    @Override
    public BaseScreenModelFragment composeWith(Screen nextScreen, Screen currentScreen) {
        return (HomeHeaderFragment) HomeHeaderFragment.newInstance(nextScreen, currentScreen);
    }
}
