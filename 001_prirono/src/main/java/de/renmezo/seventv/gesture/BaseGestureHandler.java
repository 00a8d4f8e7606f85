/*
 * Turns vertical scroll and fling gestures into either a drag of the pull-to-refresh header or a
 * scroll handed to a subclass. The constructor builds a GestureDetector that reports back to this
 * object, and keeps the tag-keyed target map returned by the activity. The onScroll and onFling
 * callbacks filter out extreme input and then choose a path. A drag goes to the header only when
 * canHandleScroll agrees, and everything else goes to the abstract handleScroll with scroll mode 0
 * for a drag or 1 for a fling.
 */
package de.renmezo.seventv.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatScreen;
import de.renmezo.seventv.homeheader.HomeHeaderFragment;

import java.util.HashMap;

public abstract class BaseGestureHandler extends GestureDetector.SimpleOnGestureListener {


    public static final String TAG = BaseGestureHandler.class.getName();

    /**
     * Created with this object as its listener, so touch events fed to it come back through
     * onScroll and onFling.
     */
    protected GestureDetector gestureDetector;

    /**
     * Holds the scroll targets keyed by fragment tag or class name. The register method adds to or
     * replaces entries in this same map.
     */
    protected HashMap<String, ScrollTarget> targets;

    protected MegaActivity activity;

    public BaseGestureHandler(MegaActivity activity) {
        gestureDetector = new GestureDetector(activity, this);
        this.targets = activity.getFragmentsByTag();
        this.activity = activity;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // slow flings are consumed without scrolling
        if (Math.abs(velocityY) < 1000) {
            return true;
        }

        // The velocity is negated so its sign matches onScroll's distanceY. For example, a
        // downward fling at velocityY 1500 becomes handleScroll(-1500, 1).
        return handleScroll(-velocityY, 1 /* fling */);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
        // jumps larger than 90 are ignored
        if(Math.abs(distanceY) > 90) {
            return true;
        }

        boolean handleScroll = true;

        // The header takes the drag only in mode 0. In that case onScroll returns true without
        // calling handleScroll.
        if (canHandleScroll(distanceY, 0)) {
            dragHeader(distanceY);
        } else {
            handleScroll = handleScroll(distanceY, 0);
        }

        return handleScroll;

    }



    public void register(String key, ScrollTarget target) {
        targets.put(key, target);
    }

    abstract public boolean canPullDown(int position);

    abstract public boolean canPullUp(int position);

    /**
     * Returns true only for a drag (mode 0) while the header host exists, accepts this distance
     * through canPull, and the subclass's canPullDown(0) also allows it.
     */
    protected boolean canHandleScroll(float distanceY, int scrollMode) {
        if (scrollMode == 1) {
            // the header is never dragged by a fling
            return false;
        }
        final boolean canHandleCanPull;
        final PullRefreshHost header = activity.getLowerActionBar();
        if(header == null || !header.canPull(distanceY)) {
            canHandleCanPull = false;
        } else {
            canHandleCanPull = canPullDown(0);
        }

        return canHandleCanPull;
    }

    /**
     * Looks up the target under FormatScreen.TAG first, then under HomeHeaderFragment.TAG, and
     * returns null if neither is registered.
     */
    protected ScrollTarget getActiveTarget () {
        // falls back to the home header when no format screen is registered
        ScrollTarget handledTarget = targets.get(FormatScreen.TAG);
        if (handledTarget == null) {
            handledTarget = targets.get(HomeHeaderFragment.TAG);
        }

        return handledTarget;

    }


    /**
     * The distance is positive when the finger moves up and negative when it moves down. Its
     * return value becomes the result of onScroll or onFling.
     */
    protected abstract boolean handleScroll(float distance, int scrollMode);


    protected void dragHeader(float distanceY) {
        final PullRefreshHost upperController = activity.getLowerActionBar();
        if (upperController != null) {
            upperController.pullBy(distanceY);
        }
    }


    /**
     * Neither gesture callback here calls this, so the header snaps back or starts a refresh only
     * when outside code calls it at the end of a gesture.
     */
    public void releaseHeader() {
        final PullRefreshHost upperController = activity.getLowerActionBar();
        if (upperController != null) {
            upperController.onRelease();
        }
    }
}
