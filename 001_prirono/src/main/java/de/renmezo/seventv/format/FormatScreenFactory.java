/*
 * Composes every screen it receives into a grid fragment through FormatGridScreenFragment.create,
 * regardless of the screen's kind.
 */
package de.renmezo.seventv.format;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class FormatScreenFactory extends ScreenFactory {

    public FormatScreenFactory() {
        super();
    }

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        BaseScreenModelFragment screenFragment = FormatGridScreenFragment.create(screen);
        return screenFragment;
    }

}
