/*
 * Centers a view vertically inside the epg_channel_group ScrollView by giving it a top margin
 * equal to half the free height. Both heights must be known first. If the group or the item still
 * measures zero, a global layout listener waits for a pass where it is non-zero, applies the
 * margin and removes itself. The group's height is read once in centerInGroup and reused when the
 * item's layout arrives later.
 */
package de.renmezo.seventv.epg;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.obvovan.myvideo.R;

/**
 * helpers to center stuff vertically after layout
 */
public class EpgVerticalCentering {

    private EpgOverviewManager host;

    public EpgVerticalCentering(EpgOverviewManager host) {
        this.host = host;
    }

    public EpgOverviewManager getHost() {
        return host;
    }

    /**
     * The channel group found in container must be a ScrollView, and toCenter must carry
     * LinearLayout params for setTopMargin.
     */
    protected void centerWhenLaidOut(final View container, final View toCenter) {
        final ScrollView channelGroup = (ScrollView) container.findViewById(R.id.epg_channel_group);

        if (channelGroup.getHeight() == 0) {
            channelGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    centerOnLayout(channelGroup, toCenter, this);
                }
            });
        } else {
            centerInGroup(toCenter, channelGroup);
        }
    }

    protected void centerInGroup(final View toCenter, final ScrollView channelGroup) {
        Rect rect = new Rect();
        channelGroup.getDrawingRect(rect);
        // The drawing rect gives the group's visible height, which is captured here for the
        // deferred case.
        final int containerHeight = rect.bottom - rect.top;
        final int itemHeight = toCenter.getHeight();

        if (itemHeight == 0) {
            toCenter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    centerAfterLayout(toCenter, containerHeight, this);
                }
            });
        } else {
            setTopMargin(toCenter, itemHeight, containerHeight);
        }
    }

    @SuppressLint("NewApi")
    protected void centerOnLayout(ScrollView channelGroup, View toCenter, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // While the group still has zero height, the listener stays registered and this runs again
        // on the next layout pass.
        if (channelGroup.getHeight() == 0) {
            return;
        }

        centerInGroup(toCenter, channelGroup);
        // craptastic way of supporting api level <16
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            channelGroup.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            channelGroup.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @SuppressLint("NewApi")
    protected void centerAfterLayout(View channelItem, int containerHeight, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // Same retry rule as centerOnLayout, applied to the item's own height.
        if (channelItem.getHeight() == 0) {
            return;
        }

        setTopMargin(channelItem, channelItem.getHeight(), containerHeight);
        // craptastic way of supporting api level <16
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            channelItem.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            channelItem.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private void setTopMargin(View channelItem, int itemHeight, int containerHeight) {
        // Example: container 600 and item 100 give 300 - 50 = 250; an item taller than the
        // container gets a negative margin.
        int topMargin = (containerHeight / 2) - (itemHeight / 2);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) channelItem.getLayoutParams();
        lp.topMargin = topMargin;
        channelItem.setLayoutParams(lp);
    }

}
