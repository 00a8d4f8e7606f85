package de.renmezo.seventv.user;

/**
 * Callback fired after the removal of a favorite has been requested.
 */
public class FavoriteRemovedCallback {

    /**
     * Does nothing by default; subclasses override it to react.
     */
    public void onComplete() {
        
    }
}
