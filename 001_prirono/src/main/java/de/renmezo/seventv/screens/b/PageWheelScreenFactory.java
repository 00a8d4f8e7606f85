package de.renmezo.seventv.screens.b;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

/**
 * Factory for {@linkplain BaseScreenModelFragment base screen fragment}
 * single instances out of {@linkplain Screen}
 */
public class PageWheelScreenFactory extends ScreenFactoryBase {

    /**
     * Each screen becomes a ListScreen, which later reads the parent back through getParentScreen.
     */
    @Override
    public BaseScreenModelFragment composeWith(Screen screen, Screen parent) {
        return ListScreen.newInstance(screen, parent);
    }

}
