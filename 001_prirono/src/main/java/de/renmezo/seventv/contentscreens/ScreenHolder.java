/*
 * A content screen fragment built on FormatTeaserScreenFragment that adds a transparent action bar
 * with hamburger, search and title bindings, tracks the screen on each resume, and reports a title
 * derived from the last list child. newInstance attaches the Screen as fragment arguments, and
 * onViewCreated then shows and binds the action bar container when the layout has one. The layout
 * itself depends on shouldAnimate for the screen. getAlphaViews returns whichever of the action
 * bar's search, hamburger and title views exist in the current view.
 */
package de.renmezo.seventv.contentscreens;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.homeheader.HeaderLayoutUtils;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.FormatTeaserScreenFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.screens.b.ListScreen;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;

import java.util.ArrayList;
import java.util.List;

public class ScreenHolder extends FormatTeaserScreenFragment {

    public static final String TAG = ScreenHolder.class.getName();

    /**
     * Creates the fragment and hands it with the screen to putScreenArguments; the return type is
     * the base class, so ContentScreenFactory casts it back to ScreenHolder.
     */
    public static BaseScreenModelFragment newInstance(Screen screen) {
        ScreenHolder fragment = new ScreenHolder();
        putScreenArguments(fragment, screen);
        return fragment;
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        // Returns null when detached, because both the action bar item lookup and the colour
        // lookup need an activity.
        if(getActivity() == null){
            return null;
        }
        return new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getActionBarItems(),
                getActivity().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is bound on the view the superclass inflated in onCreateView, after the
        // superclass has finished its own setup.
        setupActionBar(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking runs on every resume, not only on creation, so each return to this fragment is
        // reported again.
        refreshScreenTitle();
    }

    public void refreshScreenTitle() {
        ScreenTracking.trackScreen(getActivity(), getScreen());
    }

    @Override
    protected float getTeaserHeaderOffset() {
        // The offset is the header height minus the action bar height, e.g. a 300 px header and a
        // 56 px action bar give 244; without an activity the result is 0.
        int headerOffset = HeaderLayoutUtils.calculateHeaderHeight(getActivity());
        if (getActivity() != null) {
            return headerOffset - getActivity().getResources().getDimension(R.dimen.action_bar_height);
        }
        return 0;
    }

    @Override
    protected void setupActionBar(View view) {
        View actionBar = view.findViewById(R.id.action_bar_container);
        // Layouts without an action_bar_container skip all the binding.
        if(actionBar != null){
            actionBar.setVisibility(View.VISIBLE);
            FragmentActivity activityContext = getActivity();
            ActionBarHelper.bindHamburger(activityContext, view);
            ActionBarHelper.bindSearchButton(activityContext, view);
            ActionBarHelper.bindScreenTitle(this, actionBar);
        }
    }

    @Override
    protected boolean isTitleShown() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        // shouldAnimate for this screen chooses between the sub-page layout and the default
        // layout.
        return shouldAnimate(screen) ? R.layout.frg_content_screen_sub_page : R.layout.frg_content_screen_default;
    }

    @Override
    public String getScreenTitle() {
        // Scans every child model fragment and keeps the last ListScreen found; with none, the
        // title is the literal unknown.
        ListScreen listScreen = null;
        for (BaseScreenModelFragment screenItem: screenObjectViews) {
            listScreen = (screenItem instanceof ListScreen) ? (ListScreen)screenItem : listScreen;
        }
        if (listScreen == null) {
            return "unknown";
        }

        // The title of the currently selected wheel item and the screen's own title are combined
        // into the section path used as the screen title.
        int currentIndex = listScreen.getCurrentWheelItem();
        String listScreenTitle = listScreen.getItemTitle(currentIndex);
        return TrackingPaths.getSectionPath(getActivity(), listScreenTitle, screen.getTitle());
    }

    @Override
    public List<View> getAlphaViews() {
        // Collects only views present in the current layout, in the order search, hamburger,
        // title; before the view exists the list is empty.
        ArrayList<View> alphaElem = new ArrayList<>();
        View contentView = getView();

        if(contentView != null) {
            View searchButton = contentView.findViewById(R.id.btn_search);

            if (searchButton != null) {
                alphaElem.add(searchButton);
            }

            View hamburger = contentView.findViewById(R.id.hamburger);

            if (hamburger != null) {
                alphaElem.add(hamburger);
            }

            View txtActionBarTitle = contentView.findViewById(R.id.txt_action_bar_title);

            if (txtActionBarTitle != null) {
                alphaElem.add(txtActionBarTitle);
            }
        }
        return alphaElem;
    }
}
