/*
 * Runs the voucher screen and VoucherDelegate against two local mock servers with queued
 * responses: one serves the voucher calls and one serves the receipts. setUp calls
 * BehindCheck.newProcess, binds both servers, initialises UserManager, enables the user and gives
 * consent, all before any activity is built. redeem() types a code and clicks redeem. await() then
 * waits on the combined request count of both servers and keeps draining the main looper a little
 * longer, so that toasts and dialogs that follow the last response have appeared. Error dialogs
 * are read by reflection from MegaBaseActivity's private pendingFragment field.
 */
package de.renmezo.seventv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.VoucherActivity;
import de.renmezo.seventv.core.ErrorDialogFragment;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Voucher redeem behind the expiry check: the code typed into the voucher screen is posted to the
 * voucher service on this machine (base_url_voucher, 127.0.0.1:8765), its status is polled until it
 * is processed, then the receipts are fetched again from the profile service (127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class VoucherTest {

    private final MockWebServer server = new MockWebServer();
    private final MockWebServer profile = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the VoucherCallback methods and the test thread both touch it. Only
     * unknownVoucherEndsThePoll uses it.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    @Before
    public void setUp() throws Exception {
        BehindCheck.newProcess();
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        UserManager.getInstance().init(context);
        UserManager.getInstance().setUserStatus("enabled");
        // the splash screen gives consent behind the expiry check before any content activity starts
        ((MegaApplication) context).setConsentGiven(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        profile.shutdown();
    }

    /**
     * First waits up to about four seconds until both servers together have seen the given number
     * of requests. It then always idles ten more rounds, about 200 ms, because the screen reacts
     * only after the last response has been handled.
     */
    private void await(int requests) throws InterruptedException {
        for (int i = 0; i < 200 && server.getRequestCount() + profile.getRequestCount() < requests; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The activity is only created, not started or resumed. Clicking redeem must show the loading
     * view at once, before any response has arrived.
     */
    private VoucherActivity redeem(String code) {
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).create().get();
        ((EditText) activity.findViewById(R.id.edt_code)).setText(code);
        activity.findViewById(R.id.btn_redeem_code).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        return activity;
    }

    /**
     * Reads the tag of the queued dialog. A NullPointerException here means no dialog was queued,
     * and the lookup depends on the field's exact name.
     */
    private static String pendingDialog(MegaBaseActivity activity) throws Exception {
        Field field = MegaBaseActivity.class.getDeclaredField("pendingFragment");
        field.setAccessible(true);
        return ((MegaBaseActivity.PendingFragment) field.get(activity)).tag;
    }

    @Test
    public void redeemPostsTheCodePollsUntilProcessedAndRefetchesReceipts() throws Exception {
        // The voucher server answers in order: 200 for the POST, then a status already marked
        // processed, so polling can stop after its first answer. The profile server's one response
        // answers the receipts fetch.
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setBody("{\"processed\":true}"));
        profile.enqueue(new MockResponse().setBody("{\"activePurchases\":[],\"currentState\":\"subscription\"}"));

        VoucherActivity activity = redeem("AB123456");
        await(3);

        RecordedRequest post = server.takeRequest();
        // The code appears unchanged in the path. getRequestLine includes the method and protocol,
        // not just the path.
        assertEquals("POST /voucher/AB123456 HTTP/1.1", post.getRequestLine());
        assertEquals("GET", server.takeRequest().getMethod());
        assertTrue(profile.takeRequest().getPath().startsWith("/profile/receipts/"));
        assertEquals(context.getString(R.string.voucher_redeemed_successful),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // On success the toast appears, the activity finishes, and the receipts' currentState
        // becomes the subscription state name.
        assertTrue(activity.isFinishing());
        assertEquals("subscription", UserManager.getInstance().getSubscriptionStateName());
    }

    @Test
    public void characterRefusedInTheMiddleOfTheCodeKeepsTheRest() throws Exception {
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).create().get();
        EditText code = (EditText) activity.findViewById(R.id.edt_code);
        code.setText("AB123456");

        // The field refuses '$' typed between the eight characters, and the characters around it
        // stay as they were.
        code.getText().insert(4, "$");

        assertEquals("AB123456", code.getText().toString());
    }

    @Test
    public void refusedCodesShowTheirErrors() throws Exception {
        // Queued responses are used in request order. await(1) before the second redeem makes sure
        // the 404 goes to the first code and the 406 to the second.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(406));

        VoucherActivity unknown = redeem("XX000000");
        await(1);
        VoucherActivity used = redeem("AB123456");
        await(2);

        // A 404 yields the dialog tag ending _22, and a 406 yields the tag ending _23.
        assertEquals(ErrorDialogFragment.TAG + "_22", pendingDialog(unknown));
        assertEquals(ErrorDialogFragment.TAG + "_23", pendingDialog(used));
        // After a refusal, the loading view is hidden and the form content is shown again.
        assertEquals(View.GONE, used.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.VISIBLE, used.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void unknownVoucherEndsThePoll() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // Called directly, with no activity. A 404 must call onVoucherFailed and stop, so the
        // server sees only the POST and no status poll.
        UserManager.getInstance().getVoucherDelegate().requestVoucher(new VoucherDelegate.VoucherCallback() {
            @Override
            public void onVoucherProcessed() {
                results.add("processed");
            }

            @Override
            public void onVoucherFailed() {
                results.add("failed");
            }
        }, "XX000000");
        await(1);
        assertTrue(results.contains("failed"));
        assertEquals(1, server.getRequestCount());
    }
}
