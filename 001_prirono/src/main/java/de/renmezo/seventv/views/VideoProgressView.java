/*
 * Draws the progress from AbstractProgressView as an orange bar filling the view from its left
 * edge.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Shows the progress as a bar filled from the left.
 */
public class VideoProgressView extends AbstractProgressView {

    private final Paint paint = new Paint();

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        paint.setColor(Color.rgb(0xFF, 0x64, 0x03));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is the width times progress: 400 px at 0.25 fills 100 px.
        bounds.set(0, 0, getWidth() * progress, getHeight());
        canvas.drawRect(bounds, paint);
    }
}
