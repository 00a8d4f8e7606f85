/*
 * Registers HockeyApp crash reporting for the application, taking the app id from the
 * hockey_app_id string resource.
 */
package de.renmezo.seventv.core.modules;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppInitializer {
    private final MegaApplication application;

    public HockeyAppInitializer(MegaApplication application) {
        // Only stored here; nothing is registered until init runs.
        this.application = application;
    }

    public void init() {
        // Passes the app id from resources; the anonymous listener always returns true from shouldAutoUploadCrashes().
        CrashManager.register(application, application.getString(R.string.hockey_app_id), new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }
}
