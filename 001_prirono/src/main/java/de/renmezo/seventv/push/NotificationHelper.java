/*
 * Turns a received push intent into a system notification. buildNotification fills a builder from
 * the intent's "alert" extra, the app name and the launcher icon. createContentIntent wraps the
 * intent's extras in a tap action for PushIOActivityLauncher. postNotification converts the
 * builder for the running API level and posts it under a rotating id. All methods are static and
 * share only the notificationId counter.
 */
package de.renmezo.seventv.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pushio.manager.PushIOActivityLauncher;

import de.obvovan.myvideo.R;

/**
 * Helper class for push notification relevant actions.
 * - Create Notification from PushIO intent data.
 */
public class NotificationHelper {

    /**
     * Process-wide counter, read and advanced only by nextNotificationId; it starts from 0 in each
     * new process.
     */
    private static int notificationId = 0;

    public static void showNotification(Context context, Intent intent) {
        Notification.Builder builder = buildNotification(context, intent);
        postNotification(context, builder);
    }

    @TargetApi(16)
    protected static Notification.Builder buildNotification(Context ctx, Intent intent) {

        android.app.Notification.Builder builder = new android.app.Notification.Builder(ctx)
                .setSmallIcon(getSmallIcon())
                .setContentTitle(getTitle(ctx, intent.getExtras()))
                .setLargeIcon(loadLargeIcon(ctx))
                .setContentText(getMessage(intent.getExtras()))
                .setAutoCancel(true);

        // notification intent
        PendingIntent contentIntent = createContentIntent(ctx, intent);
        builder.setContentIntent(contentIntent);

        // BigTextStyle lets the full alert expand beyond one line. It is set only from API 16,
        // matching the build() choice in toNotification.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setStyle(new Notification.BigTextStyle().bigText(getMessage(intent.getExtras())));
        }

        return builder;
    }

    protected static android.app.Notification toNotification(Notification.Builder builder) {
        // build() exists from API 16; older levels fall back to getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    protected static PendingIntent createContentIntent(Context ctx, Intent receivedIntent) {
        // pending intent definition:
        Intent launchMainActivity = new Intent(ctx, PushIOActivityLauncher.class);
        // Copies every extra of the received push, so the launched activity sees the same payload.
        launchMainActivity.putExtras(receivedIntent);
        int notificationType = getNotificationType(receivedIntent);
        launchMainActivity.putExtra("keyNotificationType", notificationType);

        if (notificationType == 2) {
            launchMainActivity.putExtra("keyNotificationChannel", getChannel(receivedIntent));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent
        // whose extras are replaced on each call, so tapping any still-visible notification
        // delivers the newest payload.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, launchMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Post the notification to the Android notification center.
     *
     * @param ctx     context
     * @param builder the notification builder, filled with intent data
     */
    protected static void postNotification(Context ctx, Notification.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(nextNotificationId(), toNotification(builder));
    }

    private static String getTitle(Context context, Bundle extras) {
        return context.getResources().getString(R.string.app_name);
    }

    private static String getMessage(Bundle extras) {
        String message = extras.getString("alert");
        // TextUtils.isEmpty is also true for null, so a missing alert yields empty text instead of
        // null.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    private static Bitmap loadLargeIcon(Context context) {
        // Decoded afresh for every notification; nothing is cached.
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

    }

    // Always returns the default channel.
    private static String getChannel(Intent receivedIntent) {
        return "pro7";
    }


    /**
     * Returns 0, 1, 2, 3, then repeats. At most four ids are in use, and a new notification
     * replaces any shown one with the same id.
     */
    private static int nextNotificationId() {
        // Example: after four calls returning 0 to 3 the counter holds 4, so the fifth call takes
        // the else branch, returns 0 and leaves 1 for the next call.
        int id = 0;

        if (notificationId < 4) {
            id = notificationId;
            notificationId++;
        } else {
            id = 0;
            notificationId = 1;
        }

        return id;
    }

    // Always returns the base app notification type.
    private static int getNotificationType(Intent intent) {
        return 0;
    }

	private static int getSmallIcon() {
		return R.drawable.notification_icon;
	}
}
