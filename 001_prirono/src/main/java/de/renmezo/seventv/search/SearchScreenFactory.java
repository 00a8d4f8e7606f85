package de.renmezo.seventv.search;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenFragment2;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class SearchScreenFactory extends ScreenFactory {

    /**
     * Every screen routed here opens a new SearchFragment built from that screen.
     */
    @Override
    public BaseScreenFragment2 compose(Screen screen) {
        return (SearchFragment) SearchFragment.newInstance(screen);
    }
}
