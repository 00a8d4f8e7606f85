package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Adds nothing to GridView. There is no Context-only constructor, so callers must supply an
 * AttributeSet.
 */
public class AnimatedGridView extends GridView {

    /*
     * typical constructor declaration for a custom view
     */
    public AnimatedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * typical constructor declaration for a custom view
     */
    public AnimatedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
