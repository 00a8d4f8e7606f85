package de.renmezo.seventv.screens;

import de.renmezo.seventv.models.Screen;

/**
 * The user's favourites ("favs"): the objects of the favourites screen in the content layout.
 */
public class FavoritesGridFragment extends ScreenContentFragment {

    /**
     * Arguments are set via putScreenArguments so that readScreenArgument finds the screen.
     */
    public static FavoritesGridFragment newInstance(Screen screen) {
        FavoritesGridFragment fragment = new FavoritesGridFragment();
        putScreenArguments(fragment, screen);
        return fragment;
    }

    /**
     * The screen comes with the fragment, so nothing is loaded when the view is created.
     */
    @Override
    protected boolean isTitleShown() {
        return false;
    }

    @Override
    public String getScreenTitle() {
        // Null until setTitle receives a non-empty title.
        return title;
    }
}
