package de.infonline.lib;

/**
 * Stand-in for the INFOnline SDK's activity hooks (sz = onActivityStart); the measurement
 * service can't be had here, so they do nothing.
 */
public class d {

    public static void sz() {
    }

    public static void onActivityStop() {
    }
}
