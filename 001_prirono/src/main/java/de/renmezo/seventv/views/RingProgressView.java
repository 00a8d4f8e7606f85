/*
 * Draws the progress from AbstractProgressView as a white ring that fills clockwise from the top.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Shows the progress as an arc around the view's centre, starting at the top.
 */
public class RingProgressView extends AbstractProgressView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100x80 view the stroke is 8 px; it is never thinner than 2 px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the view.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // Starting at -90 degrees puts the start at the top; a progress of 0.25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
    }
}
