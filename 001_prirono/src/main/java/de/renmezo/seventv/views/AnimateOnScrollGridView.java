/*
 * A GridView that fills the ScrollTarget contract without reacting to scrolling: it always reports
 * zero progress, ignores progress updates and has no fragment tag.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import de.renmezo.seventv.gesture.ScrollTarget;

public class AnimateOnScrollGridView extends GridView implements ScrollTarget {
    public AnimateOnScrollGridView(Context context) {
        super(context);
    }

    public AnimateOnScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateOnScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public float getScrollProgress(int yOffset) {
        return 0;
    }

    @Override
    public void setScrollProgress(int yOffset, float weight) {

    }

    @Override
    public String getFragmentTag() {
        return null;
    }
}
