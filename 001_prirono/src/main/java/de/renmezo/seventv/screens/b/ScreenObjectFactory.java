package de.renmezo.seventv.screens.b;

import de.renmezo.seventv.format.FormatScreenFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenFragment2;
import de.renmezo.seventv.screens.composers.BaseScreenFactory;

/**
 * Factory for {@linkplain BaseScreenFragment2 base screen fragment}
 * single instances out of {@linkplain ScreenObject}
 */
public class ScreenObjectFactory extends BaseScreenFactory {

    /**
     * Every screen object becomes a FormatScreenFragment whatever its type. The index and parent
     * are passed through unchanged.
     */
    @Override
    public BaseScreenFragment2 composeAt(ScreenObject screen, int index, Screen parent) {
        return FormatScreenFragment.newInstance(screen, index, parent);
    }

}
