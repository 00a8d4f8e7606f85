/*
 * Chooses the fragment for a screen from the user's state: inactive or pending users get a
 * LandingFragment, and every other user gets a FavoritesGridFragment built from the same screen.
 */
package de.renmezo.seventv.screens;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.composers.ScreenFactory;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.landing.LandingFragment;

public class ScreenFragmentFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        BaseScreenModelFragment fragment;
        if (UserManager.getInstance().isInactive() || UserManager.getInstance().isPending()) {
            fragment = LandingFragment.newInstance(screen);
        } else {
            fragment = FavoritesGridFragment.newInstance(screen);
        }

        return fragment;
    }
}
