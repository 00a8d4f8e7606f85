/*
 * Pull-to-refresh scroll view built on the handmark library base class. The overrides m and f both
 * return a new InterceptScrollView, and a returns a MegaLoadingLayout built from the given
 * attributes. The inner view forwards each over-scroll, together with its computed scroll range
 * and this outer view, to c.a. It also reports scroll positions to an optional
 * ScrollPositionListener and declines to intercept gestures that have moved more sideways than
 * vertically. setOnScrollListener on the outer view reaches the inner one only through Vi.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.obvovan.myvideo.R;

public class MegaPullToRefreshScrollView extends com.handmark.pulltorefresh.library.PullToRefreshScrollView{

    public static interface ScrollPositionListener {
        public void onScrolled(int x, int y, Context context);
    }

    private class InterceptScrollView extends ScrollView {

        /**
         * lastX, lastY and the two totals are reset on each ACTION_DOWN; the totals add up
         * absolute per-move distances, not net displacement, so moving back and forth still
         * counts.
         */
        private float lastX = 0;
        private float lastY = 0;
        private float totalDeltaX;
        private float totalDeltaY;

        public InterceptScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The base result is computed first and returned unchanged; the extra call only passes the
         * deltas, positions, scroll range and touch flag on.
         */
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            com.handmark.pulltorefresh.library.c.a(MegaPullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);
            return returnValue;
        }

        /**
         * Distance the first child can scroll: the child's height minus the view's inner height.
         * Example: a 1500 px child in an 800 px view with 20 px top and bottom padding gives 1500
         * - 760 = 740; a shorter child, or no child, gives 0.
         */
        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }

        private ScrollPositionListener scrollListener;

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            if (scrollListener != null) {
                int currentY = getScrollY();
                int currentX = getScrollX();

                scrollListener.onScrolled(currentX, currentY, null);
            }
        }

        public void setOnScrollListener(ScrollPositionListener scrollListener) {
            this.scrollListener = scrollListener;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    totalDeltaX = totalDeltaY = 0;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curX = ev.getX();
                    float curY = ev.getY();
                    totalDeltaX += Math.abs(curX - lastX);
                    totalDeltaY += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;
                    // leave horizontal gestures (and moves without distance) to the children
                    if (totalDeltaX > totalDeltaY || (totalDeltaX == 0 && totalDeltaY == 0))
                        return false;
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        }

    }

    /**
     * Gives the inner view the fixed id R.id.scrollview.
     */
    protected InterceptScrollView createInnerScrollView(Context context, AttributeSet attrs) {
        InterceptScrollView scrollView = new InterceptScrollView(context, attrs);

        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    /**
     * Does nothing when Vi is not an InterceptScrollView.
     */
    public void setOnScrollListener(ScrollPositionListener scrollListener) {
        if (Vi instanceof InterceptScrollView) {
            ((InterceptScrollView) Vi).setOnScrollListener(scrollListener);
        }
    }

    @Override
    protected ScrollView m(Context context, AttributeSet attrs) {
        return createInnerScrollView(context, attrs);
    }

    @Override
    protected View f(Context context, AttributeSet attrs) {
        return createInnerScrollView(context, attrs);
    }

    public MegaPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected com.handmark.pulltorefresh.library.a.d a(Context context, PullToRefreshBase.b mode, TypedArray attrs) {
        com.handmark.pulltorefresh.library.a.d loadingLayout = new MegaLoadingLayout(context, attrs);
        return  loadingLayout;

    }



}
