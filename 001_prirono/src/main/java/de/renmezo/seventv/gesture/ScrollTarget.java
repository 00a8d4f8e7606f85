package de.renmezo.seventv.gesture;

/**
 * Receives scroll progress from a gesture handler; a handler only ever queries and sets position
 * 0.
 */
public interface  ScrollTarget {
    // @param position es gibt vertikal nur position 0
    void setScrollProgress(int position, float progress);

    // @param position es gibt vertikal nur position 0
    float getScrollProgress(int position);

    /**
     * Callers look targets up by string key in the activity's map.
     */
    String getFragmentTag();

}
