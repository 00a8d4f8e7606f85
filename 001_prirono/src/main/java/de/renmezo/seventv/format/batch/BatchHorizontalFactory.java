/*
 * Screen factory that turns a screen object into a BatchHorizontalFragment. composeAt delegates to
 * createHorizontalFragment, which hands the fragment the object and its pager index.
 */
package de.renmezo.seventv.format.batch;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

public class BatchHorizontalFactory extends BaseScreenFactory{
    @Override
    public BaseScreenModelFragment composeAt(ScreenObject object, int indexInPager, Screen parentScreen) {
        return createHorizontalFragment(object, indexInPager, parentScreen);
    }

    public BatchHorizontalFragment createHorizontalFragment(ScreenObject object, int indexInPager, Screen parentScreen) {
        // parentScreen is accepted but not forwarded; the horizontal fragment keeps only the
        // object and its pager index.
        return BatchHorizontalFragment.newInstance(object, indexInPager);
    }
}
