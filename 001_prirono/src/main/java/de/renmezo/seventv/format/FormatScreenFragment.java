/*
 * Hosts a grid page screen by handing view creation, refresh and event handling to a
 * GridPageDelegate, while a ListScrollHelper follows scrolling of the content view. onCreate must
 * build both helpers before onCreateView and onViewCreated use them, and newInstance stores the
 * page objects and pager index in the arguments. After the view exists, the helper is bound to the
 * top separator and the content view, which is the grid on tablets and the list otherwise. Pause,
 * position and context events from the event bus are passed unchanged to the delegate.
 */
package de.renmezo.seventv.format;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.ListScrollHelper;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.GridPageDelegate;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.ui.DisplayUtils;

/**
 * Screen fragment that hands its grid page to a {@link GridPageDelegate}.
 */
public class FormatScreenFragment extends BaseScreenFragment {
    public static final String TAG = FormatScreenFragment.class.getName();

    /**
     * Created in onCreate; every view and event method here depends on it.
     */
    private GridPageDelegate screenDelegate;

    /**
     * The pager index is stored after putScreens, which must have created the argument bundle
     * first.
     */
    public static FormatScreenFragment newInstance(final ScreenObject gridPageFavs,
                                                   final int pageIndex,
                                                   final Screen screen) {
        final FormatScreenFragment fragment = new FormatScreenFragment();
        BaseScreenFragment.putScreens(fragment, gridPageFavs, screen);
        // The index goes into the same bundle as the screens, so the two stay together across
        // fragment recreation.
        fragment.getArguments()
                .putInt("INDEX_IN_PAGER", pageIndex);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Sticky-header lists and plain AbsListViews, which include ListView and GridView, use
     * separate attach calls; any other view is ignored.
     */
    @SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
    public void attachScrollListener(View v) {
        if (v instanceof StickyListHeadersListView) {
            listScrollHelper.attachStickyList((StickyListHeadersListView) v);
        } else if (v instanceof AbsListView) {
            listScrollHelper.attachListView((AbsListView) v);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenDelegate = new GridPageDelegate(this);
        listScrollHelper = new ListScrollHelper(this);
        // Registration comes after the delegate exists, because forwarded events dereference
        // screenDelegate.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View fragmentView = screenDelegate.createView(inflater, container);
        // The delegate fills the new view before it is returned to the framework.
        screenDelegate.refreshView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper looks views up by the ids below, so the content id must match the layout the
        // delegate inflated.
        listScrollHelper.bindViews(view, getSeparatorViewId(), getContentViewId());
    }

    /**
     * Tablets use the grid id, and all other devices use the list id.
     */
    public int getContentViewId() {
        if (DisplayUtils.getInstance(getActivity()).isTablet()) {
            return R.id.grid_page_view;
        } else {
            return R.id.scrollstate_list;
        }
    }

    public int getSeparatorViewId() {
        return R.id.separator_top;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(final LifecycleEvents.PauseEvent event) {
        screenDelegate.onEvent(event);
    }

    @SuppressWarnings("unused")
    public void onEvent(PositionEvents.PositionChangeEvent event) {
        screenDelegate.onEvent(event);
    }

    @SuppressWarnings("unused")
    public void onEvent(final ContextEvents.ContextEvent event) {
        screenDelegate.onEvent(event);
    }
}
