/*
 * Cubic easing curves where b is returned at time 0 and b + c at time d. For example, easeOut with
 * time = d gives c * (0 + 1) + b.
 */
package com.selsavik.androidstdlib.view.imagezoom.easing;

public class CubicEasing implements Easing
{

    public double easeInOut(double time, double b, double c, double d)
    {
        // Time is rescaled to the range 0..2, so the first half rises as a cubic to b + c/2 at
        // time 1. The second half mirrors it and reaches b + c at time 2.
        if ((time /= d / 2) < 1) return c / 2 * time * time * time + b;
        return c / 2 * ((time -= 2) * time * time + 2) + b;
    }

    public double easeOut(double time, double b, double c, double d)
    {
        return c * ((time = time / d - 1) * time * time + 1) + b;
    }

}
