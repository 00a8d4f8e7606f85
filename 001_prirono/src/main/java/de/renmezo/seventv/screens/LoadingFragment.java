/*
 * A stateless fragment whose view is just the frg_loading layout inflated for the content
 * container, so newInstance only constructs it.
 */
package de.renmezo.seventv.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.myvideo.R;

/**
 * Shows a spinner in the content area while a screen loads.
 */
public class LoadingFragment extends Fragment {

    /**
     * Tag to add the fragment under and to find it again by; it is the class name.
     */
    public static final String TAG = LoadingFragment.class.getName();

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_loading, container, false);
    }
}
