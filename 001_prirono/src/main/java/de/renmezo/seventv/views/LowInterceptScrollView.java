/*
 * Scroll view that takes over a move only while the summed vertical travel since the down event is
 * at least the summed horizontal travel, so mostly horizontal drags stay with its children. It
 * also feeds its own touch events to a gesture detector from LowerActionBar, created in a task
 * posted from the constructor, and turns off both fading edges.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ScrollView that intercepts a move only when the accumulated vertical
 * movement is at least as large as the horizontal one.
 */
public class LowInterceptScrollView extends MegaScrollView {

    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    private GestureDetector gestureDetector;

    public LowInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(createGestureInitTask());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: after resetting the totals, a down event falls through to the default
                // case so the parent class still records it.
                totalDx = totalDy = 0;
                lastX = event.getX();
                lastY = event.getY();

            default:
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                // Absolute steps are summed, so a zigzag counts its whole path; moves of 5 across
                // and 2 down, then 1 across and 6 down, give 6 against 8 and intercept.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;

                // Before any travel both totals are 0, and that case is also left to the children.
                return !(totalDx > totalDy ||
                        totalDx == 0 && totalDy == 0);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }

    private Runnable createGestureInitTask() {
        return new Runnable() {
            @Override
            public void run() {
                gestureDetector = LowerActionBar.createGestureDetector(getContext(), null);
            }
        };
    }
}
