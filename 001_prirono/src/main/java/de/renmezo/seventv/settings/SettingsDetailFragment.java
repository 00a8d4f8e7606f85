/*
 * Detail page for one settings position. The position travels in the fragment arguments, and a
 * DetailPresenter fills the inflated frg_settings_sub layout. The measurement switch listener is
 * attached before the presenter sets up the page.
 */
package de.renmezo.seventv.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsDetailFragment extends SettingsSubFragment {

    private int subfragmentType; {
        subfragmentType = -1;
    }

    private SettingsController.SettingsCallbacks parentCallbacks;

    public static SettingsDetailFragment newInstance(int subfragmentType) {
        SettingsDetailFragment fragment = new SettingsDetailFragment();
        Bundle args = new Bundle();
        args.putInt("subfragmentType", subfragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getSubfragmentType() {
        return subfragmentType;
    }

    @Override
    public int getDefaultIndex() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new DetailPresenter(this);

        // Read here rather than in onCreate, so getSubfragmentType returns -1 until this runs.
        subfragmentType = getArguments().getInt("subfragmentType");

        View view = inflateLayout(inflater, container);

        setupAgofSwitch(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getParentFragment() != null){
            // The parent must implement SettingsCallbacks or this cast fails; with no parent the
            // field keeps its previous value.
            parentCallbacks = (SettingsController.SettingsCallbacks) getParentFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        consumeClicks(view);

        // Loading is shown first; the base presenter's onViewReady hides it again once the page is
        // set up.
        presenter.setLoadingVisibility(View.VISIBLE);
        presenter.onViewReady(view, subfragmentType);
    }

    @Override
    public void navigateToScreen() {

    }

}
