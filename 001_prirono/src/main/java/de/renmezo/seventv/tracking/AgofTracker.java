/*
 * Decides whether view events may be reported and forwards them to the IOLSession library. init
 * runs the shouldUseAgof gate (resource flag agof_enabled, not a tablet, preference switch on,
 * release build) and initializes the session and agofInitialized only when it passes.
 * logViewAppeared drops a null or empty category, then logEvent asks shouldTrack, which reruns the
 * gate and uses the static lastOrientation and lastTrackingCode to drop a repeated code after a
 * rotation. All state is static and shared by every caller, and startSession and endSession catch
 * RuntimeException so they do not throw at the caller.
 */
package de.renmezo.seventv.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.ui.BuildUtils;
import de.renmezo.seventv.ui.DisplayUtils;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class AgofTracker {
    private static boolean agofInitialized = false;
    /**
     * 0 means no orientation has been recorded yet; shouldTrack records the first one it sees.
     */
    private static int lastOrientation = 0;
    /**
     * Category of the last event passed to IOLSession.logEvent; isSameTrackingCode compares
     * against it.
     */
    private static String lastTrackingCode;
    private static final String TAG = AgofTracker.class.getSimpleName();

    /**
     * Empty body, so registering a listener here has no effect.
     */
    public static void addFetchListener(Activity activity, FetchListener fetchListener) {
    }

    /**
     * Returns false for every event, including null.
     */
    public static boolean shouldReport(CommunicationEvent communicationEvent) {
        return false;
    }

    public static boolean isInitialized() {
        return agofInitialized;
    }

    /**
     * A null application or a failed gate only logs and returns, leaving agofInitialized false.
     */
    public static void init(MegaApplication megaApplication) {
        if (megaApplication == null || !shouldUseAgof(megaApplication)) {
            DebugingUtils.i(TAG, "AGOF not initialized");
            return;
        }
        // flag 2 is ApplicationInfo.FLAG_DEBUGGABLE
        boolean debuggable = (megaApplication.getApplicationInfo().flags & 2) != 0;
        // The debuggable flag computed above is passed as the third argument.
        IOLSession.initIOLSession(megaApplication, "AGOF_OFFER_ID", debuggable);
        agofInitialized = true;
        DebugingUtils.i(TAG, "init called with AGOF offer identifier AGOF_OFFER_ID");
    }

    public static void logEvent(Context context, IOLEventType eventType, String category, String comment) {
        boolean debuggable;
        if (context == null) {
            DebugingUtils.e(TAG, String.format("called logEvent with null context for: %s, %s, %s", new Object[]{String.valueOf(eventType), category, comment}));
        } else if (shouldTrack(context, category)) {
            IOLSession.logEvent(eventType, category, comment);
            // The code is remembered only after the event is logged, so rejected categories never
            // become lastTrackingCode.
            lastTrackingCode = category;
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("TrackingCode: ");
            sb.append(category);
            sb.append(" + Comment: ");
            sb.append(comment);
            DebugingUtils.i(tag, sb.toString());
            if ((context.getApplicationInfo().flags & 2) != 0) {
                debuggable = true;
            } else {
                debuggable = false;
            }
            // debuggable builds send the logged events right away
            if (debuggable) {
                IOLSession.sendLoggedEvents();
            }
        }
    }

    /**
     * str is the category and str2 the comment; the empty check runs before any context check.
     */
    public static void logViewAppeared(Context context, String str, String str2) {
        if (str == null || str.isEmpty()) {
            DebugingUtils.e(TAG, "logEventViewAppeared cancelled, category is null or empty");
        } else {
            logEvent(context, IOLEventType.ViewAppeared, str, str2);
        }
    }

    /**
     * Any RuntimeException from the library is caught and logged, so callers never see it.
     */
    public static void startSession() {
        try {
            IOLSession.startSession();
        } catch (RuntimeException unused) {
            DebugingUtils.i(TAG, "can't start session. initIOLSession not called?");
        }
    }

    // After a rotation the same tracking code is not reported again.
    public static boolean shouldTrack(Context context, String str) {
        if (context == null) {
            DebugingUtils.e(TAG, "called shouldTrack with null context for category: " + str);
            return false;
        } else if (!shouldUseAgof(context)) {
            return false;
        } else {
            if (!isOrientationChanged(context) || (context instanceof SubVideoActivity)) {
                if (lastOrientation == 0) {
                    rememberOrientation(context);
                }
                return true;
            } else if (isSameTrackingCode(str)) {
                rememberOrientation(context);
                return false;
            } else {
                rememberOrientation(context);
                return true;
            }
        }
    }

    /**
     * Requires a non-null context and the agof_enabled resource set to true before the other
     * checks run.
     */
    public static boolean shouldUseAgof(Context context) {
        if (context == null || !context.getResources().getBoolean(R.bool.agof_enabled)) {
            if (context == null) {
                DebugingUtils.e(TAG, "called shouldUseAGOF with null context");
            }
            return false;
        }
        // A tablet, a switched-off preference or a non-release build each makes the result false.
        if ((DisplayUtils.getInstance(context).isTablet() || isAgofSwitchOff(context) || !BuildUtils.isReleaseBuild(context)) ? false : true) {
            return true;
        }
        return false;
    }

    public static void endSession() {
        try {
            IOLSession.terminateSession();
        } catch (RuntimeException unused) {
            DebugingUtils.i(TAG, "can't terminate session. initIOLSession not called?");
        }
    }

    /**
     * Only Activity contexts can report a change; the application's current orientation is
     * compared with the recorded one, and nothing counts as changed while none is recorded.
     */
    private static boolean isOrientationChanged(Context context) {
        if (context instanceof Activity) {
            MegaApplication megaApplication = (MegaApplication) ((Activity) context).getApplication();
            if (megaApplication == null || lastOrientation == 0 || lastOrientation == megaApplication.getResources().getConfiguration().orientation) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True only when a non-empty code was previously sent and equals str exactly.
     */
    private static boolean isSameTrackingCode(String str) {
        return !TextUtils.isEmpty(lastTrackingCode) && str != null && lastTrackingCode.equals(str);
    }

    /**
     * Non-Activity contexts leave lastOrientation unchanged.
     */
    private static void rememberOrientation(Context context) {
        if (context instanceof Activity) {
            MegaApplication megaApplication = (MegaApplication) ((Activity) context).getApplication();
            if (megaApplication != null) {
                lastOrientation = megaApplication.getResources().getConfiguration().orientation;
            }
        }
    }

    /**
     * Missing preferences count as switched off; a key that was never stored defaults to true,
     * meaning the switch is on.
     */
    private static boolean isAgofSwitchOff(Context context) {
        SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
        if (preferences == null || !preferences.getBoolean("status of agof switch", true)) {
            return true;
        }
        return false;
    }
}
