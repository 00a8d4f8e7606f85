/*
 * Empty callback whose onAdded runs after an add succeeds; subclasses supply the reaction.
 */
package de.renmezo.seventv.user;

public class WatchLaterCallback {

    public void onAdded() {
    }
}
