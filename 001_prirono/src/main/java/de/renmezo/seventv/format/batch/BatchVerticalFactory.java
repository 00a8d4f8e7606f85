/*
 * Screen factory that composes a BatchVerticalFragment for a screen object. composeAt delegates to
 * createVerticalFragment, which forwards the object, its pager index and the parent screen to the
 * fragment's newInstance.
 */
package de.renmezo.seventv.format.batch;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

public class BatchVerticalFactory extends BaseScreenFactory {
    @Override
    public BaseScreenModelFragment composeAt(ScreenObject object, int indexInPager, Screen parentScreen) {
        return createVerticalFragment(object, indexInPager, parentScreen);
    }

    public BatchVerticalFragment createVerticalFragment(ScreenObject object, int indexInPager, Screen parentScreen) {
        return BatchVerticalFragment.newInstance(object, indexInPager, parentScreen);
    }
}
