package de.renmezo.seventv.screens;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a tag to add them under and the name of the screen they show.
 */
public abstract class BaseFragment extends Fragment {

    public String getFragmentTag() {
        // Defaults to the class name, so all instances of one class share a tag.
        return getClass().getName();
    }

    public String getScreenName() {
        // Null means the fragment names no screen unless a subclass overrides this.
        return null;
    }
}
