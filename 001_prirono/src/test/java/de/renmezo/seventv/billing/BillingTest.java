/*
 * Each test resets the purchase library singleton and the user state, starts a profile server on
 * this machine and creates a VoucherActivity. It then calls a PurchaseHelper or ProfileDataLoader
 * entry point and waits for the listener or callback. Results go into a synchronized list that
 * await polls while draining the main looper. The server answers queued responses in request
 * order, so each test enqueues the replies its flow asks for, in sequence.
 */
package de.renmezo.seventv.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.InAppBillingService;
import com.selsavik.inapppurchase.PurchaseManager;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.VoucherActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.core.ErrorDialogFragment;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.user.PurchaseHelper;
import de.renmezo.seventv.user.ReceiptDelegate;
import de.renmezo.seventv.user.UserManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Receipts and the in-app subscription behind the expiry check: receipts from the profile service
 * on this machine (base_url_profile, 127.0.0.1:8080) and the store through the purchase library's
 * unpaid stand-in, which owns nothing and completes no purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class BillingTest {

    // No key is made: this string is none, so no signature verifies (the app's key parts stay empty).
    private static final String NOT_A_KEY = "not-a-key";

    /**
     * Bound in setUp to the fixed port 8080, which the app's profile base URL reaches; tearDown
     * shuts it down so the next test can bind the port again.
     */
    private final MockWebServer profile = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * A null event is recorded as the string "none", so a failed fetch still counts as one result
     * and can be told apart from silence, which leaves the list empty.
     */
    private final FetchListener collect = new FetchListener() {
        @Override
        public void onFetchDataFinished(CommunicationEvent event) {
            results.add(event == null ? "none" : event);
        }
    };
    private VoucherActivity activity;

    @Before
    public void setUp() throws Exception {
        BehindCheck.newProcess();
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        // Clearing the private INSTANCE field makes the next getInstance build a new manager, so
        // the public key set below and any purchase state start fresh in every test.
        Field instance = PurchaseManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        InAppBillingService.reportPurchase(null, null, null);
        PurchaseManager.getInstance().setPublicKey(NOT_A_KEY);
        UserManager.getInstance().init(context);
        UserManager.getInstance().setUserStatus("enabled");
        UserManager.getInstance().setUserId("123");
        // the splash screen gives consent behind the expiry check before any content activity starts
        ((MegaApplication) context).setConsentGiven(true);
        // The activity is only created, never resumed, so dialogs shown through it stay queued in
        // pendingFragment, where pendingDialog reads them, instead of being attached.
        activity = Robolectric.buildActivity(VoucherActivity.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        profile.shutdown();
    }

    /**
     * Polls at most 200 times at 20 ms, about 4 s in all, and falls through without failing when
     * time runs out, leaving the asserts to report the shortfall; each round idles the main looper
     * so posted callbacks run.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads MegaBaseActivity's private pendingFragment by reflection and returns null when nothing
     * is queued.
     */
    private Fragment pendingDialog() throws Exception {
        Field field = MegaBaseActivity.class.getDeclaredField("pendingFragment");
        field.setAccessible(true);
        MegaBaseActivity.PendingFragment pending = (MegaBaseActivity.PendingFragment) field.get(activity);
        return pending == null ? null : pending.fragment;
    }

    @Test
    public void unpaidStoreLeavesTheNewUserATrialReceiptOnly() throws Exception {
        profile.enqueue(new MockResponse().setBody("{\"activePurchases\":[],\"currentState\":\"new\"}"));
        // The 201 answers the trial receipt POST that follows the receipt fetch.
        profile.enqueue(new MockResponse().setResponseCode(201));
        // the splash screen's configuration event, behind the expiry check
        AppComponent.getInstance();
        // The app_id given here matches the last segment of the receipts path asserted below.
        EventBus.getDefault().post(new ConfigurationEvent(new ObjectMapper().readValue("{\"app_id\":\"myvideo\"}", Configuration.class)));

        PurchaseHelper.verifyContentSubscription(activity, collect);
        // Only one listener result is awaited; the trial POST is then read through takeRequest,
        // which blocks until the server has recorded it.
        await(1);

        assertEquals("/profile/receipts/myvideo", profile.takeRequest().getPath());
        RecordedRequest trial = profile.takeRequest();
        assertEquals("POST", trial.getMethod());
        assertTrue(trial.getBody().readUtf8().contains("\"purchaseSource\":\"PurchaseReceiptSourceTrial\""));
        assertEquals("new", UserManager.getInstance().getSubscriptionStateName());
        assertTrue(UserManager.getInstance().getReceiptDelegate().getReceiptResponse().getActivePurchases().isEmpty());
    }

    @Test
    public void failedReceiptFetchClearsTheSubscriptionState() throws Exception {
        // With a 500 on the receipt fetch, the listener gets null, recorded as "none". The state
        // name falls back to unknown, the stored receipt response is cleared and an
        // ErrorDialogFragment is queued.
        profile.enqueue(new MockResponse().setResponseCode(500));

        PurchaseHelper.verifyContentSubscription(activity, collect);
        await(1);

        assertEquals("none", results.get(0));
        assertEquals("unknown", UserManager.getInstance().getSubscriptionStateName());
        assertNull(UserManager.getInstance().getReceiptDelegate().getReceiptResponse());
        assertEquals(ErrorDialogFragment.class, pendingDialog().getClass());
    }

    @Test
    public void subscriptionPurchaseEndsInTheUnpaidMessage() throws Exception {
        profile.enqueue(new MockResponse().setBody("{\"activePurchases\":[],\"currentState\":\"new\"}"));

        PurchaseHelper.verifyBaseSubscription(activity, collect);
        // This flow ends in a queued PurchaseDialogFragment rather than a listener result, so the
        // loop waits for the dialog, again about 4 s at most.
        for (int i = 0; i < 200 && !(pendingDialog() instanceof PurchaseDialogFragment); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The dialog is shown on a separately set-up FragmentActivity, because the VoucherActivity
        // was never resumed and only holds it pending.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((DialogFragment) pendingDialog()).show(host.getSupportFragmentManager(), PurchaseDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The purchase does not complete, so the dialog carries the buying-error string, and the
        // state stays new from the receipt response.
        assertEquals(context.getString(R.string.purchase_dialog_error_buying), shadowOf(dialog).getMessage().toString());
        assertEquals("new", UserManager.getInstance().getSubscriptionStateName());
    }

    @Test
    public void profileDataLoaderRefreshesReceiptsWithoutStoreProduct() throws Exception {
        profile.enqueue(new MockResponse().setBody("{\"activePurchases\":[],\"currentState\":\"subscriptionEnd\"}"));
        // A bare fragment is added under the tag profile and committed at once, so it is attached
        // when the loader receives it as host.
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "profile").commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        ProfileDataLoader.loadProfileData(activity, fragment, null, new ReceiptDelegate.ReceiptCallback() {
            @Override
            public void onResult(boolean success) {
                results.add(success);
            }
        });
        await(1);

        assertEquals(Boolean.TRUE, results.get(0));
        // With a null third argument the static profileId is left empty, while the receipts are
        // still refreshed to subscriptionEnd.
        assertEquals("", ProfileDataLoader.profileId);
        assertEquals("subscriptionEnd", UserManager.getInstance().getSubscriptionStateName());
    }
}
