/*
 * A RelativeLayout whose vertical position can be read and written as a multiple of its own
 * height. For example, a fraction of -1 on a 300 pixel high view puts y at -300. Until the view
 * has a height, reads return -9999 and writes move it to y = -9999.
 */
package com.selsavik.androidstdlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@TargetApi(11)
public class FractionRelativeLayout extends RelativeLayout
{
    private static final int SMALLEST = -9999;

    public FractionRelativeLayout(Context context)
    {
        super(context);
    }

    public FractionRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FractionRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public float getYFraction()
    {
        final int height = this.getHeight();

        // A zero height would divide by zero, so the sentinel is returned instead.
        return (height == 0) ? SMALLEST : this.getY() / height;
    }

    public void setYFraction(final float yFraction)
    {
        final int height = this.getHeight();

        if (height > 0)
        {
            setY((height * yFraction));
        }
        else
        {
            // Without a measured height no fraction can be applied, so the view is placed at -9999
            // pixels, far above its parent's top.
            setY(-9999);
        }
    }
}
