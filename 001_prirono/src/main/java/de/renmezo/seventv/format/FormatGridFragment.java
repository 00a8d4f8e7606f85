/*
 * Shows a screen's objects either as a list or as a grid inside the search grid page layout.
 * onCreateView inflates the layout and records whether the device counts as a phone. onViewCreated
 * reads that flag to pick the view, so it relies on onCreateView having run first. It then fills
 * the chosen view with a BatchAdapter over the screen's objects.
 */
package de.renmezo.seventv.format;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.format.batch.BatchAdapter;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ViewIdGenerator;

public class FormatGridFragment extends BaseScreenFragment {

    public static final String TAG = FormatListFragment.class.getName();
    /**
     * Set in onCreateView and read in onViewCreated; true selects the list view instead of the
     * grid.
     */
    private boolean listLayout;

    public static FormatGridFragment newInstance(Screen screen, Screen parent) {
        FormatGridFragment fragment = new FormatGridFragment();
        putScreens(fragment, screen, parent);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.frg_search_grid_page, container, false);
        view.setId(ViewIdGenerator.generateViewId());
        // Decided here, before onViewCreated runs, so the view choice below sees the current
        // device type.
        listLayout = DisplayUtils.getInstance(getActivity()).isPhoneIdent();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BatchAdapter adapter;
        AbsListView gridView ;
        // Phone layouts use the view with id list, while other layouts use the grid page view with
        // an orientation-dependent column count.
        if(listLayout) {
            gridView = (AbsListView) view.findViewById(R.id.list);
        } else {
            gridView = (AbsListView) view.findViewById(R.id.grid_page_view);
            // Without an attached activity the resources can't be read, so the grid keeps the
            // column count from its layout.
            if(getActivity() != null) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((GridView)gridView).setNumColumns(getActivity().getResources().getInteger(R.integer.num_colums_search_grid_landscape));
                } else {
                    ((GridView)gridView).setNumColumns(getActivity().getResources().getInteger(R.integer.num_colums_search_grid_portrait));
                }
            }
        }
        // A missing view is only logged, and the page then stays without an adapter.
        if(gridView == null) {
            DebugingUtils.e(this.getClass().getSimpleName(), "No ListView or GridView found");
        } else {
            // The adapter's backing data is the screen's objects, in their given order.
            adapter = new BatchAdapter(getActivity(), screen.getScreenObjects(), "", null);
            gridView.setAdapter(adapter);
        }
    }
}
