/*
 * Works out how many fixed-minimum-width columns fit into the screen width minus a horizontal
 * margin, by dividing the content width by an item width scaled by screen density.
 */
package de.renmezo.seventv.format;

import android.content.Context;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ui.DisplayUtils;

/**
 * Computes the content width and the number of columns in the format screen.
 */
public class FormatColumnUtils {

    public static int getContentWidth(Context context, DisplayUtils displayUtils) {
        float xMargin = context.getResources().getDimension(R.dimen.content_x_offset);
        return (int) (displayUtils.getScreenWidth() - (xMargin));
    }

    public static int getColumnCount(Context context) {
        DisplayUtils displayUtils = DisplayUtils.getInstance(context);
        int itemMinWidth = getItemMinWidth(context, displayUtils);
        int contentWidth = getContentWidth(context, displayUtils);
        // Integer division rounds down: a 1080 px screen minus a 60 px margin, over 250 * 3.0 =
        // 750 px, gives 1 column, and content narrower than one item gives 0.
        return contentWidth / itemMinWidth;
    }

    private static int getItemMinWidth(Context context, DisplayUtils displayUtils) {
        int itemWidth = 250;
        return (int) (itemWidth * displayUtils.getDensity());
    }
}
