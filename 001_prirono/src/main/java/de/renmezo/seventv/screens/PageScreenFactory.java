package de.renmezo.seventv.screens;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.composers.ScreenFactory;

/**
 * Shows a page screen ("Page", "format_page") as a content screen of its objects, with the teaser
 * header when it has one.
 */
public class PageScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        // Every screen passed in gets a FormatTeaserScreenFragment, whatever its type.
        FormatTeaserScreenFragment fragment = new FormatTeaserScreenFragment();
        BaseScreenModelFragment.putScreenArguments(fragment, screen);
        return fragment;
    }
}
