/*
 * Screen fragment whose content scrolls over a teaser or home header. setScrollProgress moves the
 * content root by each scroll delta, clamps it between 0 and the header height, and turns the
 * position into revealProgress. revealProgress then shifts the search button, fades the tablet
 * search views and closes the info panel. On tablets the fragment subscribes to EventBus, and
 * InfoState events animate the info panel in or out through one lazily built InfoPanelAnimator,
 * whose outcome is broadcast as VisibilityChangedEvent. shouldAnimate decides whether a header
 * exists and registers the fragment with MegaActivity. Pull-to-refresh calls go to a
 * PullRefreshController built in onViewCreated.
 */
package de.renmezo.seventv.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatScreen;
import de.renmezo.seventv.format.batch.SushiBarFragment;
import de.renmezo.seventv.format.FormatHeaderController.InfoState;
import de.renmezo.seventv.format.FormatHeaderController.VisibilityChangedEvent;
import de.renmezo.seventv.homeheader.HomeHeaderFragment;
import de.renmezo.seventv.models.FormatTeaserHeaderItem;
import de.renmezo.seventv.models.HomeHeader;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.gesture.PullRefreshController;
import de.renmezo.seventv.gesture.PullRefreshHost;
import de.renmezo.seventv.gesture.ScrollTarget;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.user.ContentVisibility;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.InfoPanelAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen fragment with a teaser header that the content scrolls over.
 */
public class FormatTeaserScreenFragment extends ScreenContentFragment implements ScrollTarget, PullRefreshHost, ContentVisibility.FallbackListener {

    public static final String TAG = FormatTeaserScreenFragment.class.getName();
    protected float headerOffsetDp = 60f;
    private View teaserView;
    private View infoView;
    /**
     * Ranges from 0 (content sits a full header height down) to 1 (content pushed up to the top);
     * set by updateRevealState.
     */
    private float revealProgress = 0;
    private DisplayUtils displayHelper;
    /**
     * Set only by shouldAnimate; while false, onEvent ignores InfoState events.
     */
    private boolean headerPresent;
    /**
     * Copied from the animator after each animation; while true the info panel's height counts
     * toward the header height.
     */
    private boolean infoVisible = false;
    private InfoPanelAnimator infoAnimator;

    /**
     * Returns a new instance with the screen already in its arguments.
     */
    public static BaseScreenModelFragment create(final Screen screen) {
        FormatTeaserScreenFragment fragment = new FormatTeaserScreenFragment();
        BaseScreenModelFragment.putScreenArguments(fragment, screen);
        return fragment;
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        // The action bar gets the standard items on a transparent background; with no activity
        // there is no config.
        return getActivity() == null ? null : new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getActionBarItems(), getActivity().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public float getScrollProgress(int position) {
        // The position is ignored; one progress value covers the whole fragment.
        return revealProgress;
    }

    @Override
    public void setScrollProgress(int position, float y) {
        View rootView = getView();
        if (rootView != null) {

            if (displayHelper == null) {
                displayHelper = DisplayUtils.getInstance(getActivity());
            }

            float headerHeight = getHeaderHeight();
            // The content can be pushed up to the root's top but not past it.
            float minTranslationY = 0;

            View contentRootView = rootView.findViewById(R.id.scrollview_frg_root);
            // Example: translation 300, y 50 gives 250; with a header height of 400,
            // updateRevealState gives revealProgress 1 - 250/400 = 0.375.
            float translationY = computeTranslation(y, contentRootView);

            updateRevealState(y, headerHeight, minTranslationY, contentRootView, translationY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets a static counter shared by all SushiBarFragment instances each time this fragment
        // is created.
        SushiBarFragment.count = 0;

        // Only tablets subscribe, so onEvent runs only there; a failed registration is logged and
        // the fragment carries on without events.
        if (DisplayUtils.getInstance(getActivity()).isTablet()) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException exception) {
                DebugingUtils.e(getClass().getSimpleName(), exception.getMessage(), exception);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout must contain btn_search, or findViewById returns null and the next
        // line throws.
        View searchButton = root.findViewById(R.id.btn_search);
        searchButton.setVisibility(View.VISIBLE);
        ActionBarHelper.bindSearchButton(getActivity(), searchButton);

        return root;
    }

    /**
     * EventBus calls this for each posted InfoState while the fragment is registered.
     */
    public void onEvent(InfoState event) {
        if (!isAdded()) {
            return;
        }
        // An event can arrive before any scroll has set displayHelper, so it is filled here too.
        if (displayHelper == null) {
            displayHelper = DisplayUtils.getInstance(getActivity());
        }

        if (!headerPresent || event == null) {
            return;
        }

        // Kept in fields so later scroll updates can reset their rotation and alpha.
        teaserView = event.infoButton;
        infoView = event.infoText;
        if (teaserView == null || infoView == null) {
            return;
        }

        // The visibility flag picks the direction; the expanded flag is passed on to the animator.
        if (event.isInfoVisible()) {
            animateInfoIn(event.infoText, event.infoButton, event.isExpanded());
        } else {
            animateInfoOut(event.infoText, event.infoButton, event.isExpanded());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MegaActivity) getActivity()).setLowerActionBar(this);

        // pullBy, canPull and onRelease use this controller, so they rely on onViewCreated having
        // run.
        pullRefreshController = new PullRefreshController(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        // Reverses what onViewCreated and shouldAnimate registered; both casts require a
        // MegaActivity host.
        super.onDestroyView();
        ((MegaActivity) getActivity()).setLowerActionBar(null);
        ((MegaActivity) getActivity()).unregisterFragment(this);
    }

    @Override
    public void onFallback(final View scrollView) {
        // When loading falls back, the loading indicator in the current content container is
        // hidden.
        ContentVisibility.hideLoading(scrollView, getContentContainerId());
    }

    @Override
    protected void loadContent(View scrollView) {
        if (getActivity() == null || getActivity().isFinishing()) { // getActivity can be null if fragment has lost context
            return;
        }

        ContentVisibility.loadWithRetry(this, scrollView, null, true);
    }

    protected float getTeaserHeaderOffset() {
        // Teaser height minus action bar height in pixels, e.g. 300 - 56 = 244; 0 without an
        // activity.
        return (getActivity() != null) ? getActivity().getResources().getDimension(R.dimen.format_teaser_height)
                - getActivity().getResources().getDimension(R.dimen.action_bar_height) : 0;
    }

    @Override
    protected int getContentContainerId() {
        // Tablets put content in the scrolling container, phones in the fixed root.
        return (getActivity() != null && DisplayUtils.getInstance(getActivity()).isTablet())
                ? R.id.group_frg_content_root_scroll
                : R.id.group_frg_content_root;
    }

    @Override
    protected int getFragmentContainerId(BaseScreenModelFragment fragment) {
        // Header fragments always go in the fixed root; all other children follow
        // getContentContainerId.
        if (fragment instanceof FormatScreen || fragment instanceof HomeHeaderFragment) {
            return R.id.group_frg_content_root;
        }

        return getContentContainerId();
    }

    protected float computeTranslation(float scrollProgress, View contentRootView) {
        // A positive scroll delta moves the content up.
        return contentRootView.getTranslationY() - scrollProgress;
    }

    protected float getHeaderHeight() {
        // The header grows by the info panel's measured height while it is open; that height is 0
        // before layout.
        float headerHeight = getTeaserHeaderOffset();
        if (infoVisible && infoView != null) {
            headerHeight += infoView.getMeasuredHeight();
        }
        return headerHeight;
    }

    protected void updateRevealState(float scrollProgress, float maxTranslationY,
                                     float minTranslationY, View contentRootView,
                                     float translationY) {
        // Linear position between the bounds: translation 250 of 400 gives 0.375; the checks below
        // snap it to exactly 0 or 1.
        revealProgress = 1 - ((translationY - minTranslationY) / (maxTranslationY - minTranslationY));
        if (translationY >= maxTranslationY) {
            translationY = maxTranslationY;
            revealProgress = 0;
        }
        // At the top the info panel is forced shut: state cleared, rotation and alpha reset, and a
        // hidden VisibilityChangedEvent posted on every call that reaches this branch.
        if (translationY <= minTranslationY) {
            translationY = minTranslationY;
            revealProgress = 1;
            infoVisible = false;
            EventBus.getDefault().post(new VisibilityChangedEvent(false));
            if (teaserView != null) {
                teaserView.setRotation(0f);
            }
            if (infoView != null) {
                infoView.setAlpha(0);
            }
        }

        contentRootView.setTranslationY(translationY);

        // While the panel is open and the user scrolls down, its alpha follows 1 - revealProgress,
        // e.g. 0.625 at progress 0.375.
        if (scrollProgress > 0 && infoVisible) {
            // animate header
            float maxRatio = 0;
            if (teaserView != null) {
                teaserView.setRotation(maxRatio * (1 - revealProgress));
            }
            if (infoView != null) {
                infoView.setAlpha(1 - revealProgress);
            }
        }

        // move search button
        updateSearchButton(minTranslationY, getView());
        // Only tablets have the search text views to fade; displayHelper was set by
        // setScrollProgress, the only caller.
        if (displayHelper.isTablet()) {
            updateSearchViews(getView());
        }
    }

    private void updateSearchButton(float minTranslationY, View view) {
        final View searchButton = view.findViewById(R.id.btn_search);

        if (searchButton != null) {
            ActionBarHelper.bindSearchButton(getActivity(), view);
            // Shifts the button by -revealProgress * minTranslationY; with the 0 that
            // setScrollProgress passes, the offset stays 0.
            searchButton.setTranslationY(revealProgress * minTranslationY * -1);
        }
    }

    private void updateSearchViews(View view) {
        View searchText = view.findViewById(R.id.txt_search);
        View searchBackground = view.findViewById(R.id.search_background);

        if (searchText != null) {
            // Scaling pivots 180dp from the left edge; scale and alpha both equal 1 -
            // revealProgress, so the views vanish at progress 1.
            searchText.setPivotX(displayHelper.dpToPxFloat(180));
            searchText.setScaleX(1 * (1 - revealProgress));
            searchText.setAlpha(1 * (1 - revealProgress));
        }
        if (searchBackground != null) {
            searchBackground.setPivotX(displayHelper.dpToPxFloat(180));
            searchBackground.setScaleX(1 * (1 - revealProgress));
            searchBackground.setAlpha(1 * (1 - revealProgress));
        }
    }

    @Override
    protected boolean shouldAnimate(final Screen screen) {
        // Cleared first, so every early return leaves the header marked absent.
        headerPresent = false;

        MegaActivity activity = (MegaActivity) getActivity();
        if (activity == null) {
            return false;
        }
        if (screen == null) {
            return false;
        }

        List<ScreenObject> screenObjects = screen.getScreenObjects();

        if (screenObjects == null || screenObjects.isEmpty()) {
            return false;
        }
        // Only a FormatTeaserHeaderItem or HomeHeader as the first object counts as a header.
        if (screenObjects.get(0) == null
                || !(screenObjects.get(0) instanceof FormatTeaserHeaderItem
                    || screenObjects.get(0) instanceof HomeHeader)) {
            return false;
        }

        // onDestroyView undoes this registration.
        activity.registerFragment(this);
        headerPresent = true;
        return true;
    }

    @Override
    protected void showContentProgress(final View contentRoot) {
        ContentVisibility.showLoading(contentRoot, getContentContainerId());
    }

    @Override
    protected boolean isTitleShown() {
        return true;
    }

    private void animateInfoIn(View infoView, View teaserView, boolean isInfoVisible) {
        InfoPanelAnimator infoAnimator = getInfoAnimator();
        // Requests that arrive during an animation are dropped, not queued.
        if (infoAnimator.isAnimating()) {
            return;
        }

        View view = getView();
        // Animates only when the content rests fully below the header (progress 0); otherwise
        // clears the animating flag and stops.
        if (revealProgress > 0 || view == null) {
            infoAnimator.setAnimating(false);
            return;
        }

        View contentView = view.findViewById(R.id.scrollview_frg_root);
        float translationY = getTeaserHeaderOffset() * (1 - revealProgress);
        infoAnimator.animateTranslation(isInfoVisible, translationY, contentView);
    }

    private void animateInfoOut(View infoView, View teaserView, boolean visiblePercentage) {
        InfoPanelAnimator infoAnimator = getInfoAnimator();
        if (infoAnimator.isAnimating()) {
            return;
        }

        View view = getView();
        if (revealProgress > 0 || view == null) {
            infoAnimator.setAnimating(false);
            return;
        }

        // If the scroll root is not at its resting offset, no animation runs; the panel is
        // reported visible instead.
        float yTranslate = getTeaserHeaderOffset() * (1 - revealProgress);
        View scrollRoot = view.findViewById(R.id.scrollview_frg_root);
        float tmpY = scrollRoot.getTranslationY();
        if (tmpY != yTranslate) {
            EventBus.getDefault().post(new VisibilityChangedEvent(true));
        } else {
            infoAnimator.animateTranslationWithHeight(visiblePercentage, yTranslate, tmpY, scrollRoot);
        }
    }

    private InfoPanelAnimator getInfoAnimator() {
        if (infoAnimator == null) {
            // Built once, with the teaser and info views current at first use; views from later
            // events are not passed to it.
            infoAnimator = new InfoPanelAnimator(teaserView, infoView,
                                                 new InfoPanelAnimator.OnFinishListener() {
                                                     @Override
                                                     public void onFinish() {
                                                         // After each animation the animator's own visibility
                                                         // state is kept and broadcast.
                                                         infoVisible = infoAnimator.isInfoVisible();
                                                         EventBus.getDefault().post(
                                                                 new VisibilityChangedEvent(
                                                                         infoAnimator.isInfoVisible()));
                                                     }
                                                 });
        }
        return infoAnimator;
    }

    @Override
    public void pullBy(float pullByY) {
        pullRefreshController.onDrag(pullByY);
    }

    @Override
    public boolean canPull(float pullByY) {
        // The controller's resetIfAtTop decides whether a pull may start.
        return pullRefreshController.resetIfAtTop(pullByY);
    }

    @Override
    public void onRelease() {
        pullRefreshController.onRelease();
    }

    @Override
    public View getContentView() {
        View view = getView();
        if (view == null) {
            return null;
        }

        // Null before the view exists and after it is destroyed.
        return view.findViewById(R.id.group_frg_content_root);
    }

    @Override
    public ViewGroup getHeaderView() {
        View view = getView();
        if (view == null) {
            return null;
        }

        // The loading group serves as the pull-to-refresh header.
        return (ViewGroup) view.findViewById(R.id.group_loading);
    }

    @Override
    public List<View> getAlphaViews() {
        // Only the search button fades; the list is empty without a view or button.
        List<View> alphaViews = new ArrayList<View>();
        View view = getView();
        if (view != null) {
            final View searchButton = view.findViewById(R.id.btn_search);
            if (searchButton != null) {
                alphaViews.add(searchButton);
            }
        }

        return alphaViews;
    }

    @Override
    public String getScreenTitle() {
        // Needs screen, which prepareContent reads from the arguments; it throws if that is null.
        return TrackingPaths.localize(getActivity(), screen.getTitle());
    }

}
