package de.renmezo.seventv.format;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenFragment2;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class FormatScreenFactory extends ScreenFactory {

    public FormatScreenFactory() {
        super();
    }

    /**
     * Every screen becomes a new format grid fragment that carries that screen as its arguments.
     */
    @Override
    public BaseScreenFragment2 compose(Screen screen) {
        BaseScreenFragment2 screenFragment = FormatGridScreenFragment.create(screen);
        return screenFragment;
    }

}
