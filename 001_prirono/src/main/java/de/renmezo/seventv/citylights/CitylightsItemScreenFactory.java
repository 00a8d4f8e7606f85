/*
 * Builds a CitylightsItemFragment for one screen object, ignoring the screen parameter.
 */
package de.renmezo.seventv.citylights;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

public class CitylightsItemScreenFactory extends BaseScreenFactory {

    @Override
    public BaseScreenModelFragment composeAt(ScreenObject screenObject, int pos, Screen screen) {
        return CitylightsItemFragment.newInstance(screenObject, pos);
    }
}
