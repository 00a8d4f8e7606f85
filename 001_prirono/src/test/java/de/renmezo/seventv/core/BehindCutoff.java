package de.renmezo.seventv.core;

import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.user.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Steps that MegaApplication.onCreate takes only behind the expiry check, run as it runs them, so
 * that a test can start behind the check (the check itself stays and is not passed).
 */
public final class BehindCutoff {

    private BehindCutoff() {
    }

    /**
     * A new app process starts without the user and landing singletons (Robolectric keeps statics
     * from one test to the next, with the earlier test's application in them).
     */
    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {UserManager.class, LandingPageHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** onCreate: dataFetcher = createFetcherBuilder().createFetcher(). */
    public static void startFetcher(MegaApplication app) throws Exception {
        Field field = MegaApplication.class.getDeclaredField("dataFetcher");
        field.setAccessible(true);
        field.set(app, app.createFetcherBuilder().createFetcher());
    }

    /**
     * MegaBaseActivity behind its check: onCreate makes the ad config controller (stateTracker),
     * onPostResume marks the activity resumed.
     */
    public static void startActivity(de.renmezo.seventv.activities.MegaBaseActivity activity) throws Exception {
        Class<?> base = de.renmezo.seventv.activities.MegaBaseActivity.class;
        Field tracker = base.getDeclaredField("stateTracker");
        tracker.setAccessible(true);
        tracker.set(activity, new de.renmezo.seventv.ads.AdConfigController(activity));
        Field resumed = base.getDeclaredField("resumed");
        resumed.setAccessible(true);
        resumed.set(activity, true);
    }

    /** onCreate: initPushIo(). */
    public static void startPush(MegaApplication app) throws Exception {
        Method method = MegaApplication.class.getDeclaredMethod("initPushIo");
        method.setAccessible(true);
        method.invoke(app);
    }
}
