/*
 * Shows a screen's objects in a grid with three columns in landscape and two in portrait, fed by a
 * CitylightsAdapter. newInstance stores the screen and the page index in the fragment's arguments.
 * onViewCreated then sets up the grid from those arguments and the inherited screen.
 */
package de.renmezo.seventv.citylights;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.views.AnimateOnScrollGridView;

public class CitylightsFragment extends BaseScreenFragment {

    private final static String TAG = CitylightsFragment.class.getName();

    public static BaseScreenModelFragment newInstance(Screen screen, int pos) {
        CitylightsFragment f = new CitylightsFragment();
        putScreenArguments(f, screen);
        // Relies on putScreenArguments having already set an arguments Bundle on the fragment.
        f.getArguments().putInt("INDEX_IN_PAGER", pos);
        return f;

    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false lets the container attach the view.
        return inflater.inflate(R.layout.frg_citylight, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureGrid(view);
    }

    private void configureGrid(View view) {
        AnimateOnScrollGridView gridView = (AnimateOnScrollGridView) view.findViewById(R.id.citylights_grid_view);
        // Nothing is set up if the layout has no grid with this id.
        if (gridView != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridView.setNumColumns(3);
            } else {
                gridView.setNumColumns(2);
            }
            // The pager index becomes the grid's tag only when it has none, with -1 if the
            // argument is missing.
            if (gridView.getTag() == null) {
                gridView.setTag(getArguments().getInt("INDEX_IN_PAGER", -1));
            }
            // The adapter reads the screen's object list directly, so it reflects that list's
            // later contents.
            CitylightsAdapter citylightsAdapter = new CitylightsAdapter(getActivity(), screen.getScreenObjects());
            gridView.setAdapter(citylightsAdapter);
        }
    }
}
