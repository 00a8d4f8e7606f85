/*
 * Shows the home screen in a pull-to-refresh scroll view whose header and action bar fade as the
 * user scrolls. onViewCreated binds the station logo and its click, creates the
 * PullRefreshController and attaches touch-release and scroll listeners. It also shows coach marks
 * and sets up the action bar; on phones it binds ListScrollHelper to the separator and scroll
 * view. Scroll events pass through onScrollAnimate, which either feeds the drag to the refresh
 * controller or lets animateActionBar change header, background, title and search views. Channel
 * switches from EventBus rebind the root, and a restored fragment reapplies its scroll position
 * once the scroll view is laid out.
 */
package de.renmezo.seventv.homeheader;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.core.ListScrollHelper;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.gesture.PullRefreshController;
import de.renmezo.seventv.gesture.PullRefreshHost;
import de.renmezo.seventv.models.HomeHeader;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.ui.CoachMarks;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.ContentVisibility;
import de.renmezo.seventv.views.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ScreenContentFragment implements PullRefreshHost, ContentVisibility.FallbackListener {

    public static final String TAG = HomeFragment.class.getName();

    /**
     * Root view of the child HomeHeaderFragment, found lazily by findHomeHeaderView. It stays null
     * until that child has a view, and scroll animation is skipped while it is null.
     */
    private View homeHeaderView;
    /**
     * Not applied to any view. animateActionBar sets it to 0 at scrollY <= 0 and to 1 otherwise.
     * onScrollAnimate reads it to decide whether a scroll goes to pull-to-refresh.
     */
    private float headerAlpha;

    public static BaseScreenModelFragment newInstance(Screen data) {
        HomeFragment fragment = new HomeFragment();
        putScreenArguments(fragment, data);
        return fragment;
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        // Returns null while detached. Otherwise the bar gets no items and a transparent colour,
        // so the fragment's own header shows through.
        if (getActivity() == null) {
            return null;
        } else {
            return new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getEmptyActionBarItems(),
                    getActivity().getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public String getScreenTitle() {
        return title;
    }

    @Override
    public String getScreenName() {
        return TrackingPaths.getHomePath(getActivity());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View getContentView() {
        View root = getView();
        return root == null ? null : root.findViewById(R.id.scrollview_frg_root);
    }

    @Override
    public List<View> getAlphaViews() {
        // Only buttons present in the layout are added, so the list may be empty or shorter than
        // three.
        ArrayList<View> views = new ArrayList<View>();
        View root = getView();
        if (root != null) {
            View menuButton = root.findViewById(R.id.hamburger);
            if (menuButton != null) {
                views.add(menuButton);
            }
            View stationButton = root.findViewById(R.id.btn_station);
            if (stationButton != null) {
                views.add(stationButton);
            }
            View searchButton = root.findViewById(R.id.btn_search);
            if (searchButton != null) {
                views.add(searchButton);
            }
        }
        return views;
    }

    @Override
    public ViewGroup getHeaderView() {
        View root = getView();
        return root == null ? null : (ViewGroup) root.findViewById(R.id.group_loading);
    }

    @Override
    public void pullBy(float currentDrag) {
        pullRefreshController.onDrag(currentDrag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register for channel switch events
        try {
            // Registered in onCreate and unregistered in onDestroy, so channel events keep
            // arriving across view re-creation. A failed registration is only logged, so creation
            // continues.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            DebugingUtils.e(getClass().getSimpleName(), "EventBusException while registering HomePageFragment for EventBus");
        }
        // Created before any view exists, because onViewCreated and applyScroll both use it.
        listScrollHelper = new ListScrollHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * EventBus calls this on a channel switch. Rebinding the root reloads the station logo for the
     * new channel; nothing happens once the view is gone.
     */
    public void onEvent(ChannelEvents.ChannelSwitchEvent event) {
        View root = getView();
        if (root != null) {
            setupContentRoot(root);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        View contentView = getView();
        if (contentView != null) {
            View searchButton = contentView.findViewById(R.id.txt_search);
            if (searchButton != null) {
                // Stores the search button's alpha so the fade survives re-creation.
                outState.putFloat("current state for search button", searchButton.getAlpha());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupContentRoot(view);
        // Created after the root is bound and before the listeners below, which call it on release
        // and whenever the scroll reaches the top.
        pullRefreshController = new PullRefreshController(getActivity(), this);

        DisplayUtils.getInstance(getActivity());
        // set custom listener for scroll events
        PullToRefreshScrollView scrollview = (PullToRefreshScrollView) view.findViewById(R.id.scrollview_frg_root);
        scrollview.setOnTouchListener(new PullToRefreshScrollView.ReleaseListener() {

            @Override
            public void onRelease() {
                pullRefreshController.onRelease();
            }
        });
        PullToRefreshScrollView.ScrollEventListener scrollListener = createScrollListener(view);
        // The listener is null when the header has no screen objects; the scroll view then gets no
        // scroll listener here.
        if (scrollListener != null) {
            scrollview.setOnScrollListener(scrollListener);
        }

        setupWindow();
        updateActionBar(view, savedInstanceState);
        setupActionBar(view);
        // Only phones hand the separator and scroll view to ListScrollHelper, together with the
        // possibly null scroll listener.
        if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
            listScrollHelper.bindViews(view, getSeparatorId(), getScrollViewId());
            listScrollHelper.attachPullToRefresh(pullRefreshController, scrollview, scrollListener);
        }
    }

    public int getSeparatorId() {
        return R.id.view_separator_action_bar;
    }

    public int getScrollViewId() {
        return R.id.scrollview_frg_root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs only when the fragment is re-created from saved state; a first creation keeps the
        // initial header look.
        if (savedInstanceState != null) {
            restoreScrollState(getView());
        }
    }

    @Override
    public void onRelease() {
        pullRefreshController.onRelease();
    }

    @Override
    public boolean canPull(float currentDrag) {
        return pullRefreshController.resetIfAtTop(currentDrag);
    }

    @Override
    public void onFallback(View root) {
        // Hides the loading indicator inside the content container when content falls back.
        ContentVisibility.hideLoading(root, getContentContainerId());
    }

    public void trackScreen() {
        ScreenTracking.trackScreen(getActivity(), getScreen());
    }

    /**
     * Returns a listener only when the header has screen objects. Otherwise, on tablets, it gives
     * the action bar its fully scrolled look: opaque background and title, and the search button
     * hidden. It then moves the scroll view below the bar with a top margin equal to the action
     * bar height. On phones without header content nothing changes and null is returned.
     */
    protected PullToRefreshScrollView.ScrollEventListener createHeaderListener(final ScreenObject homeHeader, final View actionBarBackground,
                                                       final View title, final View searchButton, final View searchWindow) {
        PullToRefreshScrollView.ScrollEventListener eventListener = null;
        View root = getView();
        if (HomeHeaderVisibility.hasScreenObjects(homeHeader)) {
            eventListener = new PullToRefreshScrollView.ScrollEventListener() {

                @Override
                public void onScrollChangedEvent(int l, int t, int oldl, int oldt) {
                    // Looked up on every event because the child header fragment may get its view
                    // after this listener was created.
                    findHomeHeaderView();
                    if ((actionBarBackground != null) && (homeHeaderView != null)) {
                        onScrollAnimate(t, oldt, actionBarBackground, homeHeaderView, title, searchButton, searchWindow);
                    }
                }

                @Override
                public void onOverScrolled(int scrollX, int scrollY, int clampedX, int clampedY, int maxX, int maxY, int offX, int offY, boolean isTouched) {
                    // Only scrollY is forwarded; the other overscroll values are passed on but not
                    // used for pulling.
                    onScrollChanged(scrollY, clampedY, maxY, offY, isTouched);
                }
            };
        } else if (DisplayUtils.getInstance(getActivity()).isTablet()) {
            int actionbarHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            actionBarBackground.setAlpha(1.0f);
            if (title != null) {
                title.setAlpha(1.0f);
            }
            if (searchButton != null) {
                searchButton.setScaleX(0.0f);
                searchButton.setAlpha(0.0f);
            }
            if (root != null) {
                View scrollView = root.findViewById(getScrollViewId());
                // The cast requires the scroll view's parent to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                params.topMargin = actionbarHeight;
                scrollView.setLayoutParams(params);
            }
        }
        return eventListener;
    }

    /**
     * The deltaX parameter receives scrollY from onOverScrolled. The drag reaches the controller
     * only when the view's real scroll offset is at or above zero and the controller confirms it
     * is at the top.
     */
    private void onScrollChanged(int deltaX, int clampedY, int maxY, int offY, boolean isTouched) {
        View root = getView();
        if (root == null) {
            return;
        }
        int scrollY = root.findViewById(getScrollViewId()).getScrollY();
        if (scrollY <= 0 && pullRefreshController.resetIfAtTop(deltaX)) {
            pullRefreshController.onDrag(deltaX);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    protected void loadContent(View root) {
        // Loading is skipped while detached or while the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ContentVisibility.loadWithRetry(this, root, null, true);
        }
    }

    @Override
    protected int getContentContainerId() {
        return R.id.group_frg_content_root_scroll;
    }

    @Override
    protected int getFragmentContainerId(BaseScreenModelFragment fragment) {
        // Child fragments go into the same scroll content container as the fragment's own content.
        return getContentContainerId();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frg_home;
    }

    protected void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_station:
                // The host activity must be a MegaActivity, or this cast throws.
                MegaActivity mActivity = (MegaActivity) getActivity();
                LegacyTrackingUtils.trackActivityState(mActivity, getScreenName(), false);
                mActivity.getLeftMenu().getNavigationBarController().expandChannelSwitch(true, false);
                break;
        }
    }

    @Override
    protected void refreshContent() {
        pullRefreshController.refresh();
    }

    @Override
    protected void setupContentRoot(View root) {
        // The superclass binds the root first; the station button is wired afterwards.
        super.setupContentRoot(root);

        // bind screen views and assign click listener
        ImageView stationButton = (ImageView) root.findViewById(R.id.btn_station);

        if (stationButton != null) {
            stationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
        }
        // The icon key is the current channel icon name plus "_small", so a name "abc" becomes
        // "abc_small".
        loadLogo(stationButton);
    }

    @Override
    protected boolean shouldAnimate(Screen data) {
        return false;
    }

    @Override
    protected void onContentViewCreated(View layout) {
        // Do nothing
    }

    @Override
    protected boolean isTitleShown() {
        return true;
    }

    protected void loadLogo(ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String channelIcon = ChannelManager.getInstance(activity).getChannelIcon(true);
            IconManager.getInstance(activity).setIcon(imageView, channelIcon + "_small");
        }
    }

    @Override
    protected void setupActionBar(View root) {
        super.setupActionBar(root);
        TextView titleView = (TextView) root.findViewById(R.id.txt_ab_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private PullToRefreshScrollView.ScrollEventListener createScrollListener(View root) {
        HomeHeader header = null;
        // If several HomeHeader objects exist, the last one wins. With none, header stays null and
        // createHeaderListener takes its non-listener path.
        for (ScreenObject screenObject : screen.getScreenObjects()) {
            if (screenObject instanceof HomeHeader) {
                header = (HomeHeader) screenObject;
            }
        }
        return createHeaderListener(
                header,
                root.findViewById(R.id.bg_action_bar),
                root.findViewById(R.id.txt_ab_title),
                root.findViewById(R.id.txt_search),
                root.findViewById(R.id.search_background)
        );
    }

    private void updateActionBar(View view, Bundle savedInstanceState) {
        // Phones start with an opaque action bar background. The separator is hidden only on a
        // first creation, so a restored fragment keeps its separator state.
        if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
            final View actionBarBackground = view.findViewById(R.id.bg_action_bar);
            if (actionBarBackground != null) {
                actionBarBackground.setAlpha(1.0f);
            }
            final View separator = view.findViewById(R.id.view_separator_action_bar);
            if (separator != null && savedInstanceState == null) {
                DebugingUtils.i("Shadow", "handleActionBar, set 0.0f sep");
                separator.setAlpha(0);
            }
        }
    }

    private void onScrollAnimate(int t, int oldt, View actionBarBackground, View homeHeaderView, View title, View searchButton, View searchWindow) {
        // while the header is at the top, hand the scroll to the pull-to-refresh controller
        if (headerAlpha <= 0.0f && pullRefreshController.resetIfAtTop(oldt)) {
            pullRefreshController.onDrag(oldt);
        } else {
            // Otherwise the offset drives the fade of header and action bar.
            animateActionBar(t, actionBarBackground, homeHeaderView, title, searchButton, searchWindow);
        }
    }

    /**
     * Splits scrollY into four bands measured against videoHeight, which is the video height minus
     * the 45 dp separator height. Example: video height 600 px with 45 dp = 90 px gives
     * videoHeight 510. scrollY 255 gives header alpha and search scale 0.5; scrollY 555 gives
     * background and title alpha (555-510)/90 = 0.5; scrollY 600 or more shows the bar fully.
     * Views change only on tablets, but headerAlpha is set on every device.
     */
    private void animateActionBar(int scrollY, View actionBarBackground, View homeHeaderView, View title, View searchButton, View searchWindow) {

        DisplayUtils displayUtils = DisplayUtils.getInstance(getActivity());
        int separatorHeightPixel = displayUtils.dpToPx(45);
        int videoHeight = displayUtils.getVideoHeight() - separatorHeightPixel;

        // Top band: header and search fully shown, and headerAlpha 0 lets onScrollAnimate route
        // the next drag to pull-to-refresh.
        if (scrollY <= 0) {
            if (DisplayUtils.getInstance(getActivity()).isTablet()) {
                if (homeHeaderView != null) {
                    homeHeaderView.setAlpha(1.0f);
                }
                if (searchButton != null) {
                    searchButton.setScaleX(1.0f);
                    searchButton.setAlpha(1.0f);
                }
                if (searchWindow != null) {
                    searchWindow.setScaleX(1.0f);
                    searchWindow.setAlpha(1.0f);
                }
            }
            headerAlpha = 0.0f;
        } else if (scrollY <= videoHeight) {
            if (DisplayUtils.getInstance(getActivity()).isTablet()) {
                //smooth animation when scrolling down, change opacity
                float alpha = (float) scrollY / (float) videoHeight;
                if (homeHeaderView != null) {
                    homeHeaderView.setAlpha(1.0f - alpha);
                }
                // The action bar background and title stay hidden while the header is still fading
                // out.
                actionBarBackground.setAlpha(0.0f);

                if (title != null) {
                    title.setAlpha(0.0f);
                }
                if (searchButton != null) {
                    // Both search views scale around x = 180 dp, so they shrink toward that point.
                    searchButton.setPivotX(displayUtils.dpToPxFloat(180));
                    searchButton.setScaleX((1.0f - alpha));
                    searchButton.setAlpha((1.0f - alpha));
                }
                if (searchWindow != null) {
                    searchWindow.setPivotX(displayUtils.dpToPxFloat(180));
                    searchWindow.setScaleX((1.0f - alpha));
                    searchWindow.setAlpha((1.0f - alpha));
                }
            }
            headerAlpha = 1.0f;
        } else if (scrollY - videoHeight < separatorHeightPixel) {
            if (DisplayUtils.getInstance(getActivity()).isTablet()) {
                //smooth animation when scrolling down, change opacity
                float alpha = (float) (scrollY - videoHeight) / (float) (separatorHeightPixel);
                actionBarBackground.setAlpha(alpha);
                if (title != null) {
                    title.setAlpha(alpha);
                }
            }
            headerAlpha = 1.0f;
        } else {
            // Past the separator the bar is fully opaque and both search views are collapsed to
            // zero width and alpha.
            if (DisplayUtils.getInstance(getActivity()).isTablet()) {
                actionBarBackground.setAlpha(1.0f);
                if (title != null) {
                    title.setAlpha(1.0f);
                }
                if (searchButton != null) {
                    searchButton.setScaleX(0.0f);
                    searchButton.setAlpha(0.0f);
                }
                if (searchWindow != null) {
                    searchWindow.setScaleX(0.0f);
                    searchWindow.setAlpha(0.0f);
                }
            }
            headerAlpha = 1.0f;
        }
    }

    private void restoreScrollState(final View root) {
        if (root == null) {
            return;
        }
        final PullToRefreshScrollView scrollview = (PullToRefreshScrollView) root.findViewById(R.id.scrollview_frg_root);
        final View actionBarBackground = root.findViewById(R.id.bg_action_bar);
        findHomeHeaderView();
        final View title = root.findViewById(R.id.txt_ab_title);
        final View searchButton = root.findViewById(R.id.txt_search);
        final View searchWindow = root.findViewById(R.id.search_background);

        // Zero width means the scroll view has not been laid out, so its scroll offset is not yet
        // valid. The update waits for a layout pass that gives it a width.
        if (scrollview.getWidth() == 0) {

            scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (scrollview.getWidth() != 0) {
                        // The listener is removed after its first useful pass, so the restore runs
                        // once. The removal method was renamed in API 16, hence the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Looked up again because the child header fragment may have created its
                        // view during the same layout pass.
                        findHomeHeaderView();
                        applyScroll(scrollview, actionBarBackground, title, searchButton, searchWindow);
                    }
                }
            });
        } else {
            applyScroll(scrollview, actionBarBackground, title, searchButton, searchWindow);
        }
    }

    private void applyScroll(PullToRefreshScrollView scrollview, final View actionBarBackground, final View title, final View searchButton,
                             final View searchWindow) {
        // Replays the fade for the current offset and keeps ListScrollHelper at the same scroll
        // position.
        animateActionBar(scrollview.getScrollY(), actionBarBackground, homeHeaderView, title, searchButton, searchWindow);
        if (listScrollHelper != null) {
            listScrollHelper.setScrollY(scrollview.getScrollY());
        }
    }

    private void findHomeHeaderView() {
        // If the child fragment or its view is missing, homeHeaderView keeps its previous value.
        HomeHeaderFragment fragment = (HomeHeaderFragment) FragmentHelper.findChildFragment(this, HomeHeaderFragment.TAG);
        if (fragment != null && fragment.getView() != null) {
            homeHeaderView = fragment.getView().findViewById(R.id.root_home_header);
        }
    }

    private void setupWindow() {
        CoachMarks.showCoachMarks(getActivity());
    }
}
