/*
 * Composes the home screen as a HomeFragment built from the screen data. The cast in
 * createHomeFragment holds because newInstance always creates a HomeFragment.
 */
package de.renmezo.seventv.homeheader;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class HomeScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen data) {
        return createHomeFragment(data);
    }

    public HomeFragment createHomeFragment(Screen data) {
        return (HomeFragment) HomeFragment.newInstance(data);
    }
}
