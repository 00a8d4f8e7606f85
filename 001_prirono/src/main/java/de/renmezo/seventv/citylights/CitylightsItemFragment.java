/*
 * Shows a single screen object by inflating the same item layout the grid adapter uses for its
 * tiles.
 */
package de.renmezo.seventv.citylights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.b.BaseScreenFragment;

public class CitylightsItemFragment extends BaseScreenFragment {

    public static final String TAG = CitylightsItemFragment.class.getName();

    public static CitylightsItemFragment newInstance(ScreenObject screenObject, int position) {
        // The position argument is not stored; only the screen object goes into the arguments.
        CitylightsItemFragment itemFragment = new CitylightsItemFragment();
        putScreenArguments(itemFragment, screenObject);
        return itemFragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.frg_citylights_item, container, false);
    }

}
