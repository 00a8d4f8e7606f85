package de.infonline.lib;

/** Stand-in for the INFOnline SDK's event types (only the one the app logs). */
public enum IOLEventType {
    ViewAppeared
}
