/*
 * The first test adds a type 3 dialog to a set-up SplashScreen and reads the AlertDialog that is
 * shown. The second checks the 15 s limit of showSplashIfStale on an InAppBrowser that is only
 * created, then on a SplashScreen, and last clicks the positive button of a type 7 dialog.
 * networkLostTime is a static field shared across tests, so the second test sets it outright.
 */
package de.renmezo.seventv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.InAppBrowser;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.ui.FragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A typed error dialog takes its type from its arguments; type 3 (network lost) stamps the time
 * the stale check reads and cannot be cancelled. MegaBaseActivity.showFragment keeps the dialog
 * pending until the activity is resumed, 15 s without network ask for dialog 3, and the buttons
 * post their events.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogFragmentTest {

    @Test
    public void networkLostDialogStampsTimeAndShowsItsMessage() {
        SplashScreen activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Taken before the dialog exists, so a stamp made while the dialog is created or shown is
        // at or after it.
        long before = System.currentTimeMillis();

        FragmentHelper.addFragment(activity, ErrorDialogFragment.newInstance(3, null), ErrorDialogFragment.TAG, -1);
        FragmentHelper.executePendingActivityTransactions(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ErrorDialogFragment.networkLostTime >= before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_dialog_network_lost), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void staleNetworkQueuesDialog3AndButtonsPostTheirEvents() throws Exception {
        Intent page = new Intent().putExtra(InAppBrowser.getUrlExtraKey(), "http://127.0.0.1:8080/");
        MegaBaseActivity browser = Robolectric.buildActivity(InAppBrowser.class, page).create().get();
        // At 14 s ago the time is under the limit and nothing is queued; moving it back one more
        // second, to 15 s, queues the dialog tagged TAG_3.
        ErrorDialogFragment.networkLostTime = System.currentTimeMillis() - 14000;
        browser.showSplashIfStale();
        assertNull(pending(browser));
        ErrorDialogFragment.networkLostTime -= 1000;
        browser.showSplashIfStale();
        assertEquals(ErrorDialogFragment.TAG + "_3", pending(browser).tag);
        // The dialog is only pending: the browser was created but never resumed, so its fragment
        // manager holds no fragment with that tag.
        assertEquals(null, browser.getSupportFragmentManager().findFragmentByTag(ErrorDialogFragment.TAG + "_3"));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // On the splash screen the same 15 s old time queues nothing.
        splash.showSplashIfStale();
        assertNull(pending(splash));
        // Resumed and registered on the EventBus, the splash screen attaches dialog 7 at once and
        // can receive the event its positive button posts; the final assert shows that it then
        // finishes.
        BehindCheck.resume(splash);
        EventBus.getDefault().register(splash);
        splash.showFragment(7, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(splash);
        assertTrue(splash.isFinishing());
    }

    /**
     * Reads the private pendingFragment through BehindCheck.get; null means nothing is queued.
     */
    private static MegaBaseActivity.PendingFragment pending(MegaBaseActivity activity) {
        return (MegaBaseActivity.PendingFragment) BehindCheck.get(activity, MegaBaseActivity.class, "pendingFragment");
    }
}
