package de.renmezo.seventv.screens;

import de.renmezo.seventv.format.FormatPageFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.composers.ScreenFactory;

/**
 * Shows a page screen ("Page", "format_page") as a format page.
 */
public class ScreenFragmentFactory2 extends ScreenFactory {

    @Override
    public BaseScreenFragment2 compose(Screen screen) {
        FormatPageFragment fragment = new FormatPageFragment();
        BaseScreenFragment2.putScreenArguments(fragment, screen);
        return fragment;
    }
}
