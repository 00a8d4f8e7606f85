package de.renmezo.seventv.screens;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.format.FormatColumnUtils;
import de.renmezo.seventv.format.FormatHeaderAdapter;
import de.renmezo.seventv.format.FormatItemAdapter;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.format.FormatScreenFragment;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.ScreenObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the grid page of a {@link FormatScreenFragment}: the page's formats in a grid on larger
 * screens and in a sticky-header list on phones (the view the fragment's getContentViewId names).
 */
public class GridPageDelegate {

    private final FormatScreenFragment fragment;

    public GridPageDelegate(FormatScreenFragment fragment) {
        this.fragment = fragment;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_grid_page, container, false);
    }

    /**
     * Binds the page's formats; a page without formats shows the empty placeholder instead. A
     * click opens the format through FormatNavigator.
     */
    public void refreshView(View view) {
        final FragmentActivity activity = fragment.getActivity();
        if (view == null || activity == null) {
            return;
        }
        List<FormatItem> items = new ArrayList<FormatItem>();
        if (fragment.getScreen() != null && fragment.getScreen().getScreenObjects() != null) {
            for (ScreenObject object : fragment.getScreen().getScreenObjects()) {
                if (object instanceof FormatItem) {
                    items.add((FormatItem) object);
                }
            }
        }
        View list = view.findViewById(fragment.getContentViewId());
        view.findViewById(R.id.placeholder_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);

        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FormatNavigator.handleClick((MegaActivity) activity, (ScreenObject) parent.getItemAtPosition(position));
            }
        };
        if (list instanceof GridView) {
            GridView grid = (GridView) list;
            grid.setNumColumns(FormatColumnUtils.getColumnCount(activity));
            grid.setAdapter(new FormatItemAdapter(activity, items, 0, fragment.getScreen()));
            grid.setOnItemClickListener(clickListener);
        } else {
            StickyListHeadersListView sticky = (StickyListHeadersListView) list;
            sticky.setAdapter(new FormatHeaderAdapter(activity, items, 0, fragment.getScreen()));
            sticky.setOnItemClickListener(clickListener);
        }
        fragment.attachScrollListener(list);
    }

    public void onEvent(LifecycleEvents.PauseEvent event) {
        refreshView(fragment.getView());
    }

    public void onEvent(PositionEvents.PositionChangeEvent event) {
        refreshView(fragment.getView());
    }

    public void onEvent(ContextEvents.ContextEvent event) {
        refreshView(fragment.getView());
    }
}
