/*
 * Builds the fragment for one home header carousel page. composeAt forwards the carousel screen
 * object, its pager index and the format screen to HomeHeaderItemFragment.createInstance, which
 * stores the index for click tracking.
 */
package de.renmezo.seventv.homeheader;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

public class HomeHeaderScreenFactory extends BaseScreenFactory {

    @Override
    public BaseScreenModelFragment composeAt(ScreenObject carouselScreenObject, int format_index, Screen formatScreen) {
        return createItemScreen(carouselScreenObject, format_index, formatScreen);
    }

    public HomeHeaderItemFragment createItemScreen(ScreenObject carouselScreenObject, int format_index, Screen formatScreen) {
        return HomeHeaderItemFragment.createInstance(carouselScreenObject, format_index, formatScreen);
    }
}
