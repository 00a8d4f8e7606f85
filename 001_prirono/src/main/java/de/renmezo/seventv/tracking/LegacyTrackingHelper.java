/*
 * Deprecated helper whose tracking entry points all have empty bodies; only isTrackingEnabled and
 * isLastOrientation compute a result.
 */
package de.renmezo.seventv.tracking;

import android.app.Activity;
import android.content.Context;

import de.renmezo.seventv.landingscreens.LandingRenderer;
import de.renmezo.seventv.models.MenuItem;

@Deprecated
public class LegacyTrackingHelper {
    /**
     * -100 matches no Configuration orientation value, so isLastOrientation returns false while it
     * holds; neither field is assigned in this class.
     */
    private static int lastOrientation = -100;
    private static int previousOrientation = -100;

    public static boolean isTrackingEnabled() {
        // Compares two equal literals, so it always returns true.
        return "release".equals("release");
    }

    public static void trackEvent(Context context, String str, boolean z) {
    }

    public static void trackMenuItem(Context context, MenuItem menuItem, String str, boolean z, boolean z2) {
    }

    public static void trackLanding(Context context, LandingRenderer landingRenderer, String str, TrackingParams trackingParams) {
    }

    public static void trackPage(Context context, String str, boolean z) {
    }

    public static void trackAction(Context context, String str, boolean z) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /**
     * Returns false for a null context, otherwise whether the current orientation equals
     * lastOrientation.
     */
    public static boolean isLastOrientation(Context context) {
        boolean z = false;
        if (context != null) {
            if (lastOrientation == context.getResources().getConfiguration().orientation) {
                z = true;
            }
        }
        return z;
    }
}
