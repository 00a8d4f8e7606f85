package de.renmezo.seventv.screens.composers;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenFragment2;

public abstract class ScreenFactory extends ComposerBase{
    /**
     * Composer that needs only the screen itself; AdapterFactory hands on its result, null
     * included.
     */
    public abstract BaseScreenFragment2 compose(Screen screen);
}
