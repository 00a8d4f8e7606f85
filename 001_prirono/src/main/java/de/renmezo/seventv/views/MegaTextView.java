/*
 * TextView that hands its XML attributes to FontStyler.applyAttributes when built from a layout;
 * the Context-only constructor skips that step, and setFont applies a font from an asset path
 * later.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MegaTextView extends TextView {

	public MegaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		FontStyler.applyAttributes(this, context, attrs);
	}

	public MegaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		FontStyler.applyAttributes(this, context, attrs);
	}

	public MegaTextView(Context context) {
		super(context);
	}


    public void setFont(String assetPath)
    {
        FontStyler.applyFont(this, getContext(), assetPath);
    }
}
