package de.renmezo.seventv;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.BillingConfig;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.ads.AdConfigController;
import de.renmezo.seventv.ads.AdUriParser;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.DataFetcherFactory;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.core.modules.InAppLinkRegistrar;
import de.renmezo.seventv.epg.EpgCache;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.tracking.AgofTracker;
import de.renmezo.seventv.user.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests that begin behind MegaApplication.isBeforeCutoffDate() (the check stays and fails
 * today): runs on the test's application the steps MegaApplication.onCreate takes behind it, in its
 * order (the licence key, settable once per process, is left to the test of that step) with a
 * fresh channel manager, and marks
 * an activity resumed as MegaBaseActivity.onPostResume does behind it.
 */
public final class BehindCheck {

    /**
     * Keep these steps in onCreate's order; each call stands for the step of the same name there.
     */
    public static MegaApplication startApp() {
        MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();
        new InAppLinkRegistrar().init();
        // Private methods are called by name. A rename in MegaApplication shows up as an
        // AssertionError, not a compile error.
        call(app, "initModules");
        BillingConfig.debug = DebugingUtils.shouldDebug;
        startFetcher(app);
        call(app, "loadPersonalisationFlag");
        UserManager.getInstance().init(app);
        set(app, MegaApplication.class, "appStateHandler", new AdUriParser(app));
        // ChannelManager is a process-wide singleton holding its first context; each test's
        // application gets its own, as each start of the app's process does.
        EventBus.getDefault().unregister(ChannelManager.getInstance(app));
        set(null, ChannelManager.class, "instance", null);
        // The channel manager is reset before the user session and configuration steps run.
        call(app, "initUserSession");
        call(app, "initConfiguration");
        AgofTracker.init(app);
        startPush(app);
        return app;
    }

    /**
     * A new app process starts without the user, landing and EPG cache singletons (Robolectric keeps statics
     * from one test to the next, with the earlier test's application in them).
     */
    public static void newProcess() {
        // Nulls every static field whose type is the class itself, whatever that field is named.
        for (Class<?> type : new Class<?>[] {UserManager.class, LandingPageHelper.class, EpgCache.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    set(null, type, field.getName(), null);
                }
            }
        }
    }

    /** onCreate: dataFetcher = createFetcherBuilder().createFetcher(). */
    public static void startFetcher(MegaApplication app) {
        set(app, MegaApplication.class, "dataFetcher", ((DataFetcherFactory) call(app, "createFetcherBuilder")).createFetcher());
    }

    /** onCreate: initPushIo(). */
    public static void startPush(MegaApplication app) {
        call(app, "initPushIo");
    }

    /**
     * MegaBaseActivity behind its check: onCreate makes the ad config controller (stateTracker),
     * onPostResume marks the activity resumed.
     */
    public static void startActivity(MegaBaseActivity activity) {
        set(activity, MegaBaseActivity.class, "stateTracker", new AdConfigController(activity));
        resume(activity);
    }

    /**
     * Field.set unboxes true into the boolean field.
     */
    public static void resume(MegaBaseActivity activity) {
        set(activity, MegaBaseActivity.class, "resumed", true);
    }

    public static Object call(Object target, String name) {
        try {
            // The method must be declared on the target's exact class, not inherited, and take no
            // parameters.
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            // An AssertionError fails the test at once with the reflective cause.
            throw new AssertionError(e);
        }
    }

    /**
     * target is null for static fields. owner must be the declaring class, because
     * getDeclaredField does not search superclasses.
     */
    public static void set(Object target, Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, Class<?> owner, String name) {
        try {
            return field(owner, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
