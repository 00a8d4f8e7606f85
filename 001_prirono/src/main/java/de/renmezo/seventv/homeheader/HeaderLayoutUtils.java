/*
 * Computes the home header height from the content width at a 4:3 ratio, or 16:9 in landscape,
 * capped at the content height, and applies a height to a view's existing layout params.
 */
package de.renmezo.seventv.homeheader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.renmezo.seventv.ui.DisplayUtils;

public class HeaderLayoutUtils {


    public static int calculateHeaderHeight(Context context) {
        //The maximum height the view can have is the contentHeight
        int screenContentHeight = DisplayUtils.getInstance(context).getContentHeight();
        //Default to a 4/3 ratio, use 16/9 in landscape
        int useHeight = computeRatioSize(context, 4, 3);
        if (DisplayUtils.getInstance(context).isLandscapeOrientation()) {
            useHeight = computeRatioSize(context, 16, 9);
        }
        //Never exceed the contentHeight
        if (useHeight > screenContentHeight) {
            useHeight = screenContentHeight;
        }
        return useHeight;
    }

    /**
     * Scales the content width by height over width, for example 1080 / 16 * 9 = 607.5, truncated
     * to 607; a null context yields 0.
     */
    private static int computeRatioSize(Context context, float targetRatioWidth, float targetRatioHeight) {
        if (context == null) {
            return 0;
        }
        return (int) (DisplayUtils.getInstance(context).getContentWidth() / targetRatioWidth * targetRatioHeight);
    }

    public static void setViewHeight(View view, int height) {
        // The view must already have layout params; the same object is changed and set back so the
        // view relayouts.
        ViewGroup.LayoutParams skewParams = view.getLayoutParams();
        skewParams.height = height;
        view.setLayoutParams(skewParams);
    }
}
