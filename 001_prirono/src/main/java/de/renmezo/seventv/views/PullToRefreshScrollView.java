/*
 * ScrollView that reports over-scroll requests and scroll changes to a ScrollEventListener and
 * finger release to a ReleaseListener. It also refuses positive deltaY scroll requests while the
 * view is translated by a positive amount. The translation is set outside this class; this view
 * only reads getTranslationY.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends ScrollView {

    private ScrollEventListener scrollListener;
    private ReleaseListener touchListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener always sees the raw request first. The base scroll runs when deltaY <= 0 or
     * when translationY is not positive. Example: a translationY of 40 and a deltaY of 10 return
     * false without scrolling, so the offset stays put until the translation drops to 0 or below.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (scrollListener != null) {
            scrollListener.onOverScrolled(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        if (deltaY <= 0 || (deltaY > 0 && getTranslationY() <= 0.f)) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }else{
            return false;
        }
    }

    /**
     * Passes the current offsets plus the change since the last call; for example, t 120 after
     * oldt 100 gives a deltaY of 20.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            int currentY = getScrollY();
            final int currentX = getScrollX();

            scrollListener.onScrollChangedEvent(currentX, currentY, l - oldl, t - oldt);
        }
    }

    public void setOnScrollListener(ScrollEventListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Overloads View.setOnTouchListener with a different parameter type, so it does not replace
     * the standard touch listener; it only stores the release callback.
     */
    public void setOnTouchListener(ReleaseListener touchListener) {
        this.touchListener = touchListener;
    }


    /**
     * The release callback runs before the base ScrollView handles the up event, and the base
     * class's return value is passed through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null)
                touchListener.onRelease();
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollEventListener {
        public abstract void onScrollChangedEvent(int l, int t, int deltaX, int deltaY);

        public abstract void onOverScrolled(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    public interface ReleaseListener {
        public abstract void onRelease();
    }


}
