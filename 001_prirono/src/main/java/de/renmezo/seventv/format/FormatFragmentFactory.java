/*
 * Supplies, for each pager position, a RecommendationListFragment built from the given screen
 * object and its pager index; the screen argument is not used.
 */
package de.renmezo.seventv.format;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

public class FormatFragmentFactory extends BaseScreenFactory {
    @Override
    public BaseScreenModelFragment composeAt(ScreenObject dataObject, int indexInPager, Screen screen) {
        return RecommendationListFragment.createInstance(dataObject, indexInPager);
    }
}
