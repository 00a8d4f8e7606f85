/*
 * Sets the padding and width of an item view according to its index in a row of itemCount items.
 * Item size and side spacings are given in dp and converted through DisplayUtils, while
 * bottomSpacing is passed as raw pixels. The first item gets the outer spacing on its left and the
 * last item gets it on its right; both also get extra width equal to the inner spacing. Middle
 * items get inner spacing on both sides. The public methods differ only in their presets.
 */
package de.renmezo.seventv.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility class for view spacing.
 *
 */
public class ViewSpacing {

    public static void applyStandardSpacing(Context context, final int i, int itemCount, final View view) {
        applySpacing(context, i, itemCount, view, 248, 16, 4, 0);
    }

    private static void applySpacing(Context context, final int i, int itemCount, final View view, int itemSize, int outerSpacing, int innerSpacing, int bottomSpacing) {

        final DisplayUtils instance = DisplayUtils.getInstance(context);

        int defaultSpacing = instance.dpToPx(innerSpacing);
        int startSpacing = instance.dpToPx(outerSpacing);
        int w = instance.dpToPx(itemSize);

        // When itemCount is 1, index 0 takes this branch, so a single item gets outer spacing only
        // on its left. With the standard preset at density 2 this gives 32 px start padding, 8 px
        // inner padding and a width of 496 + 8 = 504 px.
        if (i == 0) {
            view.setPadding(startSpacing, 0, defaultSpacing, bottomSpacing);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = w + defaultSpacing;
            view.setLayoutParams(params);
        } else if (i == itemCount - 1) {
            view.setPadding(defaultSpacing, 0, startSpacing, bottomSpacing);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = w + defaultSpacing;
            view.setLayoutParams(params);
        } else {
            view.setPadding(defaultSpacing, 0, defaultSpacing, bottomSpacing);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = w;
            view.setLayoutParams(params);
        }
    }

    public static void applyWideSpacing(Context context, final int i, int itemCount, final View view) {
        applySpacing(context, i, itemCount, view, 150, 16, 4, 0);
    }

    public static void applyCompactSpacing(Context context, final int i, int itemCount, final View view) {
        applySpacing(context, i, itemCount, view, 150, 7, 7, 24);
    }
}
