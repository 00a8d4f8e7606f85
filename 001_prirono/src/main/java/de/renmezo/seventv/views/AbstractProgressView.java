/*
 * Abstract base for custom views that draw a progress value. The fraction starts at 0.33 in every
 * constructor. setProgress stores a new value and requests a redraw. Subclasses draw within
 * bounds, which stays null until init runs.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractProgressView extends View {

    protected RectF bounds;
    protected float progress;

    public AbstractProgressView(Context context) {
        super(context);
        // Same starting fraction as the other two constructors, so a view shows partial progress
        // before setProgress is called.
        progress = 0.33f;
    }

    public AbstractProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0.33f;
    }

    public AbstractProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progress = 0.33f;
    }

    /**
     * Must be called before a subclass reads bounds; it starts as an empty rectangle for the
     * subclass to size.
     */
    public void init() {
        bounds = new RectF(0, 0, 0, 0);
    }

    /**
     * No range is enforced, so callers must pass whatever scale the subclass's drawing expects;
     * invalidate schedules onDraw with the new value.
     */
    public void setProgress(final float progress) {
        this.progress = progress;
        invalidate();
    }
}
