/*
 * Composer kind that also receives a position and the parent screen; AdapterFactory passes 0 when
 * it has no position.
 */
package de.renmezo.seventv.screens.composers;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;

public abstract class BaseScreenFactory extends ComposerBase{

    public abstract BaseScreenModelFragment composeAt(ScreenObject screenObject, int pos, Screen parentScreen);
}
