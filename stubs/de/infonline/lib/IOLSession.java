package de.infonline.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the INFOnline audience-measurement SDK's session (the SDK and its server can't be
 * had here). The session runs from initIOLSession on; its events are kept in memory until
 * sendLoggedEvents and written to the log (tag IOLSession); nothing leaves the device.
 */
public class IOLSession {

    private static boolean initialized;
    private static boolean running;
    private static final List<String> events = new ArrayList<>();

    /**
     * offerId and debug are ignored.
     */
    public static void initIOLSession(Context context, String offerId, boolean debug) {
        initialized = true;
        running = true;
    }

    public static void startSession() {
        checkInitialized();
        running = true;
    }

    public static void terminateSession() {
        checkInitialized();
        running = false;
    }

    public static synchronized void logEvent(IOLEventType type, String category, String comment) {
        if (running) {
            events.add(type + ":" + category + ":" + comment);
            Log.i("IOLSession", type + ":" + category + ":" + comment);
        }
    }

    /**
     * Drops the kept events; the SDK would transmit them.
     */
    public static synchronized void sendLoggedEvents() {
        events.clear();
    }

    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("initIOLSession not called");
        }
    }
}
