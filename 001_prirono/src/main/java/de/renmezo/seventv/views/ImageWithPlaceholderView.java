package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.obvovan.myvideo.R;

/**
 * Subclass of {@link BrandImageView} to add functionality to set a placeholder and an optional fixed aspect 16:9 ratio
 */
public class ImageWithPlaceholderView extends BrandImageView implements Aspect16To9Target {

    /**
     * This is off by default. Height follows width only after setAspectToFit16To9(true).
     */
    private boolean aspectTo16To9 = false;

    public ImageWithPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Use this method to add the fixed aspect ratio.
     *
     * @param aspectTo16To9 True, for adding the fixed 16:9 aspect ratio, false for removing it
     */
    @Override
    public void setAspectToFit16To9(boolean aspectTo16To9) {
        this.aspectTo16To9 = aspectTo16To9;
    }

    /**
     * Replaces the Placeholder image with the new bitmap
     *
     * @param bmp The image bitmap
     */
    public void setTeaserImageBitmap(Bitmap bmp) {
        // CENTER_CROP fills the bounds for real images. The placeholder and icons use
        // CENTER_INSIDE.
        setScaleType(ScaleType.CENTER_CROP);
        super.setImageBitmap(bmp);
        // Clears the fallback background that showPlaceholder sets, so it does not show around the
        // image.
        setBackgroundResource(0);
    }

    /**
     * Displays the placeholder image instead of a show image or icon
     */
    public void showPlaceholder() {
        setBackgroundResource(R.drawable.bg_fallback);
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.placeholder);
    }

    /**
     * Method to explicitly set the height to be the 16:9 aspect ratio for the current width. In case the height shall
     * be adjusted automatically, use {@link #setAspectToFit16To9(boolean)}
     */
    public void adjustHeightTo16To9() {
        // The cast requires the parent to be a RelativeLayout. Other layout params throw a
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
        // Dividing before multiplying truncates. A width of 1000 gives 62*9 = 558, not 562, and
        // any width under 16 gives a height of 0.
        lp.height = (getWidth() / 16) * 9;
        setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This is limited to changed layouts because setLayoutParams requests another pass. Once
        // the height matches, the bounds stop changing and the cycle ends.
        if (aspectTo16To9 && changed) {
            adjustHeightTo16To9();
        }
    }

    @Override
    protected void setupIcon(int drawableId) {
        setScaleType(ScaleType.CENTER_INSIDE);
        super.setupIcon(drawableId);
    }

}
