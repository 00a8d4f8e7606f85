/*
 * AutoCompleteTextView that hands its XML attributes to FontStyler.applyAttributes in both
 * constructors, right after the base view is set up.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MegaAutoCompleteTextView extends AutoCompleteTextView {


    public MegaAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        FontStyler.applyAttributes(this, context, attrs);

    }

    public MegaAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        FontStyler.applyAttributes(this, context, attrs);
    }


}
