package com.selsavik.inapppurchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the store's in-app billing service for the {@link PurchaseManager}: connects, queries the
 * owned purchases and the product details, runs the purchase flow and checks the signature of every
 * purchase the store reports with the public key. A purchase whose signature does not verify is never
 * handed on.
 */
public class PurchaseHelper {

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	// response codes of the store's billing service
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// results of this helper
	public static final int HELPER_BAD_RESPONSE = -1002;
	public static final int HELPER_VERIFICATION_FAILED = -1003;
	public static final int HELPER_USER_CANCELLED = -1005;
	public static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private final Context mContext;
	private final String mSignatureBase64;
	private InAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mSetupDone;

	/** true while a purchase flow is running */
	boolean mAsyncInProgress;

	/**
	 * handleActivityResult claims only results with this code. It starts at 0, but with no
	 * listener set a result with code 0 is still ignored.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface PurchaseHelperSetupListener {
		void onSetupFinished(PurchaseResult result);

		void onLostServiceConnectionToGoogle();
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(PurchaseResult result, Purchase info);
	}

	/**
	 * @param context
	 * @param base64PublicKey the public key of the app (base64, X.509), with which every purchase is checked
	 */
	public PurchaseHelper(Context context, String base64PublicKey) {
		// The application context is kept, so the helper holds no activity.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Connects to the store's billing service and checks that it supports billing. The listener gets
	 * the result and is told when the connection is lost later.
	 */
	public void startSetup(final PurchaseHelperSetupListener listener) {
		mServiceConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// isConnected stays false until setup runs again.
				mService = null;
				mSetupDone = false;
				listener.onLostServiceConnectionToGoogle();
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = (InAppBillingService) service;
				// Only in-app billing support is checked, not subscriptions.
				final int response = mService.isBillingSupported(ITEM_TYPE_INAPP);
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onSetupFinished(new PurchaseResult(response, mSetupDone ? "Setup successful." : "Error checking for billing support."));
			}
		};
		// If binding fails no connection callback follows, so the listener is told here.
		if (!InAppBillingService.bind(mContext, mServiceConn)) {
			listener.onSetupFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public boolean isConnected() {
		// Both are needed: a bound service that doesn't support billing leaves mSetupDone false.
		return mSetupDone && mService != null;
	}

	/**
	 * Drops the connection to the billing service. The helper can't be used until it is set up again.
	 */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mService = null;
		mServiceConn = null;
		// With no listener, a later handleActivityResult returns false.
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, DeveloperPayload extraData, String nonce, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, extraData, nonce, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, DeveloperPayload extraData, String nonce, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, extraData, nonce, listener);
	}

	/**
	 * Asks the store for the purchase screen of the product and starts it. The developer payload,
	 * with the nonce in it, goes with the purchase and comes back in the purchase data. The listener
	 * gets the result here if the screen can't be started, else in {@link #handleActivityResult}.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, DeveloperPayload extraData, String nonce, OnIabPurchaseFinishedListener listener) {
		if (!isConnected()) {
			// The listener is called at once with no purchase, and no flow state is set.
			listener.onIabPurchaseFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, "Not connected."), null);
			return;
		}
		final DeveloperPayload payload = extraData == null ? new DeveloperPayload() : extraData;
		final Bundle buyIntentBundle;
		try {
			if (nonce != null) {
				// The nonce is written into the caller's own payload object when one is passed.
				payload.setNonce(nonce);
			}
			buyIntentBundle = mService.getBuyIntent(sku, itemType, payload.toJsonString());
		} catch (JSONException e) {
			// toJsonString failed, so no buy intent was requested.
			listener.onIabPurchaseFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Developer payload is not valid."), null);
			return;
		}
		final int response = buyIntentBundle.getInt(InAppBillingService.RESPONSE_CODE);
		// A refused buy intent sets no flow state, so no later activity result is claimed for it.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			logError("Unable to buy item " + sku + ", Error response: " + getResponseDescription(response));
			listener.onIabPurchaseFinished(new PurchaseResult(response, "Unable to buy item"), null);
			return;
		}
		// The state is stored before the screen starts, so handleActivityResult can match the
		// result. A second launch before the first result replaces it.
		mAsyncInProgress = true;
		mRequestCode = requestCode;
		mPurchasingItemType = itemType;
		mPurchaseListener = listener;
		act.startActivityForResult((Intent) buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT), requestCode);
	}

	/**
	 * Handles the result of the store's purchase screen started by a purchase flow. The purchase only
	 * succeeds if its signature verifies with the public key.
	 *
	 * @return true if the result belonged to the running purchase flow
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so the listener hears once and a repeated result with the
		// same code is ignored.
		mPurchaseListener = null;
		mAsyncInProgress = false;

		if (data == null) {
			listener.onIabPurchaseFinished(new PurchaseResult(HELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		// A missing response code counts as OK.
		final int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		final String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
		final String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
		// Cancellation is checked first, whatever response code the data holds.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new PurchaseResult(HELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new PurchaseResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new PurchaseResult(response, "Problem purchasing item."), null);
		} else if (!verifyPurchase(purchaseData, signature)) {
			logError("Purchase signature verification FAILED");
			listener.onIabPurchaseFinished(new PurchaseResult(HELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				// The item type comes from the launch, not from the returned data.
				listener.onIabPurchaseFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mPurchasingItemType, purchaseData, signature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new PurchaseResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/**
	 * Queries the items and subscriptions the user owns. Purchases whose signature doesn't verify are
	 * left out. Blocks: call it off the UI thread.
	 *
	 * @param querySkuDetails whether to load the product details of the owned items and of moreSkus
	 * @param moreSkus further product ids whose details are loaded, or null
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws PurchaseException {
		checkConnected();
		final Inventory inventory = new Inventory();
		// Both types are queried into one inventory.
		for (String itemType : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS }) {
			final Bundle owned = mService.getPurchases(itemType);
			final int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// A failure for either type aborts the whole query. Nothing from the other type is
				// returned.
				throw new PurchaseException(response, "Error refreshing inventory (querying owned items).");
			}
			final List<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
			final List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
			final List<String> skus = new ArrayList<String>();
			// The data and signature lists are paired by index.
			for (int i = 0; i < data.size(); i++) {
				if (!verifyPurchase(data.get(i), signatures.get(i))) {
					logError("Purchase signature verification FAILED, not adding item: " + data.get(i));
					// A bad signature only skips that item.
					continue;
				}
				try {
					final Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i));
					inventory.addPurchase(purchase);
					skus.add(purchase.getProductId());
				} catch (JSONException e) {
					// Unlike a bad signature, unparsable data from a verified purchase aborts the
					// whole query.
					throw new PurchaseException(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
				}
			}
			if (querySkuDetails) {
				if (moreSkus != null) {
					// moreSkus is added for each type. For example, moreSkus ["x"] is looked up
					// once as "inapp" and once as "subs".
					skus.addAll(moreSkus);
				}
				inventory.addProductDetails(getProductDetails(skus, itemType));
			}
		}
		return inventory;
	}

	/**
	 * @return the details of the given items (type "inapp"), by product id
	 */
	public Map<String, ProductDetails> getProductDetails(List<String> skus) throws PurchaseException {
		return getProductDetails(skus, ITEM_TYPE_INAPP);
	}

	/**
	 * @return the details of the given products of the given type ("inapp" or "subs"), by product id.
	 * Products the store doesn't know are missing. Blocks: call it off the UI thread.
	 */
	public Map<String, ProductDetails> getProductDetails(List<String> skus, String itemType) throws PurchaseException {
		checkConnected();
		final Map<String, ProductDetails> details = new HashMap<String, ProductDetails>();
		// An empty list returns an empty map without calling the service, though only after the
		// connection check.
		if (skus.isEmpty()) {
			return details;
		}
		// The service gets a copy, not the caller's list.
		final Bundle answer = mService.getSkuDetails(itemType, new ArrayList<String>(skus));
		final int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new PurchaseException(response, "Error querying product details.");
		}
		try {
			for (String json : answer.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
				final ProductDetails d = new ProductDetails(json);
				// If the store returns a product id twice, the last one wins.
				details.put(d.getProductId(), d);
			}
		} catch (JSONException e) {
			throw new PurchaseException(HELPER_BAD_RESPONSE, "Error parsing JSON response of product details.", e);
		}
		return details;
	}

	private void checkConnected() throws PurchaseException {
		if (!isConnected()) {
			throw new PurchaseException(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, "Not connected to the billing service.");
		}
	}

	/**
	 * Checks that the purchase data was signed by the store with the private key that belongs to the
	 * app's public key. Without a public key nothing verifies.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded and parsed again on every check.
			final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			final Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The data is encoded with the platform's default charset before it is checked.
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			logError("Signature check failed: " + e);
		} catch (IllegalArgumentException e) {
			logError("Key or signature is not base64: " + e);
		}
		return false;
	}

	/**
	 * @return a readable description of a response code of the store or of this helper
	 */
	public static String getResponseDescription(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK: return "OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User canceled";
			case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service unavailable";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer error";
			case BILLING_RESPONSE_RESULT_ERROR: return "Error";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
			case HELPER_BAD_RESPONSE: return "Bad response received";
			case HELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
			case HELPER_USER_CANCELLED: return "User cancelled";
			case HELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
			// For example, code 42 gives "42:Unknown".
			default: return code + ":Unknown";
		}
	}

	public static void logDebug(String msg) {
		if (BillingConfig.debug) {
			Log.d(PurchaseManager.LOG_TAG, msg);
		}
	}

	public static void logError(String msg) {
		// Errors are always logged. Debug messages are logged only when BillingConfig.debug is
		// set.
		Log.e(PurchaseManager.LOG_TAG, "In-app billing error: " + msg);
	}
}
