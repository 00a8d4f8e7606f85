/*
 * Turns a Screen model into its displayed fragment: compose, the ScreenFactory hook, delegates to
 * createContentScreen, which builds a ScreenHolder carrying that screen.
 */
package de.renmezo.seventv.contentscreens;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class ContentScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        return createContentScreen(screen);
    }

    public ScreenHolder createContentScreen(Screen screen) {
        return (ScreenHolder)ScreenHolder.newInstance(screen);
    }
}
