/*
 * Turns screen lifecycle callbacks into view-appeared events sent through AgofTracker. Most
 * screen-taking entry points just pass on to trackScreen, while the Activity-only ones have empty
 * bodies. trackScreen picks the code: a null screen uses the service code from the app
 * configuration, a "Search" screen uses one fixed code, and any other screen uses its own IVW code
 * with its screen link as the comment.
 */
package de.renmezo.seventv.tracking;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.landingscreens.LandingScreenFragment;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.Screen;

public class ScreenTracking {
    public static void trackCode(Activity activity, int i) {
    }

    public static void trackLanding(Activity activity, LandingScreenFragment landingFragment) {
    }

    public static void trackIndex(Activity activity, int i) {
    }

    public static void trackCount(Activity activity, int i) {
    }

    /**
     * The string argument is not read; only the screen decides what is reported.
     */
    public static void trackNamedScreen(FragmentActivity fragmentActivity, String str, Screen screen) {
        trackScreen((Activity) fragmentActivity, screen);
    }

    /**
     * Mode 1 suppresses the report; any other mode reports the screen.
     */
    public static void trackScreenWithMode(Activity activity, Screen screen, int i) {
        if (i != 1) {
            trackScreen(activity, screen);
        }
    }

    public static void trackLive(LiveActivity liveActivity) {
    }

    public static void trackDestroy(Activity activity) {
    }

    public static void trackStop(Activity activity) {
    }

    public static void trackPause(Activity activity) {
    }

    public static void trackFragmentScreen(FragmentActivity fragmentActivity, Screen screen) {
        trackScreen((Activity) fragmentActivity, screen);
    }

    public static void trackScreenEnter(Activity activity, Screen screen) {
        trackScreen(activity, screen);
    }

    public static void trackScreenLeave(Activity activity, Screen screen) {
        trackScreen(activity, screen);
    }

    public static void trackScreenAppear(Activity activity, Screen screen) {
        trackScreen(activity, screen);
    }

    public static void trackScreenResume(Activity activity, Screen screen) {
        trackScreen(activity, screen);
    }

    public static void trackScreenStart(Activity activity, Screen screen) {
        trackScreen(activity, screen);
    }

    public static void trackScreenUpdate(Activity activity, Screen screen) {
        trackScreen(activity, screen);
    }

    public static void trackFragmentResume(FragmentActivity fragmentActivity, Screen screen) {
        trackScreen((Activity) fragmentActivity, screen);
    }

    public static void trackRestart(Activity activity) {
    }

    /**
     * The Search check comes before the IVW-code check, so a search screen is reported even when
     * its own IVW code is empty.
     */
    public static void trackScreen(Activity activity, Screen screen) {
        if (screen == null) {
            trackServiceScreen(activity);
        } else if (screen.getType().equals("Search")) {
            trackSearchScreen(activity, screen);
        } else if (!(screen.getIvwCode() == null || screen.getIvwCode().isEmpty())) {
            AgofTracker.logViewAppeared(activity, screen.getIvwCode(), screenLinkOf(screen));
        }
    }

    // Search screens are all reported under one fixed IVW code.
    private static void trackSearchScreen(Activity activity, Screen screen) {
        AgofTracker.logViewAppeared(activity, "dTxRcCpMqAyFz34", screenLinkOf(screen));
    }

    private static void trackServiceScreen(Activity activity) {
        // The configuration comes from the AppComponent singleton; an empty service code sends
        // nothing.
        Configuration configuration = AppComponent.getInstance().getConfiguration();
        if (!configuration.getIvwCodeService().isEmpty()) {
            // The comment is "" because there is no screen to take a link from.
            AgofTracker.logViewAppeared(activity, configuration.getIvwCodeService(), "");
        }
    }

    /**
     * Returns the screen link, or "" for a null screen.
     */
    private static String screenLinkOf(Screen screen) {
        if (screen != null) {
            return screen.getScreenLink();
        }
        return "";
    }
}
