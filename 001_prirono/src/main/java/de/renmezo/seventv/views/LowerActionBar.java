/*
 * Bottom bar of action items that slides along its Y translation between 0, fully shown, and the
 * bar-height dimension, fully hidden. Static helpers pass scroll and fling gestures from any view
 * to the activity's navigation controller. An attached LowerActionBarListView can stop the bar
 * from moving when the list cannot expand. A task posted from each constructor hides the bar
 * unless setState ran first, and isEnabled keeps the bar inert while it holds no items, and on
 * tablets unless forceEnabled was set in XML.
 */
package de.renmezo.seventv.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.widget.LinearLayout;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.ui.AnimatorEndListener;
import de.renmezo.seventv.ui.DisplayUtils;

/**
 * A view which represents a base view container for {@link LowerActionBar} items.
 *
 */
public class LowerActionBar extends LinearLayout {

    public static interface DragListener {
        void onDrag(float dragDelta);
    }

    public static interface ActionBarStateListener {
        void onTranslationChanged(int actionBarHeight, float translationY);
    }

    public static interface ActionBarClickListener {
        void onActionBarClick();
    }

    /**
     * Shared by all instances and read from the dimension resource on first use; -1 means not
     * loaded yet.
     */
    private static int height = -1;

    /**
     * Raised while a fling animation runs so a second fling cannot start another animator over it.
     */
    private boolean animating = false;

    private LowerActionBarListView listView;
    /**
     * Set by setState so the posted sync task keeps that translation instead of hiding the bar,
     * then cleared by that task.
     */
    private boolean translationPinned = false;

    private boolean forceEnabled = false;

    public LowerActionBar(Context context) {
        super(context);

        post(createSyncTask());
    }

    public LowerActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyleAttributes(context, attrs);
        post(createSyncTask());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LowerActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readStyleAttributes(context, attrs);
        post(createSyncTask());

    }

    /**
     * Returns null unless the context is a MegaActivity; the detector never claims an event, since
     * both handlers return false.
     */
    public static GestureDetector createGestureDetector (final Context context, final DragListener dragListener) {
        if (!(context instanceof MegaActivity)) {
            return null;
        }

        final MegaActivity activity = (MegaActivity)context;

        return new GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                return handleScroll(dragListener, activity, dy, null);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return handleFling(activity, velocityY);
            }
        });
    }

    public static boolean handleScroll(DragListener dragListener, MegaContentActivity activity, float dy, ActionBarStateListener stateListener) {
        // A scroll step over 50 px in either direction is dropped and reaches neither the
        // controller nor the drag listener.
        if (Math.abs(dy) > 50) {
            return false;
        }

        activity.getNavigationController().animateActionBarStateWithListener(dy, stateListener);

        if (dragListener != null) {
            dragListener.onDrag(dy);
        }

        return false;
    }

    private static int getBarHeight(Context context) {
        if (height < 0) {
            height = (int)context.getResources().getDimension(R.dimen.lower_action_bar_height);
        }

        return height;
    }

    private static boolean handleFling(MegaActivity activity, float velocityY) {
        // Only flings faster than 1000 px/s up or down go to the controller; slower ones leave the
        // bar where the drag left it.
        if (velocityY > 1000 || velocityY < -1000) {
            activity.getNavigationController().animateFling(velocityY);
        }
        return false;
    }

    public void addItem(int drawableId, int labelId, OnClickListener clickListener, int textColor, ActionBarClickListener actionBarListener) {
        addView(LowerActionItem.create(getContext(), drawableId, labelId, clickListener, textColor, actionBarListener));
    }

    /**
     * Defines a specialized {@link LowerActionBarListView} which is associated with the 
     * {@link LowerActionBar} instance.
     * 
     * @param listView the list view to attach
     */
    public void attachListView(LowerActionBarListView listView) {
        this.listView = listView;
        refreshVisibility();
    }

    public void hideAnimated() {
        // Removing the items first also makes isEnabled false until new items are added.
        removeItems();

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getBarHeight(getContext()));
        yAnim.start();
    }

    public LowerActionItem getItemAt(int index) {

        if (index < 0) {
            return null;
        }

        // Indices past the last child yield null from getChildAt; the cast assumes every child was
        // added through addItem.
        return (LowerActionItem)getChildAt(index);
    }

    public float getState() {
        return getTranslationY();
    }

    public void setState(float newState) {
        translationPinned = true;
        setTranslationY(newState);
    }

    public void animateFling(float velocity) {
        // Ignored while disabled, while an attached list cannot expand, or while an earlier fling
        // is still animating.
        if (!isEnabled() || (listView != null && !listView.canExpandList()) || animating) {
            return;
        }

        // An upward fling, which has a negative velocity, shows the bar at 0; a downward one hides
        // it at the bar height.
        final float value = (velocity < 0) ? 0 : getBarHeight(getContext());
        final ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, value);

        yAnim.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });

        // Raised just before start and lowered in the end listener above.
        animating = true;
        yAnim.start();
    }

    public void dragBy(float dragDelta, ActionBarStateListener stateListener) {
        // When the list cannot expand, drags are ignored only once the bar is fully shown at 0, so
        // a partly hidden bar can still be dragged.
        if (!isEnabled() || (listView != null && !listView.canExpandList() && getTranslationY() == 0)) {
            return;
        }

        int barHeight = getBarHeight(getContext());

        // We don't want to step out of the possible boundaries
        float newTranslationY = getTranslationY() - dragDelta;
        // Example with a 120 px bar at 100: a delta of 30 gives 70 and shows more of the bar; a
        // delta of -50 gives 150, clamped to 120.
        if (newTranslationY < 0) {
            newTranslationY = 0;
        }
        if (newTranslationY > barHeight) {
            newTranslationY = barHeight;
        }

        setTranslationY(newTranslationY);

        if (stateListener != null) {
            stateListener.onTranslationChanged(barHeight, newTranslationY);
        }
    }

    public void hide() {
        // Uses the current view height instead of the cached bar dimension and moves at once
        // without animation.
        setTranslationY(getHeight());
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        final boolean isTabletDevice = DisplayUtils.getInstance(getContext()).isTablet();
        // On phones the bar is enabled whenever it holds items; on tablets it also needs
        // forceEnabled.
        return (forceEnabled || !isTabletDevice) && getChildCount() > 0;
    }

    /**
     * Removes all of the items from the {@link ViewGroup} child cache which were previously
     * added via {@link #addItem(int, int, OnClickListener, int, ActionBarClickListener)}.
     */
    public void removeItems() {
        removeAllViews();
    }

    public void setListView(LowerActionBarListView nextView) {
        listView = nextView;
    }

    public void refreshVisibility() {
        final boolean isTabletDevice = DisplayUtils.getInstance(getContext()).isTablet();
        // On tablets without forceEnabled the translation is left as it is; otherwise the bar
        // animates fully into view.
        if (!forceEnabled && isTabletDevice) {
            return;
        }

        final ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0);
        yAnim.start();
    }

    private Runnable createSyncTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (!translationPinned) {
                    int value = getBarHeight(getContext());
                    setTranslationY(value);
                } else {
                    translationPinned = false;
                }
            }
        };
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        final TypedArray attsDecl = context.obtainStyledAttributes(attrs, R.styleable.LowerActionBar);

        // getIndex yields the styleable index of each attribute set in XML; recycle releases the
        // TypedArray and must follow the last read.
        for (int i = 0; i < attsDecl.getIndexCount(); i++) {
            switch (attsDecl.getIndex(i)) {
                // Index 0 is read as forceEnabled, so it must match the first entry of
                // R.styleable.LowerActionBar.
                case 0:
                    forceEnabled = attsDecl.getBoolean(0, false);
                    break;
            }
        }

        attsDecl.recycle();
    }

}
