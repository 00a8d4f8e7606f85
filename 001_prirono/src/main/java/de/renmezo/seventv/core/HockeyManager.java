/*
 * Registers HockeyApp crash reporting and update checks for an activity, each only when its string
 * resource switch is on. Crash reports are uploaded automatically, without asking.
 */
package de.renmezo.seventv.core;

import android.app.Activity;

import de.obvovan.myvideo.R;

import net.hockeyapp.android.CrashManagerListener;

public class HockeyManager {

    Activity activity;

    public HockeyManager(Activity activity) {
        this.activity = activity;
    }

    public void checkForCrashes() {
        if (shouldUseCrashes()) {
            net.hockeyapp.android.CrashManager.register(activity, getHockeyAppId(), new CrashManagerListener() {
                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            });
        }
    }

    public void checkForUpdates() {
        if (shouldUseUpdates()) {
            net.hockeyapp.android.UpdateManager.register(activity, getHockeyAppId());
        }
    }

    private String getHockeyAppId() {
        return activity.getString(R.string.hockey_app_id);
    }

    private boolean shouldUseCrashes() {
        // Boolean.parseBoolean treats anything except 'true' (case ignored) as false, so a
        // mistyped value turns the feature off.
        return Boolean.parseBoolean(activity.getResources().getString(R.string.hockey_should_use_crashes));
    }

    private boolean shouldUseUpdates() {
        return Boolean.parseBoolean(activity.getResources().getString(R.string.hockey_should_use_updates));
    }
}
