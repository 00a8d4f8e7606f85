/*
 * Keeps an int position for menu fragments under a single bundle key. It is read from saved state
 * and fragment arguments when the view is created, written back on save, and read again when view
 * state is restored. Subclasses call onCreateView first and then inflate their own view.
 */
package de.renmezo.seventv.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseMenuFragment extends Fragment {
    /**
     * Stays 0 when no bundle carries the key, because Bundle.getInt returns 0 for a missing key.
     */
    protected int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("postion to content");
        }
        // Arguments are read after saved state, so when both exist the argument value wins.
        Bundle input = getArguments();
        if (input != null) {
            position = input.getInt("postion to content");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("postion to content", position);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restorePosition(savedInstanceState);
    }

    public void setVisibility(int visibility) {
        // getView returns null before the view exists and after it is destroyed; in those cases
        // the call does nothing.
        View view = getView();

        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void restorePosition(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("postion to content");
        }
    }
}
