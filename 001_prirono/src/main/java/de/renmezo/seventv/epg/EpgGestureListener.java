/*
 * Drives the EPG grid from a GestureDetector. Fling and scroll callbacks move the horizontal
 * overview, and scroll also moves the program content and the channel bar vertically by the same
 * amount, which keeps the two columns aligned. The three views are attached through setters after
 * construction, and any that is still null is skipped, with a log line for the vertical pair.
 * Density-based factors, computed once in the constructor, scale fling distance and duration.
 */
package de.renmezo.seventv.epg;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.EPGScrollView;

public class EpgGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    private ScrollView channelBar;
    private EPGScrollView overview;
    private ScrollView contentScroll;

    private float flingDurationFactor;
    private float flingDistanceFactor;

    public EpgGestureListener(Context context) {
        this.context = context;

        // Some device specific constants to tweak the fling...
        flingDurationFactor = 7.5f * DisplayUtils.getInstance(context).getDensity();
        flingDistanceFactor = 10.0f / DisplayUtils.getInstance(context).getDensity();
    }

    public boolean hasChannelBar() {
        return channelBar != null;
    }

    public boolean hasOverview() {
        return overview != null;
    }

    public boolean hasContentScroll() {
        return contentScroll != null;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Flings slower than 150dp/s horizontally are consumed without animating anything.
        boolean isBelowHorizontalThreshold = Math.abs(velocityX) < DisplayUtils.getInstance(context).dpToPx(150);
        if (isBelowHorizontalThreshold) {
            return true;
        } else {
            // animate the horizontal scroll with distance and duration derived from velocityX
            if (overview != null) {
                // The minus sign makes a leftward fling, which has negative velocity, scroll
                // forward in time. Example at density 2, where the distance factor is 5 and the
                // duration factor 15: velocityX -2000 adds 400 px to the current scrollX, animated
                // over |-2000/15| = 133 ms.
                int distancePx = (int) -(velocityX / flingDistanceFactor);
                int absoluteDistancePx = overview.getScrollX() + distancePx;
                // Animates the view's scrollX property from its current value to the target, so
                // the fling is a fixed tween of the computed length rather than a decaying fling.
                ObjectAnimator animation = ObjectAnimator.ofInt(overview, "scrollX", absoluteDistancePx);
                int duration = Math.abs((int) ((velocityX / flingDurationFactor)));
                animation.setDuration(duration);
                animation.start();
            }
            // Returns false once the animation has started; only the slow flings that do nothing
            // return true.
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A move larger than 30dp on either axis in a single callback is dropped whole, with
        // neither axis applied, and true is returned. Smaller moves are applied and false is
        // returned.
        boolean isOverHorizontalThreshold = Math.abs(distanceX) > DisplayUtils.getInstance(context).dpToPx(30);
        boolean isOverVerticalThreshold = Math.abs(distanceY) > DisplayUtils.getInstance(context).dpToPx(30);

        if (isOverHorizontalThreshold || isOverVerticalThreshold) {
            DebugingUtils.e(getClass().getSimpleName(), "onScroll(), intercept scroll because distanceX or distanceY"
                    + "greater than SCROLL_LIMIT");
            return true;
        } else {
            // The same distanceY goes to both vertical views, truncated to whole pixels on each
            // call.
            scrollVerticalBy(distanceY);
            if (overview != null) {
                overview.scrollBy((int) distanceX, 0);
            }
            return false;
        }
    }


    public void setChannelBar(ScrollView channelBar) {
        this.channelBar = channelBar;
    }

    public void setOverview(EPGScrollView overview) {
        this.overview = overview;
    }

    public void setContentScroll(ScrollView contentScroll) {
        this.contentScroll = contentScroll;
    }

    /**
     * Content and channel bar are scrolled separately, so a missing one does not stop the other
     * from moving.
     */
    private void scrollVerticalBy(float dy) {
        if (contentScroll != null) {
            contentScroll.scrollBy(0, (int) dy);
        } else {
            DebugingUtils.e(getClass().getSimpleName(), "argh... no scroll view");
        }
        if(channelBar != null) {
            channelBar.scrollBy(0, (int) dy);
        } else {
            DebugingUtils.e(getClass().getSimpleName(), "argh... no channel bar");
        }
    }
}
