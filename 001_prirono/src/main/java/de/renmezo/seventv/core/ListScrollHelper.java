/*
 * Fades a header view in as content scrolls, driving its alpha from one tracked vertical offset.
 * The attach methods wire the offset source: a MegaScrollView listener, list scroll callbacks, or
 * a pull-to-refresh scroll view combined with its controller's translation. Every source writes
 * the shared scrollY field and then calls updateHeaderAlpha, which maps offsets of 0 to 100 pixels
 * onto alpha 0 to 1. bindViews has to run before scrolling starts so the header is known.
 * onDestroy removes the refresh listener that attachPullToRefresh adds to the controller.
 */
package de.renmezo.seventv.core;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.gesture.PullRefreshController;
import de.renmezo.seventv.views.MegaScrollView;
import de.renmezo.seventv.views.PullToRefreshScrollView;

public class ListScrollHelper {

    /**
     * Height of the first visible child, sampled once by onListScrolled and reused to turn the
     * first visible position into a pixel offset.
     */
    private int itemHeight;
    private int headerHeight;
    /**
     * Set on the first measured list scroll as total item count times itemHeight; overlapsHeader
     * records whether that list height exceeds headerHeight, and list scrolls change the alpha
     * only when it does.
     */
    private int scrollThreshold;
    private boolean measured = false;
    private boolean overlapsHeader = false;

    private final Fragment fragment;

    private PullToRefreshScrollView pullRefreshView;
    private PullRefreshController pullRefreshController;

    private View headerView;

    /**
     * Last known vertical offset in pixels, written by every scroll source and read by
     * updateHeaderAlpha.
     */
    private int scrollY;

    public ListScrollHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void hideHeader() {
        headerView.setAlpha(0);
    }

    /**
     * Lets a caller push an offset directly, with the same effect as a scroll callback.
     */
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
        updateHeaderAlpha();
    }

    protected void updateHeaderAlpha() {
        if (headerView != null) {
            // header fades in over the first 100 pixels of scrolling
            if (scrollY > 100) {
                headerView.setAlpha(1f);
            } else {
                // Dividing by 100f keeps the fraction: scrollY 40 gives alpha 0.4, and scrollY 100
                // gives exactly 1.
                float alpha = scrollY / 100f;
                headerView.setAlpha(alpha);
            }
        }
    }

    public void bindViews(View root, int headerId, int contentId) {
        // While headerView is null, updateHeaderAlpha does nothing.
        this.headerView = root.findViewById(headerId);
        View contentView = root.findViewById(contentId);
        // The height is read here, so it is 0 if the content view has not been laid out yet.
        this.headerHeight = contentView.getHeight();
    }

    public void attachToMegaScroll(MegaScrollView scrollView) {
        // Only the vertical position is passed on.
        scrollView.setOnScrollListener(new MegaScrollView.ScrollPositionListener() {
            @Override
            public void onScrollPositionChanged(int x, int y) {
                applyScrollOffset(y);
            }
        });
    }

    private void applyScrollOffset(int scrollY) {
        this.scrollY = scrollY;
        updateHeaderAlpha();
    }

    public void attachStickyList(StickyListHeadersListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int totalItemCount) {
                onListScrolled(absListView, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                onListScrollStateChanged(absListView, i);
            }
        });
    }

    public void attachListView(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int totalItemCount) {
                onListScrolled(absListView, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                onListScrollStateChanged(absListView, i);
            }
        });
    }

    /**
     * Registers a listener on the pullRefreshController and the PullToRefreshScrollView.
     * scrollY gets updated either on onScrollChangedEvent or onOverScrolled.
     */
    public void attachPullToRefresh(final PullRefreshController controller,
                                    PullToRefreshScrollView megaScrollView,
                                    final PullToRefreshScrollView.ScrollEventListener listener) {

        pullRefreshController = controller;
        pullRefreshView = megaScrollView;

        // Wraps the caller's listener so it still gets every event, then feeds positions into
        // updateFromPullRefresh.
        PullToRefreshScrollView.ScrollEventListener listener2 = new PullToRefreshScrollView.ScrollEventListener() {
            @Override
            public void onScrollChangedEvent(int x, int y, int oldX, int oldY) {
                if (listener != null) {
                    listener.onScrollChangedEvent(x, y, oldX, oldY);
                }
                updateFromPullRefresh(controller, y, oldY);
            }

            @Override
            public void onOverScrolled(int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, int overScrollX, int overScrollY, boolean clampedY) {
                if (listener != null) {
                    listener.onOverScrolled(scrollX,
                            scrollY,
                            scrollRangeX,
                            scrollRangeY,
                            maxOverScrollX,
                            maxOverScrollY,
                            overScrollX,
                            overScrollY,
                            clampedY);
                }
                updateFromPullRefresh(controller, scrollRangeY, scrollY);
            }
        };

        megaScrollView.setOnScrollListener(listener2);

        // releaseCallback reads pullRefreshController and pullRefreshView, so it is added only
        // after both fields are set above.
        controller.addListener(releaseCallback);
    }

    /**
     * With a positive controller translation (content pulled down), the translation replaces the
     * offset, but only while the view sits at its top (y 0 and oldY not above 0); translation 50
     * then gives scrollY 50 and alpha 0.5. Otherwise the scroll view's own y is used.
     */
    private void updateFromPullRefresh(PullRefreshController controller, int y, int oldY) {
        int translationY = (int) controller.getTranslation();

        if (translationY > 0) {
            if (oldY > 0 || y != 0) {
                return;
            }
            this.scrollY = translationY;
        } else {
            this.scrollY = y; // Don't do this while pull to refresh
        }
        updateHeaderAlpha();
    }

    /**
     * Created with the helper, added by attachPullToRefresh and removed in onDestroy; after a
     * refresh it recomputes the offset in the same way, falling back to the scroll view's current
     * scrollY.
     */
    private PullRefreshController.RefreshListener releaseCallback = new PullRefreshController.RefreshListener() {
        @Override
        public void onRefresh() {
            DebugingUtils.i(ListScrollHelper.this.getClass().getSimpleName(), "onPullToRefreshReleaseComplete, HIDE sep");

            int translationY = (int) pullRefreshController.getTranslation();
            if (translationY > 0) {
                scrollY = translationY;
            } else {
                scrollY = pullRefreshView.getScrollY();
            }
            updateHeaderAlpha();
        }
    };

    /**
     * Estimates the offset as the pixels hidden above the first child plus the whole items above
     * it: first visible position 3, child top -25 and itemHeight 60 give 25 + 180 = 205. The
     * estimate holds when all items share the first child's height.
     */
    protected void onListScrolled(AbsListView view, int totalItemCount) {
        View child = view.getChildAt(0);
        // With no items or no laid-out child there is nothing to measure, so the event is ignored
        // and measuring waits for a later call.
        if (totalItemCount < 1 || child == null) {
            return;
        }

        if (!measured) {
            itemHeight = child.getHeight();
            // For example, 20 items of 60 px give 1200, which against a 300 px headerHeight sets
            // overlapsHeader.
            scrollThreshold = totalItemCount * itemHeight;
            if (scrollThreshold > headerHeight) {
                overlapsHeader = true;
            } else {
                overlapsHeader = false;
            }
            measured = true;
        }

        scrollY = -child.getTop() + view.getFirstVisiblePosition() * itemHeight;
        if (overlapsHeader) {
            updateHeaderAlpha();
        }
    }

    /**
     * Resyncs the offset once scrolling stops; itemHeight is still 0 if no onListScrolled call has
     * measured yet, leaving only the first child's offset.
     */
    private void onListScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getChildAt(0) != null) {

            scrollY = -view.getChildAt(0).getTop() + view.getFirstVisiblePosition() * itemHeight;
            if (overlapsHeader) {
                updateHeaderAlpha();
            }
        }
    }

    /**
     * Clean up
     */
    public void onDestroy() {
        // Null when attachPullToRefresh never ran.
        if (null != pullRefreshController) {
            pullRefreshController.removeListener(releaseCallback);
        }
    }
}
