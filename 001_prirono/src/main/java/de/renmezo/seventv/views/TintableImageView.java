/*
 * Tints its image from its drawable state, turning white when selected and grey otherwise.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon tinted white when selected and grey otherwise.
 */
public class TintableImageView extends ImageView {

    /**
     * The first matching row wins, and the empty row matches any state, so it acts as the grey
     * fallback.
     */
    private static final ColorStateList TINT = new ColorStateList(
            new int[][] { { android.R.attr.state_selected }, {} }, new int[] { Color.WHITE, Color.GRAY });

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs on each state change, such as setSelected(true), so the tint follows the
        // selection at once.
        setColorFilter(TINT.getColorForState(getDrawableState(), Color.GRAY));
    }
}
