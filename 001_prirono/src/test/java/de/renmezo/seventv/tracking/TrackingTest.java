/*
 * Release-build behaviour is made two ways. releaseBuild wraps the application in a context whose
 * Resources answer is_release_version with "true", and the ReleaseBuild shadow does the same for
 * every Resources object while its static flag is on. The first test checks the tracker's decision
 * methods with the plain and wrapped contexts. The second starts the app and a main activity with
 * the shadow on and reads the session log, and the third checks the tracking path builders alone.
 */
package de.renmezo.seventv.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.ui.FragmentHelper;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResources;

/**
 * Audience measurement runs only in release builds with the measurement switch on, and there
 * records the screens the user opens; the tracking paths name the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class, shadows = TrackingTest.ReleaseBuild.class)
public class TrackingTest {

    /**
     * The MegaApplication named in Config; its default preferences hold the measurement switch.
     */
    private final MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();

    /** The same app as a release build would read it (is_release_version true). */
    private Context releaseBuild() {
        final Resources base = app.getResources();
        // Built from the application's assets, display metrics and configuration, so every lookup
        // except the one string id gives the same results.
        final Resources release = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.is_release_version ? "true" : super.getString(id);
            }
        };
        // Only getResources is overridden; every other context call, preferences included, still
        // goes to the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return release;
            }
        };
    }

    @Test
    public void measurementOnlyInReleaseBuildsWithTheSwitchOn() {
        // With the shadow flag off, the real is_release_version value applies, and after init and
        // startSession the tracker must still be uninitialised.
        AgofTracker.init(app);
        AgofTracker.startSession();

        assertFalse(AgofTracker.isInitialized());
        assertFalse(AgofTracker.shouldTrack(app, "code"));
        Context release = releaseBuild();
        assertTrue(AgofTracker.shouldTrack(release, "code"));
        // Storing false under the switch key turns measurement off even for the release context,
        // because the wrapper's preferences are the application's.
        MegaApplication.getDefaultPreferences(app).edit().putBoolean("status of agof switch", false).commit();
        assertFalse(AgofTracker.shouldUseAgof(release));
    }

    /** While on, the resources read as a release build's (is_release_version true), for app and activities. */
    @Implements(Resources.class)
    public static class ReleaseBuild extends ShadowResources {
        /**
         * Static, so one flag covers every Resources shadow;
         * releaseBuildRecordsTheScreenTheUserOpens sets it and clears it at its end.
         */
        static boolean on;
        /**
         * Robolectric injects the real Resources object this shadow belongs to.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected String getString(int id) {
            // Other ids are read through getText, so they keep their normal values.
            return on && id == R.string.is_release_version ? "true" : resources.getText(id).toString();
        }
    }

    @Test
    public void releaseBuildRecordsTheScreenTheUserOpens() throws Exception {
        ReleaseBuild.on = true;
        // Runs with the flag already on, so whatever startApp reads counts as a release build.
        BehindCheck.startApp();
        // The configuration supplies the service code "svc" that appears in the expected log line.
        EventBus.getDefault().post(new ConfigurationEvent(new ObjectMapper().readValue("{\"ivw_code_service\":\"svc\"}", Configuration.class)));
        app.setConsentGiven(true);
        MenuBar menuBar = new ObjectMapper().readValue("{\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":"
                + "[{\"displayName\":\"Einstellungen\",\"link\":\"mega://settings_myvideo\",\"link_type\":\"settings\"}]}]}", MenuBar.class);
        // The intent carries a menu bar whose only entry is the settings item on channel 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().get();
        BehindCheck.resume(activity);
        // The log is cleared just before the menu event, so the first IOLSession entry read below
        // comes from opening that screen.
        ShadowLog.clear();
        // The settings menu item goes straight to the activity's event handler, as the bus would
        // deliver it.
        activity.onEvent(menuBar.getMenuById(0).getMenuItems().get(0));
        FragmentHelper.executePendingActivityTransactions(activity);

        assertTrue(FragmentHelper.findFragment(activity, "mega://settings_myvideo").isAdded());
        assertTrue(AgofTracker.isInitialized());
        // The first entry is "ViewAppeared", then the service code "svc", then an empty part after
        // the last colon.
        assertEquals("ViewAppeared:svc:", ShadowLog.getLogsForTag("IOLSession").get(0).msg);
        // Turned back off so later tests read the real resource value.
        ReleaseBuild.on = false;
    }

    @Test
    public void pathsNameTheScreens() {
        assertEquals("/Einstellungen/Feedback", TrackingPaths.getSettingsPath(app, "Feedback"));
        // A null name becomes "unknown".
        assertEquals("/Einstellungen/unknown", TrackingPaths.getSettingsPath(app, null));
        // The trailing space is trimmed: "tatort " gives the segment "tatort".
        assertEquals("/Suche/Suchergebnis/tatort", TrackingPaths.getSearchResultPath(app, "tatort "));
        // An empty term leaves out the last segment.
        assertEquals("/Suche/Suchergebnis", TrackingPaths.getSearchResultPath(app, ""));
        assertEquals("/Mehr/Verlauf", TrackingPaths.getMorePath(app, "Verlauf"));
        // A null context gives "unknown" instead of a path.
        assertEquals("unknown", TrackingPaths.getMorePath(null, "Verlauf"));
    }
}
