/*
 * Creates the search screen by building a SearchFragment from the given screen.
 */
package de.renmezo.seventv.search;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class SearchScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        return (SearchFragment) SearchFragment.newInstance(screen);
    }
}
