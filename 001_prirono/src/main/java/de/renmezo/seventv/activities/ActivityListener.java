package de.renmezo.seventv.activities;

/**
 * Marks an activity that hosts the app's content fragments.
 */
public interface ActivityListener {
}
