/*
 * Handles a push broadcast. When the user's push setting is on, it shows a notification through
 * NotificationHelper and then records it through LegacyTrackingUtils. In every case it writes the
 * fixed pair of b_2 values into the broadcast's result extras.
 */
package de.renmezo.seventv.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pushio.manager.b_2;

import de.renmezo.seventv.tracking.LegacyTrackingUtils;

/**
 * Custom BroadcastReceiver for Push.IO notifications.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (PushManager.isPushEnabled(ctx)) {
            handleNotification(ctx, intent);
        }
        setPushResult(ctx, intent);
    }

    private void setPushResult(Context ctx, Intent intent) {
        // getResultExtras(true) creates an empty Bundle when none exists, so extras is never null
        // and any result entries already present are kept.
        Bundle extras = getResultExtras(true);
        extras.putInt(b_2.acR, b_2.acU);
        setResultExtras(extras);
    }

    /**
     * Handle a Push.IO notification by showing a custom notification.
     *
     * @param ctx
     * @param intent
     */
    private void handleNotification(Context ctx, Intent intent) {
        NotificationHelper.showNotification(ctx, intent);
        refreshState(ctx);
    }

    private void refreshState(Context ctx) {
        LegacyTrackingUtils.trackNotification(ctx, this);
    }
}
