/*
 * Shared contract for the in-out and out easing curves that CubicEasing implements as cubic
 * polynomials.
 */
package com.selsavik.androidstdlib.view.imagezoom.easing;

public interface Easing
{
    public double easeInOut(double time, double b, double c, double d);
    public double easeOut(double time, double b, double c, double d);
}
