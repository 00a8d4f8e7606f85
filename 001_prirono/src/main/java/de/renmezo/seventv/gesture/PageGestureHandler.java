/*
 * Handles scroll gestures on paged screens by pairing the active target with a screen holder. The
 * holder is looked up under FormatTeaserScreenFragment.TAG, falling back to ScreenHolder.TAG. Both
 * pull checks require every registered target to agree, counting a missing target as agreeing.
 * handleScroll pushes the raw distance into both targets unless it is a positive distance arriving
 * while canPullUp already holds. It always reports the gesture as consumed.
 */
package de.renmezo.seventv.gesture;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.contentscreens.ScreenHolder;
import de.renmezo.seventv.screens.FormatTeaserScreenFragment;
import de.renmezo.seventv.screens.b.ListScreen;

public class PageGestureHandler extends BaseGestureHandler{





    public PageGestureHandler(MegaActivity activity) {
        super(activity);
    }


    /**
     * Returns true when no target is registered. For position 0, it is true only if each present
     * target is at 0 or less. For example, active 0 with holder 0.3 gives false. Any other
     * position gives true.
     */
    @Override
    public boolean canPullDown(int position) {
        ScrollTarget myTarget = getActiveTarget();

        ScrollTarget screenHolder = targets.get(FormatTeaserScreenFragment.TAG);
        if(screenHolder == null) {
            screenHolder = targets.get(ScreenHolder.TAG);
        }

        if(myTarget == null && screenHolder == null) {
            return true;
        } else {
            final boolean result;
            switch(position) {
                case 0:
                    boolean myTargetUp = myTarget == null || myTarget.getScrollProgress(position) <= 0;
                    boolean screenHolderUp = screenHolder == null || screenHolder.getScrollProgress(position) <= 0;
                    result = myTargetUp && screenHolderUp;
                    break;
                default:
                    result = true;
                    break;
            }
            return result;
        }
    }

    /**
     * For position 0, it is true only if each present target is at 1 or more. With neither target
     * registered, this also gives true.
     */
    @Override
    public boolean canPullUp(int position) {
        final boolean result;
        ScrollTarget myTarget = getActiveTarget();
        ScrollTarget screenHolder = targets.get(FormatTeaserScreenFragment.TAG);
        if(screenHolder == null) {
            screenHolder = targets.get(ScreenHolder.TAG);
        }


        switch(position) {
            case 0:
                final boolean myTargetUp = myTarget == null || myTarget.getScrollProgress(position) >= 1;
                final boolean screenHolerUp = screenHolder == null || screenHolder.getScrollProgress(position) >= 1;
                result = myTargetUp && screenHolerUp;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected boolean handleScroll(float distance, int scrollMode) {
        // Example: with canPullUp true, a distance of 20 leaves the targets where they are, while
        // a distance of -20 still moves them.
        if(!shouldRefreshOn(distance)) {
            moveTargets(distance);
        }


        if(distance > 0) {
            onScrollDown(distance, scrollMode);
        } else {
            onScrollUp(distance, scrollMode);
        }

        return true;
    }


    /**
     * Passes the raw scroll distance, not a value from 0 to 1, to setScrollProgress on the active
     * target and on the holder. How that value is applied is up to each target.
     */
    private void moveTargets(float distance) {
        ScrollTarget target = getActiveTarget();
        if(target != null) {
            target.setScrollProgress(0, distance);
        }

        ScrollTarget screenHolder = targets.get(FormatTeaserScreenFragment.TAG);

        if(screenHolder == null) {
            screenHolder = targets.get(ScreenHolder.TAG);
        }
        if(screenHolder != null) {
            screenHolder.setScrollProgress(0, distance);
        }
    }

    private void onScrollDown(float distance, int scrollMode) {
        ScrollTarget listView = targets.get(ListScreen.TAG);
        if(listView == null) {
        }
    }


    private void onScrollUp(float distance, int scrollMode) {
        ScrollTarget listView = targets.get(ListScreen.TAG);
        if(listView == null) {
        }

    }


    private boolean shouldRefreshOn(float distance) {
        return canPullUp(0) && distance > 0;
    }


}
