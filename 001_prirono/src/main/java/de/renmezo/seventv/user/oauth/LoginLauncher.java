/*
 * Opens LoginActivity for a result under request code 1000, with the fade-in animation for both
 * entering and exiting.
 */
package de.renmezo.seventv.user.oauth;

import android.app.Activity;
import android.content.Intent;

public class LoginLauncher {

    public static void startLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 1000);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_in);

    }
}
