/*
 * Composer kind that builds a fragment from a screen model alone.
 */
package de.renmezo.seventv.screens.composers;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;

public abstract class ScreenFactory extends ComposerBase{
    public abstract BaseScreenModelFragment compose(Screen screen);
}
