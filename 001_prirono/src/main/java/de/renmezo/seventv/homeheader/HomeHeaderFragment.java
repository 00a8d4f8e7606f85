/*
 * Shows the home header as a looping carousel with one dot per real item, auto-advanced while
 * resumed, and slides the header up and fades it as content scrolls. getCarouselScreenObjects pads
 * the items with a copy of the last in front and a copy of the first at the end, so pages 1..n are
 * real and pages 0 and n+1 are duplicates. The page jumps in showNextItem and the dot mapping in
 * updateIndicatorSelection rely on this layout. onViewCreated builds the pager first, then the
 * dots, then selects the dot that matches the current page. Scroll state lives in
 * collapseFraction, and the collapse distance is cached in height.
 */
package de.renmezo.seventv.homeheader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.gesture.ScrollTarget;
import de.renmezo.seventv.models.HomeHeader;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.screens.b.HomeHeaderPagerAdapter;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.CaruselViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderFragment extends BaseScreenFragment implements ScrollTarget, CaruselViewPager.Caruselable {
    public static final String TAG = HomeHeaderFragment.class.getName();
    private DisplayUtils deviceConfig;
    /**
     * 0 when the header is fully shown, 1 when fully collapsed; getScrollProgress returns it for
     * any position.
     */
    private float collapseFraction;
    /**
     * Collapse distance in px: header height minus action bar height. 0 means it has not been
     * computed yet.
     */
    private int height = 0;

    public static BaseScreenFragment newInstance(Screen carouselScreen, Screen formatScreen) {
        BaseScreenFragment fragment = new HomeHeaderFragment();
        putScreens(fragment, carouselScreen, formatScreen);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public float getScrollProgress(int position) {
        return collapseFraction;
    }

    @Override
    public void setScrollProgress(int position, float scroll) {
        float maxScrollOffset;

        if (deviceConfig == null) {
            deviceConfig = DisplayUtils.getInstance(getActivity());
        }

        maxScrollOffset = getMaxScrollOffset();

        View view = getView();
        if (view != null) {
            // A positive scroll moves the header up. Example: max -500, translation -100 and
            // scroll 150 give -250, fraction 0.5 and alpha 0.5; a scroll of 500 gives -600,
            // clamped to -500 with fraction 1.
            float targetTranslation = view.getTranslationY() - scroll;

            collapseFraction = targetTranslation / (maxScrollOffset);

            if (targetTranslation <= maxScrollOffset) {
                targetTranslation = maxScrollOffset;
                collapseFraction = 1f;
            }
            // If maxScrollOffset is 0 because there is no activity, this check runs last and
            // resets the translation and fraction to 0. That overrides any 0/0 result from the
            // division above.
            if (targetTranslation >= 0) {
                targetTranslation = 0;
                collapseFraction = 0f;
            }

            view.setTranslationY(targetTranslation);

            View imageView = view.findViewById(R.id.root_home_header);
            imageView.setAlpha(1.0f - collapseFraction);
        }
    }

    @Override
    public void showNextItem() {
        View view = getView();
        if (view != null) {
            ViewPager pager = ((ViewPager) view.findViewById(R.id.homepage_view_pager));
            int currentItem = pager.getCurrentItem();
            int nextItem = currentItem;
            // On the trailing copy of the first item, this jumps without animation to the real
            // first item at page 1 and then advances, so the looping carousel keeps moving forward.
            if (nextItem == pager.getAdapter().getCount() - 1) {
                // Example: with 3 items the adapter has 5 pages; on page 4 it jumps silently to
                // page 1 and then animates to page 2.
                pager.setCurrentItem(1, false);
                nextItem = 2;
            } else {
                nextItem++;
            }
            pager.setCurrentItem(nextItem, true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflatedView = inflater.inflate(R.layout.frg_home_header, container, false);
        // Hides the pager and the dots when the screen has no objects.
        updateVisibility(inflatedView);
        return inflatedView;
    }

    @Override
    public void onPause() {
        // Stops the auto-advance handler while paused; onResume adds it back.
        super.onPause();
        View view = getView();
        if (view != null) {
            ((CaruselViewPager) view.findViewById(R.id.homepage_view_pager)).removeMessageHandler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            ((CaruselViewPager) view.findViewById(R.id.homepage_view_pager)).addMessageHandler();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupPager must run first because updateIndicatorSelection reads the pager's adapter.
        // setupIndicators must also come before it because the selection loops over the dots it
        // creates.
        setupPager(view);
        setupIndicators(view);
        updateIndicatorSelection(view);
        view.setTag("home_header");
        startCarousel(view);
        applyScrollTranslation(view);
        // Registration only happens when the host is a MegaActivity.
        if (getActivity() != null && getActivity() instanceof MegaActivity) {
            ((MegaActivity) getActivity()).registerFragment(this);
        }
    }

    protected int getIndicatorCount() {
        int screens = getCarouselScreenObjects().size();
        // Padded lists have n + 2 entries for n >= 2, so 4 or more; unpadded lists have 0 or 1.
        // Example: 3 items give 5 entries and 3 dots.
        return screens < 4 ? screens : screens - 2;
    }

    protected List<ScreenObject> getCarouselScreenObjects() {
        // With 0 or 1 objects, the screen's own list is returned without padding.
        if (screen.getScreenObjects().size() <= 1) {
            return screen.getScreenObjects();
        }
        List<ScreenObject> originList = screen.getScreenObjects();
        List<ScreenObject> returnList = new ArrayList<>();
        returnList.addAll(originList);
        // Example: [A, B, C] becomes [C, A, B, C, A].
        returnList.add(0, originList.get(originList.size() - 1));
        returnList.add(originList.get(0));
        return returnList;
    }

    protected float getMaxScrollOffset() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return 0;
        }

        if (deviceConfig == null) {
            deviceConfig = DisplayUtils.getInstance(activity);
        }

        // Negative because the header translates upward; setScrollProgress clamps to this value.
        float maxScroll = getHeaderHeight() * -1;

        return maxScroll;
    }

    private float getHeaderHeight() {
        // A nonzero value is reused; the first computation needs an activity, otherwise 0 is
        // returned and nothing is cached.
        if (height != 0) {
            return height;
        }
        int headerHeight = HeaderLayoutUtils.calculateHeaderHeight(getActivity());
        if (getActivity() != null) {
            // Subtracting the action bar height stops the collapse that many pixels short of the
            // full header height.
            height = (int) (headerHeight - getActivity().getResources().getDimension(R.dimen.action_bar_height));
            return height;
        }
        return 0;
    }

    private void setupPager(View view) {
        final ViewPager pager = (ViewPager) view.findViewById(R.id.homepage_view_pager);
        ViewGroup.LayoutParams pagerLayoutParams = pager.getLayoutParams();
        // The pager and its parent get the same computed header height.
        int newHeight = HeaderLayoutUtils.calculateHeaderHeight(getActivity());
        pagerLayoutParams.height = newHeight;
        HeaderLayoutUtils.setViewHeight((View) pager.getParent(), newHeight);
        pager.setLayoutParams(pagerLayoutParams);
        pager.invalidate();
        pager.setAdapter(new HomeHeaderPagerAdapter(getActivity(), this, getCarouselScreenObjects()));
        if (screen instanceof HomeHeader) {
            int selectedScreenObjectIndex = ((HomeHeader) screen).getSelectedScreenObjectIndex();
            if (selectedScreenObjectIndex >= 0 && selectedScreenObjectIndex < getIndicatorCount()) {
                // The saved index counts real items, so +1 skips the leading duplicate; index 0
                // opens page 1.
                pager.setCurrentItem(selectedScreenObjectIndex + 1);
            }
            // The listener is attached only for HomeHeader screens; otherwise the dots do not
            // follow page changes.
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateIndicatorSelection(getView());
                }
            });
        }
    }

    private void startCarousel(View view) {
        CaruselViewPager pager = ((CaruselViewPager) view.findViewById(R.id.homepage_view_pager));
        // Auto-advance needs more than one real item, which is also the case in which the list is
        // padded.
        if (screen.getScreenObjects().size() > 1) {
            pager.setCaruselable(this);
            pager.startMessageHandler();
        }
    }

    private void setupIndicators(View view) {
        ViewGroup indicatorContainer = (ViewGroup) view.findViewById(R.id.container_pager_indicator);
        indicatorContainer.removeAllViews();
        for (int i = 0; i < getIndicatorCount(); i++) {
            indicatorContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.view_home_pager_indicator, indicatorContainer, false));
        }
    }

    private void updateVisibility(View rootView) {
        ViewPager pager = (CaruselViewPager) rootView.findViewById(R.id.homepage_view_pager);
        ViewGroup indicatorContainer = (ViewGroup) rootView.findViewById(R.id.container_pager_indicator);
        if (HomeHeaderVisibility.hasScreenObjects(screen)) {
            pager.setVisibility(View.VISIBLE);
            indicatorContainer.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.GONE);
            indicatorContainer.setVisibility(View.GONE);
        }
    }

    private void applyScrollTranslation(View view) {
        if (deviceConfig == null) {
            deviceConfig = DisplayUtils.getInstance(getActivity());
        }
        if (deviceConfig.isTablet()) {
            // Only on tablets: the sibling scroll view in the parent is pushed down by the
            // collapse distance.
            View scrollView = ((ViewGroup) view.getParent()).findViewById(R.id.scrollview_frg_root);
            if (scrollView != null) {
                scrollView.setTranslationY(getHeaderHeight());
            }
        }
    }

    private void updateIndicatorSelection(View rootView) {
        ViewPager pager = ((ViewPager) rootView.findViewById(R.id.homepage_view_pager));
        int currentSelectedPage = pager.getCurrentItem();
        int adapterCount = pager.getAdapter().getCount();

        int selectedIndicatorIndex = currentSelectedPage;

        // An adapter count above 2 means the list is padded. Page 0 maps to the last real page.
        // Pages past count - 2, which is the trailing copy, map to page 1.
        if (adapterCount > 2) {
            if (currentSelectedPage == 0) {
                // the leading duplicate page stands for the last real page
                selectedIndicatorIndex = adapterCount - 2;
            } else if (currentSelectedPage > (adapterCount - 2)) {
                selectedIndicatorIndex = 1;
            } else {
                selectedIndicatorIndex = currentSelectedPage;
            }
        }

        ViewGroup indicatorContainer = (ViewGroup) rootView.findViewById(R.id.container_pager_indicator);
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View child = indicatorContainer.getChildAt(i);
            if (child instanceof ImageView) {
                // Padded pages are 1-based, so dot i matches page i + 1. Example: with 5 pages,
                // page 0 lights dot 2 and page 4 lights dot 0. Unpadded pages map to dots
                // directly.
                if ((adapterCount > 2 && i == selectedIndicatorIndex - 1) || (adapterCount <= 2 && i == selectedIndicatorIndex)) {
                    ((ImageView) child).setImageResource(R.drawable.indicator_dot_active);
                } else {
                    ((ImageView) child).setImageResource(R.drawable.indicator_dot);
                }
            }
        }

    }
}
