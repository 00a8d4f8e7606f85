/*
 * Robolectric tests drive the app's push handling from outside. A helper sends an ordered
 * broadcast with an alert text to the app's own package, drains the main looper and counts what
 * the shadow notification manager holds. The tap test follows the pending intent hop by hop,
 * building each target activity and reading the next intent it started. Each test gets a fresh
 * Robolectric application, so the push setting stays at its default unless a test sets it through
 * PushManager.
 */
package de.renmezo.seventv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.pushio.manager.PushIOActivityLauncher;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.SplashScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push receive (not behind the expiry check): a push broadcast shows its notification only while
 * the push setting is on, the four newest at most; its tap goes through the push launcher and the
 * redirect to the app. The opt-in dialog writes the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    /**
     * Robolectric's application for the running test; every broadcast, notification lookup and
     * preference read goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses the alert text that notificationShownWhenPushIsOn later expects as the notification
     * body.
     */
    private int receive() {
        return receive("Neue Folge");
    }

    /**
     * Returns how many notifications the manager holds after this broadcast, earlier ones
     * included, not how many this call added.
     */
    private int receive(String alert) {
        Intent push = new Intent("de.obvovan.myvideo.PUSHIO_NOTIFICATION");
        // Setting the package limits delivery to the app's own receivers for this action.
        push.setPackage(context.getPackageName());
        push.putExtra("alert", alert);
        // Sent with no receiver permission; nothing is posted until the looper idle below lets the
        // receiver run.
        context.sendOrderedBroadcast(push, null);
        // Without draining the main looper the count below would be read before the receiver had
        // posted anything.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void notificationShownWhenPushIsOn() {
        PushManager.setPushEnabled(context, true);
        // One broadcast with the setting on gives exactly one notification.
        assertEquals(1, receive());
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Neue Folge", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent returns the intent wrapped by the PendingIntent, so the tap can be
        // followed without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushIOActivityLauncher.class.getName(), tap.getComponent().getClassName());
        // Creating the launcher with the tap intent is enough for it to start the redirect, which
        // the shadow records as the next started activity.
        Intent redirect = shadowOf(Robolectric.buildActivity(PushIOActivityLauncher.class, tap).create().get()).getNextStartedActivity();
        assertEquals(PushRedirectActivity.class.getName(), redirect.getComponent().getClassName());
        Intent app = shadowOf(Robolectric.buildActivity(PushRedirectActivity.class, redirect).create().get()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), app.getComponent().getClassName());
        // The -1 default makes a missing notification type extra fail the check instead of passing
        // as 0.
        assertEquals(0, app.getIntExtra("keyNotificationType", -1));
    }

    @Test
    public void fourNewestNotificationsStay() {
        PushManager.setPushEnabled(context, true);
        // Six pushes, "Folge 1" to "Folge 6", each its own broadcast and idle.
        for (int i = 1; i <= 6; i++) {
            receive("Folge " + i);
        }
        List<String> shown = new ArrayList<String>();
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Sorted so only which texts remain is checked, not the shadow's order; the two oldest,
        // "Folge 1" and "Folge 2", must be gone.
        Collections.sort(shown);
        assertEquals(Arrays.asList("Folge 3", "Folge 4", "Folge 5", "Folge 6"), shown);
    }

    @Test
    public void optInDialogWritesThePushSetting() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show the dialog.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PushPermissionDialog.newInstance().show(activity.getSupportFragmentManager(), PushPermissionDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        // Clicks the positive button on the newest alert dialog, the one the opt-in fragment
        // built.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PushManager.isPushEnabled(context));
    }

    @Test
    public void nothingShownWhenPushIsOff() {
        // No setPushEnabled call here, so the broadcast arrives with the default setting and must
        // post nothing.
        assertEquals(0, receive());
    }
}
