/*
 * Builds a CitylightsFragment from the given object and its position, ignoring the screen
 * parameter.
 */
package de.renmezo.seventv.citylights;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

public class CitylightsScreenFactory extends BaseScreenFactory {

    @Override
    public BaseScreenModelFragment composeAt(ScreenObject screenObject, int pos, Screen screen) {
        return CitylightsFragment.newInstance(screenObject, pos);
    }
}
