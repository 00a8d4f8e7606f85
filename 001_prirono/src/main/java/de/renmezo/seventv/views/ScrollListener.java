package de.renmezo.seventv.views;

/**
 * Gets the scroll changes of a scroll view in its hosting context.
 */
public interface ScrollListener {
    /**
     * Same argument order as View.onScrollChanged: new offsets first, then the old ones.
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
