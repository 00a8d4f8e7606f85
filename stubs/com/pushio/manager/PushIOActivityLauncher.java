package com.pushio.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Push IO SDK's notification tap target: hands the tap with its extras on to
 * the app's redirect activity.
 */
public class PushIOActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClassName(this, "de.renmezo.seventv.push.PushRedirectActivity");
        startActivity(intent);
        finish();
    }
}
