/*
 * Horizontal wheel that highlights the selected item's text and paints a gradient that darkens
 * towards both edges. Item text views come from the children of kB, and setActiveItem resets every
 * item to white with the default font before giving the chosen one the highlight color and the
 * bold font; both casts require each item's text view to be a MegaTextView. The first call to the
 * overridden cf highlights the item at ku once, and setSelectorPaintCoeff rebuilds the gradient
 * from the measured width and the item dimension on each call.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelHorizontalView;

import de.obvovan.myvideo.R;

public class EtsyBarView extends WheelHorizontalView {

    private Context context;
    private boolean snapEnabled;

    private boolean needsInitialSelection = true;

    public EtsyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.snapEnabled = true;
        this.context = context;
    }

    /**
     * Returns null for a negative index, a missing kB, an index past its last child or a child
     * without an R.id.text view, so callers can probe indices until they get null.
     */
    public TextView getItemTextView(int itemIndex) {
        if (itemIndex < 0) {
            return null;
        }
        if (kB == null)
        {
            return null;
        }
        if (itemIndex >= kB.getChildCount()) {
            return null;
        }

        final View itemView = kB.getChildAt(itemIndex);
        if (itemView == null) {
            return null;
        }

        TextView etsyContainer = (TextView)itemView.findViewById(R.id.text);
        return (etsyContainer == null) ? null : etsyContainer;
    }

    public void setActiveItem(int newActiveItem) {
        if (newActiveItem < 0) {
            return;
        }
        // All items are reset first, so the old highlight is cleared even when the new index has
        // no text view.
        resetItemFonts();

        if (getItemTextView(newActiveItem) != null) {
            getItemTextView(newActiveItem).setTextColor(0xFFFF6403);
            ((MegaTextView)getItemTextView(newActiveItem)).setFont(context.getResources().getString(R.string.font_etsybar_bold));
        }
    }

    @Override
    public void setSelectorPaintCoeff(float coeff) {
        final int w = getMeasuredWidth();
        final int dim = getItemDimension();
        /*
         * The gradient darkens towards both edges and is fully transparent
         * around the selected item in the middle.
         */
        final int[] bgColors      = new int[] {
                0xAA111111,
                0x88111111,
                0x662B2B2B,
                0x332B2B2B,
                0x002B2B2B,
                0x002B2B2B,
                0x332B2B2B,
                0x662B2B2B,
                0x88111111,
                0xAA111111
        };
        // Stops sit symmetrically around the centre in bands 6, 3, 1.5 and 1 item dimensions wide;
        // for w = 1000 and dim = 100 they are 0, 0.2, 0.35, 0.425, 0.45, 0.55, 0.575, 0.65, 0.8,
        // 1, leaving a clear band exactly one item wide. They stay ascending only while 6 * dim is
        // at most w.
        final float[] bgPositions = new float[]
                {
                        0.0f,                                //0
                        (1.f - (float) dim * 6 / w) / 2,     //1
                        (1.f - (float) dim * 3 / w) / 2,     //2
                        (1.f - (float) dim * 1.5f / w) / 2,  //3
                        (1.f - (float) dim / w) / 2,         //4
                        (1.f + (float) dim / w) / 2,         //5
                        (1.f + (float) dim * 1.5f / w) / 2,  //6
                        (1.f + (float) dim * 3 / w) / 2,     //7
                        (1.f + (float) dim * 6 / w) / 2,     //8
                        1.0f                                 //9
                };

        final Shader gradient = createGradient(w, getMeasuredHeight(), bgColors, bgPositions);

        kS.setShader(gradient);
        kS.setAntiAlias(true);
        kS.setDither(true);

        invalidate();
    }

    protected LinearGradient createGradient(int w, int h, int[] bgColors, float[] bgPositions) {
        // The gradient runs along x from 0 to w, and CLAMP extends the edge colors beyond that
        // range.
        return new LinearGradient(0, 0, w, 0, bgColors, bgPositions, Shader.TileMode.CLAMP);
    }

    @Override
    protected boolean cf() {
        // The parent's result is kept and returned unchanged; the flag makes the initial highlight
        // happen on the first call only.
        final boolean superResult = super.cf();

        if (needsInitialSelection) {
            setActiveItem(ku);
            needsInitialSelection = false;
        }

        return superResult;
    }

    private void resetItemFonts() {
        // Walks indices from 0 and stops at the first index whose getItemTextView is null, either
        // past the last child or at a child lacking a text view.
        for (int i = 0; getItemTextView(i) != null; i++ ) {
            getItemTextView(i).setTextColor(context.getResources().getColor(R.color.white));
            ((MegaTextView)getItemTextView(i)).setFont(context.getResources().getString(R.string.font_default));
        }
    }
}
