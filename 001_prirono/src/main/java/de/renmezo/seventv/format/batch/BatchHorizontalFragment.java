/*
 * Horizontal variant of the vertical batch fragment. It stores only the screen object and pager
 * index in its arguments. It replaces adapter creation so that a BatchAdapter is built directly
 * from the screen's objects, or an empty placeholder is shown when there are none. The inherited
 * bindList calls createAdapter and attaches lazy loading only when a non-null adapter comes back.
 */
package de.renmezo.seventv.format.batch;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.AbsBatchList;
import de.renmezo.seventv.models.ScreenObject;

import java.util.List;

public class BatchHorizontalFragment extends BatchVerticalFragment {

    public static final String TAG = BatchHorizontalFragment.class.getName();

    public
    static BatchHorizontalFragment newInstance(ScreenObject screen, int indexInPager) {
        BatchHorizontalFragment fragment = new BatchHorizontalFragment();
        putScreenArguments(fragment, screen);
        fragment.getArguments().putInt("INDEX_IN_PAGER", indexInPager);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected BaseAdapter createAdapter(View rootView, ListView listView) {
        rootView.findViewById(R.id.frg_loading_view).setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        List<ScreenObject> screenObjects = screen.getScreenObjects();
        BaseAdapter adapter;

        if (screenObjects.isEmpty()) {
            showEmptyPlaceholder(rootView);
            // A null adapter makes bindList skip installing the lazy-load scroll listener.
            adapter = null;
        } else {
            // The screen is cast to AbsBatchList for its fetch URL. The loader created in
            // onCreateView is passed along so the adapter can request further batches; it is null
            // if the activity was gone then.
            adapter = new BatchAdapter(getActivity(), screenObjects, ((AbsBatchList)screen).getFetchUrl(), loader);
            listView.setAdapter(adapter);
        }

        return adapter;
    }
}
