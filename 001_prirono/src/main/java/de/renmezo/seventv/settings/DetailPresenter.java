package de.renmezo.seventv.settings;

/**
 * The presenter of a settings detail page; all of its behaviour comes from SubFragmentPresenter.
 */
public class DetailPresenter extends SubFragmentPresenter {

    public DetailPresenter(SettingsDetailFragment fragment) {
        // Hands the fragment to SubFragmentPresenter, which holds all behaviour.
        super(fragment);
    }
}
