/*
 * Composer kind that builds a fragment from a screen plus its parent screen.
 */
package de.renmezo.seventv.screens.composers;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;

public abstract class ScreenFactoryBase extends ComposerBase{

    public abstract BaseScreenModelFragment composeWith(Screen screenObject, Screen parentScreen);
}
