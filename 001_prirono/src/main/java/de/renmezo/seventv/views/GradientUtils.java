package de.renmezo.seventv.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Paint helpers for the fading shadow at the bottom of a brand image.
 */
public class GradientUtils {

    /**
     * DST_IN keeps what is already drawn only where this paint is opaque, so the gradient acts as
     * a mask.
     */
    public static void applyDstInMode(Paint paint) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * A vertical gradient over the view's height h that is opaque down to the shadow and fades to
     * the shadow colour in the given steps over the last shadowHeight pixels.
     */
    public static LinearGradient createFadeGradient(int h, int shadowHeight, int color, int steps) {
        int[] colors = new int[steps + 2];
        float[] positions = new float[steps + 2];
        // Where the fade begins: h 200 and shadowHeight 50 give 0.75; a shadow taller than h gives
        // 0.
        float start = h > 0 ? Math.max(0f, (h - shadowHeight) / (float) h) : 0f;
        colors[0] = Color.BLACK;
        positions[0] = 0f;
        for (int i = 0; i <= steps; i++) {
            // steps must be at least 1. With steps 4, alpha runs 255, 192, 128, 64, 0.
            int alpha = 255 - 255 * i / steps;
            colors[i + 1] = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            positions[i + 1] = start + (1f - start) * i / steps;
        }
        return new LinearGradient(0, 0, 0, h, colors, positions, LinearGradient.TileMode.CLAMP);
    }
}
