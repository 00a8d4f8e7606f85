package de.renmezo.seventv.screens.b;

import de.renmezo.seventv.format.FormatListFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

/**
 * Factory for {@linkplain BaseScreenModelFragment base screen fragment}
 * single instances out of {@linkplain ScreenObject}
 */
public class ScreenObjectFactory extends BaseScreenFactory {

    /**
     * Every screen object becomes a FormatListFragment whatever its type: a list of its formats on
     * phones, FormatPageFragment's grid on larger screens. The index and parent are passed through
     * unchanged.
     */
    @Override
    public BaseScreenModelFragment composeAt(ScreenObject screen, int index, Screen parent) {
        FormatListFragment fragment = new FormatListFragment();
        BaseScreenFragment.putScreens(fragment, screen, parent);
        fragment.getArguments().putInt("INDEX_IN_PAGER", index);
        return fragment;
    }

}
