/*
 * Shows a screen's objects as a list that loads more items as the user scrolls. onCreateView
 * creates the ItemListener loader and inflates the list layout only while the activity is alive
 * and not finishing. onViewCreated then calls bindList when the screen and its object list exist.
 * bindList tags the list with its pager index and asks createAdapter for an adapter. It routes
 * list clicks through FormatNavigator and, when an adapter exists, forwards scroll events to a
 * LazyLoadScrollListener. createAdapter is overridden by the horizontal subclass; a null adapter
 * there means the empty placeholder was shown instead.
 */
package de.renmezo.seventv.format.batch;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.AbsBatchList;
import de.renmezo.seventv.models.BatchVerticalItemList;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.LowerActionBarListView;

import java.util.List;

public class BatchVerticalFragment extends BaseScreenFragment {

    public static final String TAG = BatchVerticalFragment.class.getName();
    protected static final String DEFAULT_TAG = null;

    /**
     * Loader handed to every adapter created here; it is set in onCreateView and stays null when
     * the activity was missing or finishing.
     */
    protected ItemListener loader;

    public
    static BatchVerticalFragment newInstance(ScreenObject screen, int indexInPager, Screen parentScreen) {

        BatchVerticalFragment fragment = new BatchVerticalFragment();

        putScreens(fragment, screen, parentScreen);

        // bindList reads this index back and stores it as the list view's tag, defaulting to -1
        // when absent.
        fragment.getArguments().putInt("INDEX_IN_PAGER", indexInPager);

        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of this call is dropped; only the fallback branch uses the superclass view,
        // calling it a second time.
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView;

        // the activity might be null.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The loader is created before the layout is inflated, so createAdapter finds it set
            // when bindList runs from onViewCreated.
            loader = new ItemListener(getActivity());
            contentView = inflater.inflate(R.layout.frg_batch_vertical_list, container, false);
        } else {
            // use fallback behaviour.
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Without a screen or its object list nothing is bound, and the loading view keeps its
        // inflated state.
        if (getScreen() != null && getScreen().getScreenObjects() != null) {
            bindList(rootView);
        }
    }

    /**
     * Binds the list. Called by the onViewCreated method.
     *
     * @param rootView The parent view of this fragment
     */
    protected void bindList(View rootView) {

        // The cast runs before the null check and fails with a ClassCastException for any activity
        // other than MegaActivity.
        MegaActivity fragmentActivity = (MegaActivity) getActivity();

        if (rootView == null || fragmentActivity == null) {
            return;
        }

        // remember the position in the pager
        final LowerActionBarListView listView = (LowerActionBarListView) rootView.findViewById(R.id.scrollstate_list);
        // The tag is set only once, so a list view that already carries a tag keeps its earlier
        // index.
        if (listView.getTag() == null) {
            listView.setTag(getArguments().getInt("INDEX_IN_PAGER", -1));
        }

        BaseAdapter adapter = createAdapter(rootView, listView);

        FormatNavigator.setListClickListener(fragmentActivity, listView);

        if (adapter != null) {
            // The lazy loader needs the screen to be an AbsBatchList.
            final LazyLoadScrollListener scrollListener = new LazyLoadScrollListener((AbsBatchList) screen, adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // onScroll fires repeatedly during scrolling; only the first visible position
                    // is passed to decide whether more items are needed.
                    scrollListener.checkLoadMore(firstVisibleItem);
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    scrollListener.onScrolled(view.getFirstVisiblePosition(), scrollState);
                }
            });
            // Runs the load check once immediately after binding, without waiting for a scroll
            // event.
            scrollListener.checkLoadMore(listView.getFirstVisiblePosition());
        }
    }

    protected void showEmptyPlaceholder(View rootView) {
        if (rootView != null) {
            View empty = rootView.findViewById(R.id.placeholder_empty);
            empty.setVisibility(View.VISIBLE);

            ViewGroup textGroup = (ViewGroup) empty.findViewById(R.id.group_txt);
            // Moves the text up by the header offset times the display density, e.g. an offset of
            // 80 with density 2 shifts it 160 pixels up.
            textGroup.setTranslationY(-(getHeaderOffset() * DisplayUtils.getInstance(getActivity()).getDensity()));

            ((TextView) empty.findViewById(R.id.txt_title)).setText(getActivity().getString(R.string.placeholder_no_clips));
        }
    }

    private float getHeaderOffset() {
        // The offset is the teaser height minus the action bar height, both read as resource
        // dimensions; it is 0 when the fragment has no activity.
        return getActivity() != null ? getActivity().getResources().getDimension(R.dimen.format_teaser_height) - getActivity().getResources().getDimension(R.dimen.action_bar_height) : 0;
    }

    protected BaseAdapter createAdapter(View rootView, ListView listView) {
        // The loading view is hidden and the list shown before the adapter is known, so the empty
        // case also ends with the list visible.
        rootView.findViewById(R.id.frg_loading_view).setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        List<ScreenObject> screenObjects = screen.getScreenObjects();
        // The factory gets display mode 1 and the fetch URL from the screen cast to
        // BatchVerticalItemList; it may return null, which leads to the empty placeholder.
        BaseAdapter adapter = AdapterFactory.getInstance(getActivity()).createBatchAdapter(screenObjects, ((BatchVerticalItemList)screen).getFetchUrl(), loader, 1, getParentScreen());

        if (adapter == null) {
            showEmptyPlaceholder(rootView);
        } else {
            listView.setAdapter(adapter);
        }
        return adapter;
    }
}
