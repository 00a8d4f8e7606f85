/*
 * Base activity that shows a ServerAlert carried in its launch intent. The static showServerAlert
 * starts the subclass given as clazz with the alert as an extra, but only while the shared
 * isVisible flag is false; onCreate sets that flag, and finish and onBackPressed clear it. When a
 * subclass calls setContentView, setupServerAlert reads the alert, fills the standard title and
 * message views and hands the alert to the subclass's setErrorMode, which decides the mode and
 * adds buttons.
 */
package net.selsavik.android.lib.datadownloading.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.IntentUtils;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public abstract class ServerAlertScreen extends Activity {

    /**
     * Static, so it is shared by every alert screen in the process and blocks a second alert from
     * being started while one is showing.
     */
    public static boolean isVisible = false;
    /**
     * When false, setExtraButton does nothing, so it must be switched off before setErrorMode adds
     * the extra button.
     */
    private boolean extraButtonEnabled = true;

    public static void showServerAlert(Context context, Class<?> clazz, CommunicationEvent event, boolean clearStack) {
        // Events whose result is not a ServerAlert are ignored, and no screen is started.
        if (event.getResult() instanceof ServerAlert) {
            ServerAlert alert = (ServerAlert) event.getResult();
            showServerAlert(context, clazz, alert, clearStack);
        }
    }

    @SuppressLint("InlinedApi")
    public static void showServerAlert(Context context, Class<?> clazz, ServerAlert alert, boolean clearStack) {
        // While an alert screen is marked visible the call does nothing, so alerts do not stack.
        if (!isVisible) {
            Intent i = new Intent(context, clazz);
            i.putExtra(ServerAlert.KEY, alert);
            // With clearStack the screen replaces the activities above it and may be started from
            // a non-activity context, which Android requires NEW_TASK for.
            if (clearStack) {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Added on API level 11 and above, whatever clearStack says.
            if (Build.VERSION.SDK_INT > 10) {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            try {
                context.startActivity(i);
                // The calling activity is finished only when clearStack is requested and the
                // context really is an activity.
                if (context instanceof Activity && clearStack) {
                    ((Activity) context).finish();
                }
            } catch (ActivityNotFoundException e) {
                // Launch failures are only logged; the caller gets no signal.
                DebugingUtils.e(clazz.getSimpleName(), e.getMessage(), e);
            } catch (ClassCastException e) {
                DebugingUtils.e(clazz.getSimpleName(), e.getMessage(), e);
            }
        }
    }

	/**
	 * Clearing the flag here lets the next alert be shown after this one closes.
	 */
	@Override
	public void finish() {
		isVisible = false;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		isVisible = false;
		super.onBackPressed();
	}

    /**
     * Any setContentView with a layout id triggers the fill, so the layout must contain the title
     * and message views and the button ids that are used, or the lookups return null.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupServerAlert();
    }

    /**
     * Buttons are made visible here, so a layout may hide them by default; a null listener leaves
     * the button's existing click behaviour in place.
     */
    private void setButton(String text, View.OnClickListener listener, int id) {
        TextView button = (TextView) findViewById(id);
        button.setVisibility(View.VISIBLE);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        button.setText(text);
    }

    /**
     * Receives null when the intent carried no alert.
     */
    protected abstract void setErrorMode(ServerAlert alert);

    /**
     * A null alert leaves the title and message as the layout set them.
     */
    protected void fillViews(ServerAlert alert) {
        if (alert != null) {
            TextView title = (TextView) findViewById(android.R.id.title);
            title.setText(alert.getTitle());

            TextView message = (TextView) findViewById(android.R.id.message);
            message.setText(alert.getMessage());
        }
    }

    /**
     * Returns null when there is no intent, no extras, or no entry under the alert key.
     */
    protected ServerAlert getDataFromBundle() {

        ServerAlert alert = null;
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey(ServerAlert.KEY)) {
                alert = (ServerAlert) b.getSerializable(ServerAlert.KEY);
            }
        }
        return alert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
    }

    protected void openPlayStore() {
        startActivity(IntentUtils.createPlayStoreIntent(this));
    }

    protected void setExtraButton(int stringId, View.OnClickListener listener) {
        setExtraButton(getString(stringId), listener);
    }

    protected void setExtraButton(String text, View.OnClickListener listener) {
        if (extraButtonEnabled) {
            setButton(text, listener, android.R.id.button2);
        }
    }

    protected void setExtraButtonEnabled(boolean enabled) {
        extraButtonEnabled = enabled;
    }

    protected void setNegativeButton(int stringId, View.OnClickListener listener) {
        setNegativeButton(getString(stringId), listener);
    }

    protected void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(text, listener, android.R.id.button3);
    }

    protected void setPositiveButton(int stringId, View.OnClickListener listener) {
        setPositiveButton(getString(stringId), listener);
    }

    protected void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(text, listener, android.R.id.button1);
    }

    /**
     * Views are filled before setErrorMode, so the subclass can still override their texts or add
     * buttons.
     */
    protected void setupServerAlert() {
        ServerAlert alert = getDataFromBundle();
        fillViews(alert);
        setErrorMode(alert);
    }
}
