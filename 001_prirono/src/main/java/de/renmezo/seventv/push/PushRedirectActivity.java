/*
 * Decides, when started from a push notification, whether to open the app from its splash screen
 * or just reveal the task already underneath. handleIntent runs once in onCreate. If this activity
 * is its task's root, or the top task was started by the push library's launcher activity, it
 * forwards the notification type to SplashScreen and finishes. Otherwise it finishes itself after
 * half a second. onStart and onStop call d only while AgofTracker.shouldUseAgof is true.
 */
package de.renmezo.seventv.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.infonline.lib.d;
import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.tracking.AgofTracker;

import java.util.List;

/**
 * Redirects a push notification launch to the splash screen, or back to the running app.
 */
public class PushRedirectActivity extends Activity {

    protected boolean isLauncherOnTop(List<ActivityManager.RunningTaskInfo> runningTasks) {
        // Only the first entry, the most recent task, is inspected; an empty list gives false.
        if (!runningTasks.isEmpty()) {
            ActivityManager.RunningTaskInfo task = runningTasks.get(0);

            String className = task.baseActivity.getClassName();
            if (!TextUtils.isEmpty(className) && "com.pushio.manager.PushIOActivityLauncher".equals(className)) {
                return true;
            }
        }
        return false;
    }

    protected void finishRedirect() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (AgofTracker.shouldUseAgof(this)) {
            d.sz();
        }
    }

    @Override
    protected void onStop() {
        if (AgofTracker.shouldUseAgof(this)) {
            d.onActivityStop();
        }
        super.onStop();
    }


    private void handleIntent() {
        Intent receivedIntent = getIntent();
        // Defaults to 0 when the extra is missing.
        int notificationType = receivedIntent.getIntExtra("keyNotificationType", 0);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isLauncherOnTop = isLauncherOnTop(activityManager.getRunningTasks(1));

        // Being task root means no other activity sits below this one in its task, so there is
        // nothing to return to and the app is started from the splash screen.
        if (isTaskRoot() || isLauncherOnTop) {
            DebugingUtils.d(
                    PushRedirectActivity.this.getClass().getSimpleName(),
                    "handleIntent, the activity is the task root, start SplashScreen");
            Intent intent = new Intent(PushRedirectActivity.this, SplashScreen.class);
            intent.putExtra("keyNotificationType", notificationType);
            startActivity(intent);
            finish();
        } else {
            DebugingUtils.d(
                    PushRedirectActivity.this.getClass().getSimpleName(),
                    "handleIntent, the activity is NOT the task root, return to app");

            // finish this activity after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishRedirect();
                }
            }, 500);
        }
    }
}
