package de.renmezo.seventv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.ui.FragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A typed error dialog takes its type from its arguments; type 3 (network lost) stamps the time
 * the stale check reads and cannot be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogFragmentTest {

    @Test
    public void networkLostDialogStampsTimeAndShowsItsMessage() {
        SplashScreen activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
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
}
