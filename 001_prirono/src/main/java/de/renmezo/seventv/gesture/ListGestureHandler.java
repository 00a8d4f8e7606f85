/*
 * Handles scroll gestures on list screens by weighing the active target and the ListScreen target
 * against the list view registered under ListView's class name. Scroll progress is read as 0 or
 * less for "at top", 1 or more for "fully moved", and anything strictly between for "mid-move".
 * Every handleScroll call first drags the navigation controller's lower action bar. It then splits
 * by the sign of the distance, either moving both targets or smooth-scrolling the list. A fling
 * halves the distance and derives the duration from it.
 */
package de.renmezo.seventv.gesture;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.screens.b.ListScreen;
import de.renmezo.seventv.views.AnimatedStickyListView;

public class ListGestureHandler extends BaseGestureHandler {

    public static final String TAG = ListGestureHandler.class.getSimpleName();


    public ListGestureHandler(MegaActivity activity) {
        super(activity);
    }


    /**
     * Returns true when neither target is registered at all. Otherwise, for position 0, it is true
     * if either target reports progress 0 or less. For example, active 0.4 with ListScreen 0 gives
     * true. Any other position gives false.
     */
    @Override
    public boolean canPullDown(int position) {
        ScrollTarget myTarget = getActiveTarget();
        ScrollTarget listScreen = targets.get(ListScreen.TAG);

        final boolean result;
        if(myTarget == null && listScreen == null) {
            result = true;
        } else {
            switch(position) {
                case 0:
                    result = isAtTop(position, myTarget, listScreen);
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;

    }


    /**
     * Returns true while either target sits strictly between 0 and 1, which lets a started move
     * continue past the top or bottom checks.
     */
    public boolean isScrolling(int position) {
        ScrollTarget myTarget = getActiveTarget();
        ScrollTarget listScreen = targets.get(ListScreen.TAG);

        final boolean result;


        switch(position) {
            case 0:
                result = isMidScroll(position, myTarget, listScreen); //inMove
                break;
            default:
                result = false;
                break;
        }
        return result;

    }



    /**
     * Returns true if either target has progress 1 or more. Unlike canPullDown, it returns false
     * when neither target is registered.
     */
    @Override
    public boolean canPullUp(int position) {
        boolean result = false;
        ScrollTarget myTarget = getActiveTarget();
        ScrollTarget listScreen = targets.get(ListScreen.TAG);

        switch(position) {
            case 0:
                boolean myTargetUp = myTarget != null && myTarget.getScrollProgress(position) >= 1;
                boolean listScreenUp = listScreen != null && listScreen.getScrollProgress(position) >= 1;
                result = myTargetUp || listScreenUp;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }


    protected boolean isMidScroll(int position, ScrollTarget  myTarget, ScrollTarget listScreen) {
        boolean result;

        boolean inMoveMyTarget = myTarget != null && myTarget.getScrollProgress(position) > 0f && myTarget.getScrollProgress(position) < 1f;
        boolean inMoveListScreen = listScreen != null && listScreen.getScrollProgress(position) > 0f && listScreen.getScrollProgress(position) < 1f;
        result = inMoveMyTarget || inMoveListScreen;

        return result;
    }


    @Override
    protected boolean handleScroll(float distance, int scrollMode) {
        // The list target is registered under the ListView class name, not under a fragment tag.
        ScrollTarget listView = targets.get(ListView.class.getName());


        // The lower action bar follows every scroll, in both directions, before the direction is
        // examined.
        if(activity.getNavigationController().getLowerActionBar() != null) {
            activity.getNavigationController().getLowerActionBar().dragBy(distance, null);
        }

        if(distance > 0) {
            return handleScrollDown(distance, scrollMode, listView);
        } else {
            return handleScrollUp(distance, scrollMode, listView);
        }
    }

    private void moveTargets(float distance) {
        ScrollTarget target = getActiveTarget();
        if(target != null) {
            target.setScrollProgress(0, distance);
        }

        final ScrollTarget listScreen = targets.get(ListScreen.TAG);
        if(listScreen != null) {
            listScreen.setScrollProgress(0, distance);
        }
    }


    /**
     * Targets move whenever canPullDown(0) or isScrolling(0) holds, whether or not the list is at
     * its top. Otherwise the list itself scrolls. It returns true in every case.
     */
    private boolean handleScrollDown(float distance, int scrollMode, ScrollTarget listView) {
        final boolean listIsReady = isListReady(listView);
        DebugingUtils.d(getClass().getSimpleName(), "handleScrollDown.listIsReady = " + listIsReady);
        if(listIsReady && (canPullDown(0) || isScrolling(0))) {
            moveTargets(distance);
        } else if(canPullDown(0) || isScrolling(0)) {
            moveTargets(distance);
        } else {
            smoothScrollList(distance, scrollMode, listView);
        }

        return true;
    }


    /**
     * Targets move only when the list is at its top and either canPullUp(0) or isScrolling(0)
     * holds. The list is smooth-scrolled in every case, even after the targets have moved.
     */
    private boolean handleScrollUp(float distance, int scrollMode, ScrollTarget listView) {
        final boolean listIsReady = isListReady(listView);
        DebugingUtils.d(getClass().getSimpleName(), "handleScrollUp.listIsReady = " + listIsReady);
        if(listIsReady && (canPullUp(0) || isScrolling(0))) {
            moveTargets(distance);
        }

        smoothScrollList(distance, scrollMode, listView);

        return true;
    }


    private boolean isAtTop(int position, ScrollTarget myTarget, ScrollTarget listScreen) {
        boolean myTargetUp = myTarget != null && myTarget.getScrollProgress(position) <= 0;
        boolean listScreenUp = listScreen != null && listScreen.getScrollProgress(position) <= 0;
        return myTargetUp || listScreenUp;
    }


    /**
     * Returns true when the target is not one of the three list types, when the list has no first
     * child, or when item 0 is visible with its top at exactly 0. For example, first visible 0
     * with top -12 gives false.
     */
    private boolean isListReady(ScrollTarget scrollTarget) {
        AdapterView listView = null;
        if(scrollTarget instanceof AnimatedStickyListView)  {
            listView = ((AnimatedStickyListView)scrollTarget).getWrappedList();
        } else if(scrollTarget instanceof ListView) {
            listView = ((ListView)scrollTarget);
        } else if(scrollTarget instanceof GridView) {
            listView = ((GridView)scrollTarget);
        }


        boolean result = true;
        if(listView != null) {
             if(listView.getChildAt(0) == null ||
                     (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0)
                     ) {
            } else {
                 result = false;
            }
        }

        return result;
    }


    /**
     * Targets that are not one of the three list types are left untouched.
     */
    private void smoothScrollList(float distance, int scrollMode, ScrollTarget scrollTarget) {
        if(scrollTarget instanceof AnimatedStickyListView)  {
            if (scrollMode == 1) {
                ((AnimatedStickyListView) scrollTarget).smoothScrollBy((int) (distance / 2), (int) Math.abs(distance / 8));
            } else {
                ((AnimatedStickyListView) scrollTarget).smoothScrollBy((int) distance, 0);
            }
        } else {
            AbsListView listView = null;
            if(scrollTarget instanceof ListView)  {
                listView = ((ListView)scrollTarget);
            } else if(scrollTarget instanceof GridView)  {
                listView = ((GridView)scrollTarget);
            }
            if(listView != null) {
                if (scrollMode == 1) {
                    // For a fling, -2400 becomes a scroll of -1200 px over 300 ms. A drag scrolls
                    // the full distance with duration 0.
                    listView.smoothScrollBy((int) (distance / 2), (int) Math.abs(distance / 8));
                } else {
                    listView.smoothScrollBy((int) distance, 0);
                }
            }
        }
    }
}
