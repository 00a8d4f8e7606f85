/*
 * Drives PurchaseManager and checks which listener callbacks it fires, recorded in order as short
 * strings. Each test resets the singleton and the purchase reported to the billing service, sets a
 * key and connects with a Robolectric activity. Nonce generation and purchase verification are
 * injected as objects that answer their receiver at once, so those steps finish inside the calling
 * method. A store result comes back through handleOnActivityResultForPurchase with the intent the
 * manager started.
 */
package com.selsavik.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase library against the unpaid stand-in of the store's billing service.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

	// No key is made: this string is none, so no signature verifies (as with the app's empty key parts).
	private static final String NOT_A_KEY = "not-a-key";
	/**
	 * A purchase record in the store's JSON form; its developerPayload is itself a JSON string,
	 * escaped twice here, carrying a nonce field.
	 */
	private static final String PURCHASE_JSON = "{\"orderId\":\"order-1\",\"productId\":\"sub\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"{\\\"nonce\\\":\\\"n1\\\"}\"}";

	/**
	 * Listener events in arrival order; tests compare the whole list as a string, so an extra or
	 * missing callback fails them.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Results passed to onPurchaseUnsuccessful, kept so a test can check the response code.
	 */
	private final List<PurchaseResult> results = new ArrayList<PurchaseResult>();
	private Activity activity;
	private PurchaseManager manager;

	@Before
	public void setUp() throws Exception {
		// INSTANCE holds the singleton; clearing it by reflection makes getInstance build a fresh
		// manager, so a key set in one test does not make setPublicKey throw in the next.
		Field instance = PurchaseManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		// reportPurchase is called on the class, so the reported purchase outlives a test; passing
		// nulls clears what an earlier test reported.
		InAppBillingService.reportPurchase(null, null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = PurchaseManager.getInstance();
		manager.setPurchaseManagerListener(new PurchaseManagerListener() {
			public void onConnectedToGoogle() { calls.add("connected"); }
			public void onConnectingGoogleFailed() { calls.add("connectFailed"); }
			public void onConnectionToGoogleLost() { calls.add("lost"); }
			public void onNonceGenerationFailed(String sku, Exception exception) { calls.add("nonceFailed:" + sku); }
			public void onVerifyingPurchaseFailed(Purchase purchasedItem, String nonce, Exception exception) { calls.add("verifyFailed"); }
			public void onVerifyingPurchaseUnsuccessful(Purchase purchasedItem, String nonce) { calls.add("verifyUnsuccessful"); }
			public void onPurchaseSuccessful(Purchase purchasedItem, Object optionalResult) { calls.add("success"); }
			public void onPurchaseUnsuccessful(PurchaseResult result, Purchase info) { calls.add("unsuccessful"); results.add(result); }
		});
	}

	@Test
	public void refusesToConnectWithoutAKeyAndToSetTheKeyTwice() {
		// An empty key counts as no key for connectToGoogle, which throws IllegalStateException,
		// yet it still fills the key slot, so a second setPublicKey throws as well.
		manager.setPublicKey("");
		try {
			manager.connectToGoogle(activity);
			fail("connected without a key");
		} catch (IllegalStateException expected) {
		}
		try {
			manager.setPublicKey(NOT_A_KEY);
			fail("key set twice");
		} catch (IllegalStateException expected) {
		}
		assertFalse(manager.isConnectedToGoogle());
	}

	@Test
	public void connectReportsToTheListenerAndDisconnectDropsTheService() throws Exception {
		manager.setPublicKey(NOT_A_KEY);
		manager.connectToGoogle(activity);
		assertEquals("[connected]", calls.toString());
		assertTrue(manager.isConnectedToGoogle());

		manager.disconnect();
		assertFalse(manager.isConnectedToGoogle());
		// Once disconnected there is no service to ask, so getPurchasedItems returns null rather
		// than an empty result.
		assertNull(manager.getPurchasedItems(false));
	}

	@Test
	public void unpaidOwnsNothingAndKnowsNoProducts() throws Exception {
		manager.setPublicKey(NOT_A_KEY);
		manager.connectToGoogle(activity);

		// Connected with nothing reported, the purchase result exists but holds no purchases, and
		// details of an unknown subscription come back null.
		assertTrue(manager.getPurchasedItems(true).getPurchases().isEmpty());
		assertNull(manager.getDetailsOfProduct("sub", PurchaseHelper.ITEM_TYPE_SUBS));
	}

	@Test
	public void anUnpaidPurchaseDoesNotComplete() {
		manager.setPublicKey(NOT_A_KEY);
		manager.connectToGoogle(activity);
		manager.setNonceGenerator(new NonceGenerator() {
			public void startGenerateNonce(String sku, NonceResultReceiver receiver) {
				receiver.onNonceGenerated(sku, "n1");
			}
		});

		// The nonce arrives synchronously, so the manager goes straight on to the store; billing
		// unavailable ends in onPurchaseUnsuccessful and clears the async flag before
		// buySubscription returns.
		manager.buySubscription(activity, "sub", new DeveloperPayload(), 9874);

		assertEquals("[connected, unsuccessful]", calls.toString());
		assertEquals(PurchaseHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results.get(0).getResponseCode());
		assertFalse(manager.isAsyncInProgress());
	}

	@Test
	public void aFailedNonceStartsNoPurchase() {
		manager.setPublicKey(NOT_A_KEY);
		manager.connectToGoogle(activity);
		manager.setNonceGenerator(new NonceGenerator() {
			public void startGenerateNonce(String sku, NonceResultReceiver receiver) {
				receiver.onNonceGenerationError(sku, new Exception("no server"));
			}
		});

		// A failed nonce stops buyItem after onNonceGenerationFailed: no store request is made and
		// no unsuccessful callback follows.
		manager.buyItem(activity, "item", null, 1);

		assertEquals("[connected, nonceFailed:item]", calls.toString());
	}

	@Test
	public void aReportedPurchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		// The reported purchase carries a signature that cannot verify against NOT_A_KEY.
		InAppBillingService.reportPurchase(PurchaseHelper.ITEM_TYPE_SUBS, PURCHASE_JSON, "c2lnbmF0dXJl");
		manager.setPublicKey(NOT_A_KEY);
		manager.connectToGoogle(activity);
		// This verifier accepts everything, so any refusal below can only come from the signature
		// check.
		manager.setPurchaseVerifier(new PurchaseVerifier() {
			public void startCheckValidity(Purchase purchase, String nonce, PurchaseVerifierResultReceiver receiver) {
				receiver.onPurchaseVerified(purchase, nonce, true, null);
			}
		});

		// The reported purchase is left out of the owned items because its signature fails.
		assertTrue(manager.getPurchasedItems(false).getPurchases().isEmpty());

		manager.buySubscription(activity, "sub", null, 9874);
		// The purchase now waits for the store activity's result, so the async flag stays set
		// until that result is handled.
		assertTrue(manager.isAsyncInProgress());
		Intent storeResult = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A result with another request code is not this purchase: the handler returns false and
		// the flow stays pending; only 9874, the code given to buySubscription, is taken.
		assertFalse(manager.handleOnActivityResultForPurchase(1, Activity.RESULT_OK, storeResult));
		assertTrue(manager.handleOnActivityResultForPurchase(9874, Activity.RESULT_OK, storeResult));

		assertEquals("[connected, unsuccessful]", calls.toString());
		// The handled result is refused with HELPER_VERIFICATION_FAILED through
		// onPurchaseUnsuccessful, and the async flag is cleared.
		assertEquals(PurchaseHelper.HELPER_VERIFICATION_FAILED, results.get(0).getResponseCode());
		assertFalse(manager.isAsyncInProgress());
	}
}
