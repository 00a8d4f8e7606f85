package de.renmezo.seventv.models;

/**
 * item of a video detail page that reports its own type
 */
public interface VideoDetailItem {

    /**
     * Returns the class that identifies this item's kind, e.g. VideoInfoPage.class.
     */
    Class<?> getItemType();
}
