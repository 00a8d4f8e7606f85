package de.renmezo.seventv.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.obvovan.myvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push receive (not behind the expiry check): a push broadcast shows its notification only while
 * the push setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int receive() {
        Intent push = new Intent("de.obvovan.myvideo.PUSHIO_NOTIFICATION");
        push.setPackage(context.getPackageName());
        push.putExtra("alert", "Neue Folge");
        context.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void notificationShownWhenPushIsOn() {
        PushManager.setPushEnabled(context, true);
        assertEquals(1, receive());
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Neue Folge", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void nothingShownWhenPushIsOff() {
        assertEquals(0, receive());
    }
}
