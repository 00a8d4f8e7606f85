package de.renmezo.seventv.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Audience measurement runs only in release builds with the measurement switch on; the tracking
 * paths name the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class TrackingTest {

    private final MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();

    /** The same app as a release build would read it (is_release_version true). */
    private Context releaseBuild() {
        final Resources base = app.getResources();
        final Resources release = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.is_release_version ? "true" : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return release;
            }
        };
    }

    @Test
    public void measurementOnlyInReleaseBuildsWithTheSwitchOn() {
        AgofTracker.init(app);
        AgofTracker.startSession();

        assertFalse(AgofTracker.isInitialized());
        assertFalse(AgofTracker.shouldTrack(app, "code"));
        Context release = releaseBuild();
        assertTrue(AgofTracker.shouldTrack(release, "code"));
        MegaApplication.getDefaultPreferences(app).edit().putBoolean("status of agof switch", false).commit();
        assertFalse(AgofTracker.shouldUseAgof(release));
    }

    @Test
    public void pathsNameTheScreens() {
        assertEquals("/Einstellungen/Feedback", TrackingPaths.getSettingsPath(app, "Feedback"));
        assertEquals("/Einstellungen/unknown", TrackingPaths.getSettingsPath(app, null));
        assertEquals("/Suche/Suchergebnis/tatort", TrackingPaths.getSearchResultPath(app, "tatort "));
        assertEquals("/Suche/Suchergebnis", TrackingPaths.getSearchResultPath(app, ""));
        assertEquals("/Mehr/Verlauf", TrackingPaths.getMorePath(app, "Verlauf"));
        assertEquals("unknown", TrackingPaths.getMorePath(null, "Verlauf"));
    }
}
