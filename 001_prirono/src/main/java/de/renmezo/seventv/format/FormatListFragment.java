/*
 * Shows a screen's formats, or a favorites page's fetched items, in an animated single-column
 * list, replacing the parent's sticky-header list for phone layouts. The parent's setupContentView
 * calls setupScrollStateList, which tags the list with the pager index and builds the adapter from
 * either the cached favorites result or the screen's format items. When there is nothing to show,
 * a placeholder is shown instead. Taps go to the parent's openScreenObject, so only format items
 * open anything.
 */
package de.renmezo.seventv.format;

import android.view.View;
import android.widget.AdapterView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.GridPageFavs;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.views.AnimateOnScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing a list of formats.
 */
public class FormatListFragment extends FormatPageFragment {
    public static final String TAG = FormatListFragment.class.getName();

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void setupScrollStateList(final View view) {
        if (view != null && getActivity() != null) {
            final AnimateOnScrollListView listView = (AnimateOnScrollListView) view.findViewById(R.id.scrollstate_list);
            // The tag holds the pager index from the arguments, or -1 when the key is absent;
            // getArguments must not be null here.
            listView.setTag(getArguments().getInt("INDEX_IN_PAGER", -1));
            setupAnimatedAdapter(view, listView);

            // The listener is registered even when setupAnimatedAdapter returned early, so an
            // empty list still has a click handler.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ScreenObject object = (ScreenObject) parent.getItemAtPosition(position);

                    openScreenObject(object);
                }
            });
        }
    }

    /**
     * Picks the item source by page type: a favorites page uses the cached formatItems with
     * adapter mode 1, and any other page uses collectFormatItems with mode 0. Missing or empty
     * items show the matching placeholder and leave the list without a new adapter.
     */
    private void setupAnimatedAdapter(final View view, final AnimateOnScrollListView listView) {
        final FormatItemAdapter adapter;
        if (screen instanceof GridPageFavs) {
            if (formatItems == null || formatItems.getFormatItems() == null || formatItems.getFormatItems().isEmpty()) {
                showFavsPlaceholder(getView());
                return;
            } else {
                final ArrayList<FormatItem> items = new ArrayList<FormatItem>();
                // The items are copied into a fresh list, so the adapter never holds the list
                // object returned by getFormatItems.
                items.addAll(formatItems.getFormatItems());
                adapter = new FormatItemAdapter(getActivity(), items, 1, getScreen());
            }
        } else {
            final List<FormatItem> formats = collectFormatItems();
            if (formats.isEmpty()) {
                showNoFormatsPlaceholder(view);
                return;
            } else {
                final List<FormatItem> items = new ArrayList<FormatItem>();
                items.addAll(formats);
                adapter = new FormatItemAdapter(getActivity(), items, 0, getScreen());
            }
        }

        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);
    }
}
