/*
 * Image view that, once a bitmap has been set, switches to the matrix scale type and on each
 * layout scales the image uniformly so it covers the view. Icons set through setupIcon before any
 * bitmap stay centred and unscaled instead. The bitmapSet flag decides which mode applies.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MegaCropImageView extends BrandImageView {

    /**
     * Becomes true on the first setImageBitmap call; nothing in this class sets it back to false.
     */
    private boolean bitmapSet = false;

    public MegaCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setImageBitmap(Bitmap bm) {
        bitmapSet = true;
        setScaleType(ImageView.ScaleType.MATRIX);
        super.setImageBitmap(bm);
    }


    /**
     * Example: a 200x100 view and a 100x100 drawable give 100*100 < 200*100, so scale = 200/100 =
     * 2; the image becomes 200x200, fills the width and runs past the bottom edge. The matrix only
     * takes effect under ScaleType.MATRIX, which setImageBitmap selects.
     */
    @Override protected boolean setFrame(int l, int t, int r, int b) {

        if(!bitmapSet)
            super.setFrame(l, t, r, b);

        final Drawable drawable = getDrawable();
        if(drawable == null)
            return super.setFrame(l, t, r, b);

        // scale to fill the view like CENTER_CROP, anchored at the top left
        int vwidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int vheight = (b - t) - getPaddingTop() - getPaddingBottom();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        float scale;
        if (dwidth * vheight > vwidth * dheight) {
            scale = vheight / (float) dheight;
        } else {
            scale = vwidth / (float) dwidth;
        }
        Matrix imageMatrix = getImageMatrix();
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);

        return super.setFrame(l, t, r, b);

    }

    /**
     * CENTER is chosen only while no bitmap has been shown, so a later icon does not undo the
     * matrix mode.
     */
    @Override protected void setupIcon(int iconUri) {
        if(!bitmapSet) setScaleType(ImageView.ScaleType.CENTER);
        super.setupIcon(iconUri);
    }

}
