/*
 * Horizontal scroll view for the programme grid that takes over a touch once a single move passes
 * a few pixels and routes its touches to one EpgGestureListener. A task posted from each
 * constructor creates that listener and its gesture detector and registers the view as its own
 * touch listener, so touch handling starts only after the task runs. On its first touches onTouch
 * hands the listener the inner vertical ScrollView, this view and the channel ScrollView, then
 * feeds every event to the detector. Scroll changes go to the Context when it implements
 * ScrollListener.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.epg.EpgGestureListener;

/**
 * A HorizontalScrollView with swipe handling.
 */
public class EPGScrollView extends HorizontalScrollView implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private float lastX = 0;
    private float lastY = 0;
    private EpgGestureListener touchHandler;

    public EPGScrollView(Context context) {
        super(context);
        post(createInitTask());
    }

    public EPGScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(createInitTask());
    }

    public EPGScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        post(createInitTask());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        // The down position is the reference for the first move; a down event itself is never
        // intercepted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }

        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            DebugingUtils.e(EpgGestureListener.class.getSimpleName(), "should not intercept, action is not a move action");
        }
        else {
            // Deltas are measured from the previous event, not from the down point, because the
            // reference moves on below, so only a fast enough step takes over.
            float dy = lastY - event.getY();
            float dx = lastX - event.getX();

            lastY = event.getY();
            lastX = event.getX();

            // Example: a step of 2 px across and 1 px down stays with the child; 4 px along either
            // axis takes the gesture.
            if (Math.abs(dx) < 3 && Math.abs(dy) < 3) {
                // nothing to do here..
            }
            else {
                intercept = true;
                DebugingUtils.i(EpgGestureListener.class.getSimpleName(), "should intercept");
            }
        }

        return intercept;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touchHandler.hasContentScroll()) {
            // Searched among this view's descendants; its listener swallows every touch, so the
            // inner view never scrolls from its own touches and is handed to the gesture listener
            // instead.
            final ScrollView s = (ScrollView)findViewById(R.id.epg_overview_group);

            s.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });

            touchHandler.setContentScroll(s);
        }

        if (!touchHandler.hasOverview()) {
            touchHandler.setOverview(this);
        }

        if (!touchHandler.hasChannelBar()) {
            // The channel bar is a sibling, so it is searched from the parent; each view is set
            // once, only while the listener reports it missing.
            touchHandler.setChannelBar((ScrollView)((View)getParent()).findViewById(R.id.epg_channel_group));
        }

        // Returning true means HorizontalScrollView's own onTouchEvent never runs, so horizontal
        // scrolling comes only from what the gesture listener does.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (getContext() instanceof ScrollListener) {
            ((ScrollListener)getContext()).onScrollChanged(l, t, oldl, oldt);
        }
    }

    private Runnable createInitTask() {
        return new Runnable() {
            @Override
            public void run() {
                touchHandler = new EpgGestureListener(getContext());
                gestureDetector = new GestureDetector(getContext(), touchHandler);

                setOnTouchListener(EPGScrollView.this);
            }
        };
    }
}
