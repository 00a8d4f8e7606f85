/*
 * Picks the fragment for a content screen: inactive or pending users get the landing fragment, and
 * everyone else gets the user content fragment, both built from the same Screen.
 */
package de.renmezo.seventv.user.content;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.landing.LandingFragment;

public class ContentScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        if (UserManager.getInstance().isInactive() || UserManager.getInstance().isPending()) {
            return LandingFragment.newInstance(screen);
        } else {
            return UserContentFragment.newInstance(screen);
        }
    }
}
