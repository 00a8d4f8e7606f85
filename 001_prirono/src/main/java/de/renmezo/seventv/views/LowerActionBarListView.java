/*
 * List view that moves along Y by up to the lower action bar's height and fades a sibling shadow
 * as its first row scrolls away from the top. A task posted from each constructor reads the bar
 * height into maxOffset, finds the parent's R.id.shadow view and starts it invisible, then creates
 * a LowerActionBar gesture detector whose drag callback refreshes the shadow. setScrollProgress
 * clamps the translation to 0 through maxOffset, and canExpandList tells the bar whether the list
 * has content left to scroll.
 */
package de.renmezo.seventv.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ActionBarController;
import de.renmezo.seventv.gesture.ScrollTarget;

/**
 * ListView that works together with the LowerActionBar and fades a sibling
 * shadow view depending on the scroll position.
 */
@SuppressLint("HandlerLeak")
public class LowerActionBarListView extends ListView implements ScrollTarget {

    private View shadowView;

    private float maxOffset;
    private float translationFraction;
    private GestureDetector gestureDetector;

    public LowerActionBarListView(Context context) {
        super(context);
        
        post(createPostInitTask());
    }

    public LowerActionBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        post(createPostInitTask());
    }

    public LowerActionBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        post(createPostInitTask());
    }
    
    @Override
    public String getFragmentTag() {
        return ListView.class.getName();
    }

    @Override
    public float getScrollProgress(int itemIndex) {
        // Reports 0 for every index.
        return 0;
    }

    @Override
    public void setScrollProgress(int itemIndex, float dy) {
        float clampedTranslation = 0;
        final float maxOffset = this.maxOffset;
        final float newTranslationY = this.getTranslationY() - dy;
        // Example with maxOffset 120 at translation 60: dy 20 gives 40 and fraction one third; dy
        // 100 gives -40 and fraction 0; dy -80 gives 140, fraction 1 and so 120. While maxOffset
        // is 0, each case ends at translation 0.
        translationFraction = newTranslationY / maxOffset;
        if (newTranslationY <= 0) {
            translationFraction = 0;
        }
        else {
            clampedTranslation = newTranslationY;
        }
        if (clampedTranslation >= maxOffset) {
            translationFraction = 1;
        }

        this.setTranslationY(translationFraction * maxOffset);
    }

    public boolean canExpandList() {
        // False without an adapter, or when the first row is visible and the last visible row is
        // the adapter's last item, so all rows fit; a list scrolled past its first row always
        // counts as expandable.
        if (getFirstVisiblePosition() == 0) {
            if (getAdapter() == null) {
                return false;
            }
            if (getAdapter().getCount() - 1 == getLastVisiblePosition()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector exists only once the posted task has run; until then, events go straight to
        // the list.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(motionEvent);
        }

        return super.onTouchEvent(motionEvent);
    }

    private LowerActionBar getLowerActionBar() {
        // Null when the context is not a MegaActivity or the activity has no navigation
        // controller.
        if (getContext() == null ||
                !(getContext() instanceof MegaActivity)) {
            return null;
        }

        ActionBarController navController
                = ((MegaActivity)getContext()).getNavigationController();

        return (navController == null) ? null : navController.getLowerActionBar();
    }

    private void updateShadowAlpha() {
        if (shadowView == null) {
            return;
        }

        final View firstChild = getChildAt(0);

        if (firstChild == null) {
            return;
        }

        // Alpha is 1 once the first row is out of view; while it is visible, alpha is its top
        // offset divided by 100, capped at 1, so a top of -30 gives 0.3 and -150 gives 1.
        float value = 1;
        int firstVisiblePosition = getFirstVisiblePosition();
        if (firstVisiblePosition == 0) {
            final float childTop = (float)firstChild.getTop();
            value = Math.abs(childTop/100);
            if (value < 0) {
                value = 0;
            }
            else if (value > 1) {
                value = 1;
            }
        }

        shadowView.setAlpha(value);
    }

    private Runnable createPostInitTask() {
        return new Runnable() {
            @Override
            public void run() {
                // The list moves at most as far as the lower action bar is high.
                LowerActionBar lowerActionBar = getLowerActionBar();
                if (lowerActionBar != null) {
                    // Without a bar, maxOffset stays 0.
                    maxOffset = lowerActionBar.getHeight();
                }

                ViewGroup vg = (ViewGroup)getParent();
                if (vg != null) {
                    shadowView = vg.findViewById(R.id.shadow);
                    if (shadowView != null) {
                        shadowView.setAlpha(0f);
                    }
                }

                initGestureDetector();
            }
        };
    }

    private void initGestureDetector() {
        gestureDetector = LowerActionBar.createGestureDetector(getContext(), new LowerActionBar.DragListener() {
            @Override
            public void onDrag(float dragDelta) {
                updateShadowAlpha();
            }
        });
    }

}
