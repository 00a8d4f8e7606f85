/*
 * Shows a screen's child pages in a ViewPager paired with a wheel bar of their titles and keeps
 * the two in step: wheel drags and taps move the pager, and page changes move the wheel, track the
 * transition and post PageChangeEvents for the neighbouring pages. Under a BasicPage, format_page
 * or Page parent (except a tablet whose first page is a GridPage), the view starts shifted down by
 * a header offset. It then registers with the activity, moves with scroll progress and animates on
 * InfoState events. The selected page outlives recreation through both the saved state and the
 * activity's fragment state bundle.
 */
package de.renmezo.seventv.screens.b;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import antistatic.spinnerwheel.AbstractWheel;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatHeaderController.InfoState;
import de.renmezo.seventv.format.FormatHeaderController.VisibilityChangedEvent;
import de.renmezo.seventv.gesture.ScrollTarget;
import de.renmezo.seventv.homeheader.HeaderLayoutUtils;
import de.renmezo.seventv.models.GridPage;
import de.renmezo.seventv.models.PageWheel;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.InfoPanelAnimator;
import de.renmezo.seventv.views.EtsyBarView;
import de.renmezo.seventv.views.LowerActionBarListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page wheel screen pairing the etsy bar with a view pager
 * and following the header scrolling.
 */
public class ListScreen extends BaseScreenFragment implements ScrollTarget {

    public static final String TAG = ListScreen.class.getName();

    /**
     * Set true by the touch listener's a callback and cleared in onWheelSelected; while it is
     * true, wheel changes do not move the pager.
     */
    protected boolean scrolling;
    /**
     * Page index chosen by the wheel or restored from saved state, or -1 for none; this value is
     * saved, and it overrides the screen's own selection in computeSelectedIndex.
     */
    int pagerIndex = -1;
    /**
     * First index reported by the wheel's change callback since the last selection;
     * onWheelSelected resets it to -1.
     */
    int wheelIndex = -1;
    private EtsyBarView  etsyBar;
    private ViewPager pager;
    private DisplayUtils layoutHelper;
    /**
     * 1 when onViewCreated turns on the header-following behaviour, otherwise 0; setScrollProgress
     * acts only in mode 1.
     */
    private int mode = 0;
    private boolean infoEnabled = false;
    private  InfoPanelAnimator infoController;
    private int itemCount = 0;
    /**
     * Set when a tap picks a new wheel item. That tap has already stored the index in pagerIndex,
     * so this flag keeps onWheelSelected from treating the pager as already in sync.
     */
    private boolean pendingWheelSelect = false;
    /**
     * Fraction the view has scrolled up from its offset, from 0 at the offset to 1 at the top; it
     * is reported for index 0 and used as the divider's alpha.
     */
    private float infoProgress = 0f;
    private int selectedIndex = -1;
    /**
     * Makes the next notifySelection call skip tracking, once, after a restore.
     */
    private boolean restoredSelection = false;

    /**
     * Taken from the latest InfoState; the animator is built from whichever views are held at its
     * first use and is not rebuilt.
     */
    private View pageView;

    private View infoView;

    private PageTitleBuilder titleBuilder;

    public static BaseScreenModelFragment newInstance(Screen screen, Screen parent) {
        BaseScreenModelFragment fragment = new ListScreen();
        putScreens(fragment, screen, parent);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public float getScrollProgress(int index) {

        float result = 0;

        switch(index) {

            case 0:
                result = infoProgress;
                break;

            default:
                result = 1f;
                break;
        }

        return result;
    }

    /**
     * The index argument is ignored; layoutHelper is fetched here too, so it exists whether this
     * or onViewCreated runs first.
     */
    @Override
    public void setScrollProgress(int index, float progress) {

        if(layoutHelper == null) {
            layoutHelper = DisplayUtils.getInstance(getActivity());
        }

        switch (mode) {
            case 1:
                scrollInfo(progress);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life and removed in onDestroy, so InfoState posts
        // arrive even while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Restoring first matters, because setupWheel reads pagerIndex through
        // computeSelectedIndex.
        restoreSelection(savedInstanceState);

        View view = inflater.inflate(R.layout.frg_pagewheel, container, false);

        titleBuilder = new PageTitleBuilder();

        // The pager must exist before setupWheel, which passes it to notifyPagerChanged and whose
        // listeners move it.
        setupPager(view);
        setupWheel(view);
        setupPageListener(view);

        return view;
    }

    /**
     * EventBus delivers InfoState posts to this method by its name; they are ignored unless
     * onViewCreated turned on the info mode.
     */
    public void onEvent(InfoState state) {

        if(!infoEnabled || state == null) {
            return;
        }

        showInfo(state);
    }

    private void showInfo(InfoState state) {

        final View descr = state.infoText;
        final View button = state.infoButton;
        final boolean openHeader = state.isExpanded();

        pageView = button;
        infoView = state.infoText;
        if(pageView == null || infoView == null) {
            return;
        }

        if(state.isInfoVisible()) {
            animateInfoShow(descr, button, openHeader);
        } else {
            animateInfoHide(descr, button, openHeader);
        }
    }

    /**
     * The copy in the activity bundle is what restoreSelection falls back to when the fragment's
     * own bundle lacks the key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // persist the current page, also in the activity's state bundle

        outState.putInt("currentSelectionIndex", pagerIndex);

        if (getActivity() != null && getActivity() instanceof MegaActivity) {
            ((MegaActivity) getActivity()).getFragmentStateBundle().putInt("currentSelectionIndex", pagerIndex);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Screen screen = getScreen();
        if(screen == null) {
            return;
        }

        List<ScreenObject> items = screen.getScreenObjects();
        if(items == null || items.size() == 0) {
            return;
        }

        if(layoutHelper == null) {
            layoutHelper = DisplayUtils.getInstance(getActivity());
        }

        // The info mode is reset for each new view and turned on again only when the checks below
        // pass; the cast below assumes a MegaActivity host.
        infoEnabled = false;
        mode = 0;

        MegaActivity activity = (MegaActivity)getActivity();

        applyTopMargin(view);

        // This check passes unless the device is a tablet and the first page is a GridPage.
        if(!(items.get(0) instanceof GridPage) || !layoutHelper.isTablet()) {


            if(getParentScreen().getType().equals("BasicPage") || getParentScreen().getType().equals("format_page") || getParentScreen().getType().equals("Page")) {
                view.setTranslationY(getInfoOffset());
                activity.registerFragment(this);
                infoEnabled = true;
                mode = 1;
            }
        }

        // Right after a restore this call is swallowed, and while selectedIndex is still -1 it
        // tracks nothing.
        notifySelection(selectedIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MegaActivity activity = (MegaActivity)getActivity();
        activity.unregisterFragment(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The fragment bundle takes priority; the activity bundle is read only when a fragment bundle
     * exists but lacks the key. Both branches set restoredSelection so the next notifySelection is
     * skipped: the first branch has just tracked the page, and the second tracks nothing.
     */
    protected void restoreSelection(Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();

        if(savedInstanceState != null && savedInstanceState.containsKey("currentSelectionIndex")) {
            pagerIndex = savedInstanceState.getInt("currentSelectionIndex");
            notifySelection(pagerIndex);
            restoredSelection = true;
        } else if (savedInstanceState != null && hasStateKey(activity, "currentSelectionIndex")) {
            pagerIndex = ((MegaActivity) activity).getFragmentStateBundle().getInt("currentSelectionIndex");
            restoredSelection = true;
        }
    }

    /**
     * The screen's own selection is read once, and a restored or wheel-chosen pagerIndex then
     * overrides it: screen index 2 with pagerIndex 4 gives 4, and with pagerIndex -1 it stays 2.
     * The screen must be a PageWheel.
     */
    protected void computeSelectedIndex() {


        if(selectedIndex == -1) {
            selectedIndex = ((PageWheel)this.screen).getSelectedIndex();
        }

        if(pagerIndex != -1) {
            selectedIndex = pagerIndex;
        }
    }


    /**
     * Does nothing while an animation runs. If the view is partly scrolled up or gone, it clears
     * the animating flag and keeps the position; otherwise the container animates using the header
     * offset.
     */
    private void animateInfoShow(View descr, View button, boolean openHeader) {

        InfoPanelAnimator anim = getInfoController();
        if(anim.isAnimating()) {
            return;
        }

        View container = getView();

        if(infoProgress > 0 || container == null) {
            anim.setAnimating(false);
            return;
        }

        anim.animateTranslation(openHeader, getInfoOffset(), container);
    }

    private void animateInfoHide(View descr, View button, boolean openHeader) {

        InfoPanelAnimator anim = getInfoController();
        if(anim.isAnimating()) {
            return;
        }

        View container = getView();
        if(infoProgress > 0 || container == null) {
            anim.setAnimating(false);
            return;
        }

        float offset = getInfoOffset();
        float currentTranslation = container.getTranslationY();
        // When the view is not resting exactly at the offset, no animation runs and listeners are
        // only told that the info counts as visible.
        if (currentTranslation != offset) {
            EventBus.getDefault().post(new VisibilityChangedEvent(true));

        } else {
            anim.animateTranslationWithHeight(openHeader, offset, currentTranslation, container);
        }
    }

    /**
     * The gap between header and action bar: header height minus action bar height for BasicPage,
     * teaser height minus action bar height for format_page and Page, otherwise 0 (also 0 without
     * an activity); a 200 px teaser and a 56 px action bar give 144 px.
     */
    private float getInfoOffset() {

        float offset = 0;
        if(getActivity() != null) {
            if(getParentScreen().getType().equals("BasicPage")) {
                offset = HeaderLayoutUtils.calculateHeaderHeight(getActivity()) - getActivity().getResources().getDimension(R.dimen.action_bar_height);
            } else if(getParentScreen().getType().equals("format_page") || getParentScreen().getType().equals("Page")) {
                offset = getActivity().getResources().getDimension(R.dimen.format_teaser_height) - getActivity().getResources().getDimension(R.dimen.action_bar_height);
            }
        }
        return offset;
    }

    /**
     * Built once, from the views held at the first call; each time it finishes, it posts the
     * animator's resulting visibility.
     */
    private InfoPanelAnimator getInfoController() {

        if(infoController == null) {

            infoController = new InfoPanelAnimator(pageView, infoView, new InfoPanelAnimator.OnFinishListener() {
                @Override
                public void onFinish() {
                    boolean visible = infoController.isInfoVisible();
                    EventBus.getDefault().post(new VisibilityChangedEvent(visible));
                }
            });
        }
        return infoController;
    }

    public int getCurrentWheelItem() {
        return (etsyBar == null) ? 0 : etsyBar.getCurrentItem();
    }

    private void scrollToPage(final ViewPager target, final int index) {

        notifyPagerChanged(target);
        notifySelection(index);

        for(int i = 0; i< itemCount; i++) {
            if(etsyBar.getItemTextView(i) == null) {
                continue;
            }
        }

        // The wheel gets the distance from its current item to the page, so selecting page 3 while
        // it shows 1 passes 2.
        int offset = index - etsyBar.getCurrentItem();
        etsyBar.o(offset, 0);

        // announce the neighbouring pages once the page change has settled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(index > 0) {
                    EventBus.getDefault().post(new BaseScreenFragment.PageChangeEvent(index -1));
                }

                HomeHeaderPagerAdapter adapter = (HomeHeaderPagerAdapter)target.getAdapter();

                if(index < adapter.getCount() - 1) {
                    EventBus.getDefault().post(new BaseScreenFragment.PageChangeEvent(index +1));
                }
            }
        }, 500);

        reportPageView();
    }

    /**
     * Runs from the touch listener's b callback. It clears scrolling and, unless the wheel rests
     * on pagerIndex with no tap pending, jumps the pager there without animation and marks that
     * wheel item active.
     */
    private void onWheelSelected(AbstractWheel source) {

        scrolling = false;

        if(!pendingWheelSelect && pagerIndex == source.getCurrentItem()) {
            return;
        }

        pendingWheelSelect = false;

        pagerIndex = source.getCurrentItem();
        wheelIndex = -1;

        pager.setCurrentItem(pagerIndex, false);
        ((EtsyBarView)source).setActiveItem(pagerIndex);
    }

    private void notifySelection(int index) {

        // One call is swallowed after a restore, and negative indices such as the -1 defaults are
        // never tracked.
        if(restoredSelection) {
            restoredSelection = false;
            return;
        }

        if(index < 0) {
            return;
        }

        // The parent fragment is cast to BaseScreenModelFragment.
        LegacyTrackingUtils.trackScreenTransition(getActivity(), getScreen(), getParentScreen(), (BaseScreenModelFragment)getParentFragment(), index, getItemTitle(index));
    }

    public String getItemTitle(int index) {

        List<ScreenObject> items = getPageItems();

        // Indices follow the filtered page list, so they match pager positions rather than the raw
        // screen objects.
        if(items ==  null || items.size() <= index || index < 0) {
            return "unknown";
        }

        ScreenObject item = items.get(index);
        return item.getTitle();
    }

    private void setupWheel(View view) {
        this.etsyBar = (EtsyBarView)view.findViewById(R.id.etsy_bar);
        String[] titles = titleBuilder.buildTitles((PageWheel)screen);
        String[] groups = new String[titles.length];

        // Under a Page parent, titles of children with no screen objects of their own are dropped,
        // the same filter getPageItems uses, so wheel and pager positions line up; titles and
        // objects are walked in step.
        if(getParentScreen().getType().equals("Page")) {
            List<ScreenObject> items = screen.getScreenObjects();
            List<String> displayItems = new ArrayList<>();
            for(int i = 0; i < titles.length; i++) {
                ScreenObject item = items.get(i);
                if(item == null) {
                    continue;
                }

                List<ScreenObject> wheels = item.getScreenObjects();
                if(wheels == null || wheels.size() <= 0) {
                    continue;
                }
                displayItems.add(titles[i]);

            }
            titles = displayItems.toArray(new String[displayItems.size()]);
        }

        itemCount = titles.length;
        final SpinnerTextAdapter adapter = new SpinnerTextAdapter(getActivity(), titles);
        etsyBar.setViewAdapter(adapter);
        bindWheel(etsyBar);

        computeSelectedIndex();

        // For index 0 the current page's list view is attached here directly. Any other index is
        // set on the wheel, whose change listener moves the pager when no drag is running.
        if(selectedIndex == 0) {
            etsyBar.o(0, 0);
            notifyPagerChanged(pager);
        }else {
            etsyBar.setCurrentItem(selectedIndex);
        }
    }

    private void setupPager(View view) {

        if(getActivity() != null) {
            pager = (ViewPager) view.findViewById(R.id.pagewheel_viewpager);
            // The adapter uses this fragment's child fragment manager and the filtered page list.
            HomeHeaderPagerAdapter adapter = new HomeHeaderPagerAdapter(getActivity(), this, getPageItems());
            pager.setAdapter(adapter);
            notifyPagerChanged(pager);
        }
    }

    /**
     * No parent gives an empty list, a non-Page parent gives the screen's objects unchanged, and a
     * Page parent gives only the objects that have child screen objects.
     */
    protected List<ScreenObject> getPageItems() {

        List<ScreenObject> items;

        Screen parent = getParentScreen();
        if(parent == null) {
            items = new ArrayList<>();
        } else {
            if (!parent.isType("Page")) {
                items = this.screen.getScreenObjects();
            } else {
                List<ScreenObject> elements = this.screen.getScreenObjects();
                items = new ArrayList<>();
                for (ScreenObject element : elements) {
                    List<ScreenObject> wheels = element.getScreenObjects();
                    if (wheels != null && wheels.size() > 0) {
                        items.add(element);
                    }
                }
            }
        }
        return items;
    }

    private void setupPageListener(View view) {
        bindPageChange(pager);
    }

    private void scrollInfo(float progress) {

        float start = 0;
        // end is the header offset, plus the info text's measured height while the info is shown.
        float end = getInfoOffset();

        InfoPanelAnimator anim = (pageView != null && infoView != null) ? getInfoController() : infoController;
        if(anim != null && anim.isInfoVisible() && infoView != null) {
            end += infoView.getMeasuredHeight();
        }

        View container = getView();
        if(container == null) {
            return;
        }

        // Positive progress moves the view up, and infoProgress is the share of the range covered:
        // with end 144 and a translation of 144 - 36 = 108, it is 1 - 108/144 = 0.25.
        float translation =  container.getTranslationY() - 1 * progress;
        infoProgress = 1 - (translation - start) / (end - start);

        // Reaching the top closes the info: it is marked hidden, listeners are told, and the
        // button rotation and text alpha are reset.
        if(translation <= 0) {
            infoProgress = 1f;
            translation = 0;
            if(anim != null) {
                anim.setInfoVisible(false);
            }

            EventBus.getDefault().post(new VisibilityChangedEvent(false));

            if(pageView != null) {
                pageView.setRotation(0);
            }

            if(infoView != null) {
                infoView.setAlpha(0);
            }
        }

        if(translation >= end) {
            infoProgress = 0f;
            translation = end;
        }

        container.setTranslationY(translation);
        if(anim != null && anim.isInfoVisible()) {
            if(pageView != null) {
                pageView.setRotation((1 - infoProgress) * 0f);
            }

            if(infoView != null) {
                infoView.setAlpha(1- infoProgress);
            }

        }
        container.findViewById(R.id.wheel_divider).setAlpha(infoProgress);
    }

    private void bindWheelScroll(AbstractWheel wheel) {

        wheel.a(new antistatic.spinnerwheel.b() {
            @Override
            public void a(AbstractWheel source, int index, int value) {
                if(wheelIndex < 0) {
                    wheelIndex = index;
                }

                if(!scrolling) {
                    pager.setCurrentItem(value);
                }
            }
        });
    }

    /**
     * A tap on an item other than the current one stores it as pagerIndex, marks a selection as
     * pending and animates the wheel there.
     */
    private void bindWheelSelection(final AbstractWheel wheel) {

        wheel.a(new antistatic.spinnerwheel.c() {
            @Override
            public void b(AbstractWheel source, int index) {

                if(index == wheel.getCurrentItem()) {
                    return;
                }

                pagerIndex = index;
                pendingWheelSelect = true;
                wheel.setCurrentItem(index, true);
            }
        });

    }

    private void bindPageChange(final ViewPager target) {

        target.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                scrollToPage(target, index);
            }
        });

    }

    private void bindWheel(AbstractWheel wheel) {

        bindWheelScroll(wheel);
        bindWheelSelection(wheel);
        bindWheelTouch(wheel);
    }

    /**
     * Places the view below the action bar, except under a FormatGrid parent: as a top margin for
     * frame, linear or relative layout params, and as top padding for any other kind.
     */
    private void applyTopMargin(View view) {


        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        if(getParentScreen().getType().equals("FormatGrid")) {
            return;
        }
        int margin = (int)activity.getResources().getDimension(R.dimen.action_bar_height);
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) view.getLayoutParams()).setMargins(0, margin, 0, 0);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(0, margin, 0, 0);
        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(0, margin, 0, 0);
        } else {
            view.setPadding(0, margin, 0, 0);
        }
    }

    private void bindWheelTouch(final AbstractWheel wheel) {

        wheel.a(new antistatic.spinnerwheel.d() {

            @Override
            public void b(AbstractWheel source) {
                onWheelSelected(wheel);
            }


            @Override
            public void a(AbstractWheel source) {
                scrolling = true;
            }
        });
    }



    // Hands the list view of the current page to the lower action bar.
    private void notifyPagerChanged(ViewPager target) {

        // Pages are looked up by a tag equal to their position as an Integer; nothing happens if
        // that page view is missing or is not a LowerActionBarListView.
        View view = target.findViewWithTag(target.getCurrentItem());

        if (view instanceof LowerActionBarListView) {

            MegaActivity fetchedActivity = (MegaActivity)getActivity();

            if (fetchedActivity != null) {

                LowerActionBarListView tabbedListView = (LowerActionBarListView)view;

                fetchedActivity.getNavigationController().attachListView(tabbedListView);
            }
        }
    }

    public void reportPageView() {
        ScreenTracking.trackScreen(getActivity(), getParentScreen());
    }
}
