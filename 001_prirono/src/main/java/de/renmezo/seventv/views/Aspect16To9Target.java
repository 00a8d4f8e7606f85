package de.renmezo.seventv.views;

/**
 * A view whose height can follow its width in a 16:9 ratio.
 */
public interface Aspect16To9Target {
    /**
     * True keeps the height at 9/16 of the width: 1600 px wide gives 900 px.
     */
    void setAspectToFit16To9(boolean aspectTo16To9);
}
