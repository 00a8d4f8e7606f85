/*
 * Button that passes its XML attributes to FontStyler.applyAttributes when inflated from a layout;
 * the Context-only constructor skips that step, and setFont applies a font from an asset path at
 * runtime.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MegaButton extends Button{

	public MegaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontStyler.applyAttributes(this, context, attrs);
	}

	public MegaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontStyler.applyAttributes(this, context, attrs);

	}

	public MegaButton(Context context) {
		super(context);
	}

	public void setFont(String assetPath)
	{
		FontStyler.applyFont(this, getContext(), assetPath);
	}
}
