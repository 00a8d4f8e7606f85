/*
 * Composes a transition by building a FormatScreen from both the source and the target screen.
 */
package de.renmezo.seventv.format;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

public class FormatTransitionFactory extends ScreenFactoryBase {

    public FormatTransitionFactory() {
        super();
    }

    @Override
    public BaseScreenModelFragment composeWith(Screen fromScreen, Screen toScreen) {

        // The result of newInstance is cast to FormatScreen and returned as a
        // BaseScreenModelFragment.
        FormatScreen screenFragment = (FormatScreen) FormatScreen.newInstance(fromScreen, toScreen);
        return screenFragment;
    }
}
