package de.renmezo.seventv.screens.b;

import de.renmezo.seventv.format.FormatGridFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

/**
 * Factory for {@linkplain BaseScreenModelFragment base screen fragment}
 * single instances out of {@linkplain Screen}
 */
public class FormatScreenFactory extends ScreenFactoryBase {

    /**
     * Every screen, whatever its type, is shown as a format grid together with its parent.
     */
    @Override
    public BaseScreenModelFragment composeWith(Screen screen, Screen parent) {
        return FormatGridFragment.newInstance(screen, parent);
    }

}
