package de.renmezo.seventv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import de.obvovan.myvideo.R;

/**
 * Sets the typeface of the app's text views from a font file in the assets.
 */
public class FontStyler {

    /**
     * Keyed by asset path, so each font file is created once and shared by all views.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    public static void applyAttributes(TextView view, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontStyler);
        String assetPath = a.getString(R.styleable.FontStyler_typefaceAsset);
        // Recycled as soon as the one attribute is read; the string read from it stays usable.
        a.recycle();
        if (assetPath != null) {
            applyFont(view, context, assetPath);
        }
    }

    /**
     * A font that can't be loaded leaves the view's typeface as it is.
     */
    public static void applyFont(TextView view, Context context, String assetPath) {
        Typeface typeface = TYPEFACES.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                return;
            }
            TYPEFACES.put(assetPath, typeface);
        }
        view.setTypeface(typeface);
    }
}
