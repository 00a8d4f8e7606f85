package com.selsavik.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Use this class to manage everything related to in-app-purchases.
 * You might connect, disconnect, manage items that have been bought or start to purchase an item or a subscription.<br>
 * </p>
 * <p>
 * You always have to provide a listener which is called when the result is ready.
 * You find information about needed in- and output, and how to implement it in the respective methods. <br>
 * </p>
 * <b>General procedure</b><br>
 * 0. Add gradle dependency
 * 1. Include <dep-id> in your gradle.build<br>
 * 2. Provide PurchaseManagerListener BEFORE first use by calling <method><br>
 * <optional 2.1. Provide PurchaseVerifier BEFORE first use by calling <method><br>
 * <optional 2.1. Provide NonceGenerator BEFORE first use by calling <method><br>
 * 3. Set a public key BEFORE the first use by calling <method><br>
 * 4. Connect to google's play store by calling <method><br>
 * 5. You might start to purchase or get information, after you got a successfully-labeled callback from 4. <br><br>
 * <b>Important: Make sure to disconnect</b><br>
 * You have to manually disconnect from google's play store when you don't need it anymore
 * so that you can avoid a memory-leak and DeadObjectExceptions.
 * We suggest something like the following
 * <code>
 * 	@Override
 * 	protected void onDestroy() {
 * 		super.onDestroy();
 * 		PurchaseManager.getInstance().disconnect();
 * 	}
 * </code>
 * <br><br>
 *
 * For more details check the respective methods.
 *
 */
public class PurchaseManager {

	/**
	 *  Log-tag can be used if logs are written into console or shared to developers, to identify from where this log comes from
	 */
	public final static String LOG_TAG = "PurchaseManager";

	/**
	 * Created lazily by getInstance. Key, listener, verifier, generator and helper are shared by
	 * every caller of the single instance.
	 */
	private static PurchaseManager INSTANCE;

	private PurchaseHelper helper;
	private PurchaseManagerListener listener;
	private PurchaseVerifier purchaseVerifier;
	private NonceGenerator nonceGenerator;
	/**
	 * Set once through setPublicKey and never cleared, so a second set throws even after
	 * disconnect.
	 */
	private String publicKey;

	/**
	 * Whether connected with google's play store or not. This is set to true,
	 * if the 'connectToGoogle'-method has been called and finished successfully.
	 */
	private boolean isConnectedToGoogle;


	/**
	 * Empty Constructor
	 */
	private PurchaseManager() {}

	/**
	 * @return Returns the single instance of the purchase manager, creating it on first use
	 */
	public static PurchaseManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PurchaseManager();
		}
		return INSTANCE;
	}

	/**
	 * <p>SET this listener AFTER setting a NonceGenerator and a PurchaseVerifier. This listener calls you back when a
	 * specific case happened (e.g. purchase successful, connection could not be established etc.). </p>
	 *
	 * <p>The callbacks (listener) are delivered async and your
	 * listener might be called before this method returns. So make sure, that you have already
	 * instantiated your purchaseVerifier and nonceGenerator if you intend to have such ones. Also make sure, that your listener
	 * or the object that holds your listener is instantiated, so that you won't receive exceptions when the listener
	 * is called</p>
	 *
	 * <p>You might call this method more often to replace the new earlier set listener.
	 * But your listener must be valid of course. So make sure to unregister the old one. That is
	 * done automatically if you replace the listener with the respective call (setPurchaseManagerListener(new ListenerImpl()))
	 * and the old one is a member variable of your class.
	 * If it's not a member variable, just make sure to call this method BEFORE you call 'setPurchaseManagerListener'.</p>
	 *
	 * @param listener
	 */
	public synchronized void setPurchaseManagerListener(PurchaseManagerListener listener) {
		// Callbacks read this field when they fire, not when the request started. Replacing the
		// listener therefore redirects results of requests already running.
		this.listener = listener;
	}

	/**
	 * <p>Set the verifier which is capable of verifying whether an item is really purchased.
	 * By default (if there is no PurchaseVerifier set) the purchases that google tells as successfully purchased
	 * are automatically valid.</p>
	 *
	 * <p>For security reasons, you might want to provide an own {@link PurchaseVerifier} which
	 * decides with a server, whether this purchase is valid or not. This has nothing to do with
	 * the 'public key' generated here for signing purposes.</p>
	 *
	 * @param verifier
	 */
	public void setPurchaseVerifier(PurchaseVerifier verifier) {
		this.purchaseVerifier = verifier;
	}

	/**
	 * <p>Set the nonce generator which can access a server which implements a nonce generator ({@link NonceGenerator})</p>
	 *
	 * @param nonceGenerator
	 */
	public void setNonceGenerator(NonceGenerator nonceGenerator) {
		this.nonceGenerator = nonceGenerator;
	}

	/**
	 * @return whether <i>this</i> is connected with google's play store or not
	 */
	public synchronized boolean isConnectedToGoogle() {
		// Needs both a helper and a successful setup. disconnect clears the helper but not the
		// flag, so only the helper check turns this false afterwards.
		return helper != null && isConnectedToGoogle ? true : false;
	}

	/**
	 * <p>Set your public key which is necessary to log in into google's play store.
	 * You should get it from the google's developer console (keep in mind the difference between
	 * a company-account and a single user account). There where you find some documentation.</p>
	 *
	 *
	 * @param key
	 * @throws IllegalStateException if the public key already has been set
	 */
	public void setPublicKey(String key) throws IllegalStateException {
		// Only null is rejected here. An empty key is accepted and fails later in connectToGoogle.
		if (this.publicKey != null) {
			throw new IllegalStateException("You try to set the public key, but your public key is already set. " +
					"Setting the public key is allowed only once time, for security reasons");
		}
		this.publicKey = key;
	}

	/**
	 * <p>Connect to google's play store. You must call this method manually.<br>
	 *
	 * If the connection was established successfully or not, the listener gets called. If the connection
	 * couldn't be established, you might retry to do so.
	 * </p>
	 *
	 * @param context
	 * @throws IllegalStateException if the publicKey is not set yet
	 */
	public synchronized void connectToGoogle(Context context) throws IllegalStateException {
		// A connected helper is disposed first, so each reconnect starts from a new helper.
		if (helper != null) {
			disconnect();
		}

		// The helper is still non-null here when the old one was not connected, because disconnect
		// only clears a connected helper. Setup is then run again on that same instance.
		if (helper == null) {
			// check public key
			if (this.publicKey == null || this.publicKey.length() == 0) {
				// Thrown before any helper exists, so the manager stays unconnected and can be
				// retried once a key is set.
				throw new IllegalStateException("The public key is not set. Set the public key before you try to connect to googles play store");
			}

			helper = new PurchaseHelper(context, this.publicKey);
		}

		// The setup result arrives asynchronously through this listener, and the flag is set
		// outside this synchronized method.
		helper.startSetup(new PurchaseHelper.PurchaseHelperSetupListener() {

			@Override
			public void onSetupFinished(PurchaseResult result) {
				if (!result.isSuccess()) {
					// Reset on failure so that a failed retry after an earlier success reports not
					// connected.
					isConnectedToGoogle = false;
					listener.onConnectingGoogleFailed();
				} else {
					isConnectedToGoogle = true;
					listener.onConnectedToGoogle();
				}
			}

			@Override
			public void onLostServiceConnectionToGoogle() {
				// The flag is left as it is here. Only a new setup result changes it.
				listener.onConnectionToGoogleLost();
			}
		});
	}

	/**
	 * <p>Disconnect from google's play store and dispose the service for this.</p>
	 *
	 * <p>
	 * Don't forget to call this method manually, when you don't need a connection anymore.
	 * Therefore disconnect in the onDestroy()-method of your activity. This prohibits memory-leak
	 * and DeadObjectExceptions.
	 * Speak about: Make sure, that the listener is still alive while a callback is delivered. If you
	 * destroy it before, an exception is thrown.</p>
	 *
	 * <p>If there is no connection to google's play store, nothing happens</p>
	 */
	public synchronized void disconnect() {
		// A helper that is not connected is neither disposed nor cleared, and the next
		// connectToGoogle reuses it.
		if (helper != null && helper.isConnected()) {
			helper.dispose();
			helper = null;
		}
	}

	/**
	 * <p>Has to be called when your activity implements {@link Activity#onActivityResult(int, int, android.content.Intent)}.
	 * This method handles the result when the (subscription) purchasing activity is left
	 * and the user returns to the activity that issued the purchase process. The result is passed
	 * on to the purchase helper for handling.
	 *
	 * @return true if the event was handled, false if not
	 */
	public boolean handleOnActivityResultForPurchase(int requestCode, int resultCode, Intent data) {
		// With no helper the result is not consumed, and the caller has to handle it itself.
		if (helper == null) {
			PurchaseHelper.logError("Helper was null, while handleOnActivityResultForPurchase()");
			return false;
		}

		// Pass on the activity result to the helper for handling
		return helper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the purchase of a subscription. Google's in-app-billing will tells us, when the purchase flow
	 * finished. If you set a {@link PurchaseVerifier} before, the purchase gets verified. The {@link PurchaseVerifier}
	 * decides whether you should lock or unlock the payed content. If success or not success, the
	 * listener gets notified.<br>
	 *
	 * <p>The developer payload is supposed to be used when the developer wants
	 * to remember the context of this purchase. (e.g. so the server can identify the purchase completely). As
	 * you know, you should take care of not having malicious nonces here, even when the server sends them
	 * on purpose if a call failed and it's unclear if already puchased or not.</p>
	 *
	 * <p>When the purchase was successful and a nonce was used for the purchase request,
	 * the listener {@link PurchaseManagerListener#onPurchaseSuccessful(Purchase, Object)}
	 * receives an {@link Purchase}-object which contains the developer payload.
	 * With that the (paying)client and the server have a judgement whether both agree with each other
	 * on giving the content to the client (e.g. paying yes or no, items purchased or not...)</p>
	 *
	 * <p>You are able to set your own DeveloperPayload object. When doing that, also extend your
	 * own Server in Java with the DeveloperPayload class provided here so that certain properties
	 * are more predefined and more handy to deal with.
	 * The developer payload may contain e.g. the users e-mail, so that the server knows which user
	 * was responsable for the purchase.</p>
	 *
	 * @param act The object of the activity that calls this method
	 * @param sku The id of the item that should get purchased
	 * @param extraDeveloperPayload A class where you can put some data that is important for you and doesn't make sense to tell the server. E.g. to tell which DE-channel a tv-channel purchase is.
	 * @param requestCode Identified this call with a number
	 */
	public synchronized void buySubscription(final Activity act, final String sku, final DeveloperPayload extraDeveloperPayload, final int requestCode) {
		// With a generator, the purchase starts only when the nonce arrives, on whatever thread
		// the generator calls back, after this lock is long released. Without one, it starts at
		// once with a null nonce.
		if (nonceGenerator != null) {
			nonceGenerator.startGenerateNonce(sku, new NonceGenerator.NonceResultReceiver() {

				@Override
				public void onNonceGenerationError(String sku, Exception exception) {
					// No purchase flow is launched for a failed nonce. Only the listener hears of
					// it.
					listener.onNonceGenerationFailed(sku, exception);
				}

				@Override
				public void onNonceGenerated(String sku, String nonce) {
					launchGooglesPurchaseSubscriptionFlow(act, sku, extraDeveloperPayload, nonce, requestCode);
				}
			});
		} else {
			launchGooglesPurchaseSubscriptionFlow(act, sku, extraDeveloperPayload, null, requestCode);
		}
	}

	/**
	 * Starts the purchase of an item. Google's in-app-billing will tells us, when the purchase flow
	 * finished. If you set a {@link PurchaseVerifier} before, the purchase gets verified. The {@link PurchaseVerifier}
	 * decides whether you should lock or unlock the payed content. If success or not success, the
	 * listener gets notified.<br>
	 *
	 * <p>The developer payload is supposed to be used when the developer wants
	 * to remember the context of this purchase. (e.g. so the server can identify the purchase completely). As
	 * you know, you should take care of not having malicious nonces here, even when the server sends them
	 * on purpose if a call failed and it's unclear if already puchased or not.</p>
	 *
	 * <p>When the purchase was successful and a nonce was used for the purchase request,
	 * the listener {@link PurchaseManagerListener#onPurchaseSuccessful(Purchase, Object)}
	 * receives an {@link Purchase}-object which contains the developer payload.
	 * With that the (paying)client and the server have a judgement whether both agree with each other
	 * on giving the content to the client (e.g. paying yes or no, items purchased or not...)</p>
	 *
	 * <p>You are able to set your own DeveloperPayload object. When doing that, also extend your
	 * own Server in Java with the DeveloperPayload class provided here so that certain properties
	 * are more predefined and more handy to deal with.
	 * The developer payload may contain e.g. the users e-mail, so that the server knows which user
	 * was responsable for the purchase.</p>
	 *
	 * @param act The object of the activity that calls this method
	 * @param sku The id of the item that should get purchased
	 * @param extraDeveloperPayload A class where you can put some data that is important for you and doesn't make sense to tell the server. E.g. to tell which DE-channel a tv-channel purchase is.
	 * @param requestCode Identified this call with a number
	 */
	public synchronized void buyItem(final Activity act, final String sku, final DeveloperPayload extraDeveloperPayload, final int requestCode) {
		if (nonceGenerator != null) {
			nonceGenerator.startGenerateNonce(sku, new NonceGenerator.NonceResultReceiver() {

				@Override
				public void onNonceGenerationError(String sku, Exception exception) {
					listener.onNonceGenerationFailed(sku, exception);
				}

				@Override
				public void onNonceGenerated(String sku, String nonce) {
					launchGooglesPurchaseItemFlow(act, sku, extraDeveloperPayload, nonce, requestCode);
				}
			});
		} else {
			launchGooglesPurchaseItemFlow(act, sku, extraDeveloperPayload, null, requestCode);
		}
	}

	/**
	 * @return true if a purchase flow or something like that takes place ata the moment.
	 */
	public boolean isAsyncInProgress() {
		// False when there is no helper. The helper's flag is read without taking this object's
		// lock.
		return helper == null ? false : helper.mAsyncInProgress ? true : false;
	}

	/**
	 * Launch the intent to purchase a subscription on the UI thread. This method is called once a nonce
	 * has been generated, or with a null nonce if no nonce generator is set.
	 *
	 * @param act
	 * @param sku
	 * @param extraData
	 * @param nonce
	 * @param requestCode
	 */
	private void launchGooglesPurchaseSubscriptionFlow(final Activity act, final String sku, final DeveloperPayload extraData, final String nonce, final int requestCode) {
		// The flow is posted to the UI thread because the nonce callback may come from any thread.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Checked inside the Runnable because disconnect may run between the request and
				// its execution on the UI thread.
				if(helper == null) {
					// Both arguments are null here, so onPurchaseUnsuccessful must cope with a
					// null result and a null purchase.
					listener.onPurchaseUnsuccessful(null, null);
					return;
				}

				helper.launchSubscriptionPurchaseFlow(act, sku, requestCode, extraData, nonce, new PurchaseHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(PurchaseResult result, Purchase info) {
						PurchaseHelper.logDebug("Result: " + result + " " + info);
						if (result.isSuccess()) {
							onGoogleSaysPurchaseSuccessful(result, info);
						} else {
							listener.onPurchaseUnsuccessful(result, info);
						}
					}
				});
			}
		});
	}

	/**
	 * Launch the intent to purchase an item on the UI thread. This method is called once a nonce
	 * has been generated, or with a null nonce if no nonce generator is set.
	 *
	 * @param act
	 * @param sku
	 * @param extraData
	 * @param nonce
	 * @param requestCode
	 */
	private void launchGooglesPurchaseItemFlow(final Activity act, final String sku, final DeveloperPayload extraData, final String nonce, final int requestCode) {
		// Posted to the UI thread for the same reason as the subscription flow. The helper is
		// checked again once the Runnable runs.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(helper == null) {
					// Both arguments are null when there is no helper.
					listener.onPurchaseUnsuccessful(null, null);
					return;
				}

				helper.launchPurchaseFlow(act, sku, requestCode, extraData, nonce, new PurchaseHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(PurchaseResult result, Purchase info) {
						PurchaseHelper.logDebug("Result: " + result + " " + info);
						if (result.isSuccess()) {
							onGoogleSaysPurchaseSuccessful(result, info);
						} else {
							listener.onPurchaseUnsuccessful(result, info);
						}
					}
				});
			}
		});
	}

	/**
	 * Called when purchase was finished successfully. If a purchase verifier is set the purchase gets
	 * verified. Verified purchases are the ones that should get unlocked (e.g. unlock payed content).
	 *
	 * @param result
	 * @param purchasedItem
	 */
	private void onGoogleSaysPurchaseSuccessful(PurchaseResult result, final Purchase purchasedItem) {
		PurchaseHelper.logDebug("onGoogleSaysPurchaseSuccessful, purchase verifier set: " + (purchaseVerifier != null ? true : false));

		if (purchaseVerifier != null) {
			// getNonce is called on the payload without a check, so a purchase reaching this point
			// must carry a developer payload. The nonce itself is null when no generator was set.
			purchaseVerifier.startCheckValidity(purchasedItem, purchasedItem.getDeveloperPayload().getNonce(), new PurchaseVerifier.PurchaseVerifierResultReceiver() {

				@Override
				public void onPurchaseVerifyingError(Purchase purchasedItem, String nonce, Exception exception) {
					// Calls getMessage on the exception, so a verifier must report a non-null
					// exception.
					PurchaseHelper.logDebug("Verifying Purchase failed " + exception.getMessage());
					listener.onVerifyingPurchaseFailed(purchasedItem, nonce, exception);
				}

				@Override
				public void onPurchaseVerified(Purchase purchasedItem, String nonce, boolean isVerified, Object optionalResult) {
					PurchaseHelper.logDebug("onPurchaseVerified with nonce " + nonce + " Purchase is valid: " + isVerified + " Optional Result: " + optionalResult);
					// Only a verified purchase reaches onPurchaseSuccessful, together with the
					// verifier's optional result. A rejected one goes to
					// onVerifyingPurchaseUnsuccessful.
					if (isVerified) {
						listener.onPurchaseSuccessful(purchasedItem, optionalResult);
					} else {
						listener.onVerifyingPurchaseUnsuccessful(purchasedItem, nonce);
					}
				};
			});
		} else {
			PurchaseHelper.logDebug("No purchase verifier set, so automatically set the purchase to be valid");
			// Without a verifier, Google's success is final and the optional result is always
			// null.
			listener.onPurchaseSuccessful(purchasedItem, null);
		}
	}

	/**
	 * Loads the inventory, i.e., the list of items owned by the user, optionally with the details of
	 * the items. Note that this method might take some time, so it's recommended to run it on a background thread.
	 *
	 * @param loadDetails
	 * @return {@link Inventory} containing the purchased items
	 * @throws PurchaseException
	 */
	public Inventory getPurchasedItems(final boolean loadDetails) throws PurchaseException {
		// Returns null instead of throwing when there is no helper, so callers must check for
		// null.
		return helper == null ? null : helper.queryInventory(loadDetails, null);
	}

	/**
	 * Get the details of a single product associated the SKU (i.e. item id)
	 *
	 * @return the production details associated with the SKU
	 * @throws PurchaseException
	 */
	public ProductDetails getDetailsOfProduct(final String sku) throws PurchaseException {
		// The single SKU is wrapped in a one-element list. The result is null when there is no
		// helper or when the returned map has no entry for the SKU.
		final List<String> skuList = new LinkedList<String>();
		skuList.add(sku);
		final Map<String, ProductDetails> map = getDetailsOfProducts(skuList);
		return map == null ? null : map.get(sku);
	}

	/**
	 * Get the details of a single product associated the SKU (i.e. item id)
	 *
	 * @param sku
	 * @param itemType
	 * @return the production details associated with the SKU
	 * @throws PurchaseException
	 */
	public ProductDetails getDetailsOfProduct(final String sku, String itemType) throws PurchaseException {
		final List<String> skuList = new LinkedList<String>();
		skuList.add(sku);
		final Map<String, ProductDetails> map = getDetailsOfProducts(skuList, itemType);
		return map == null ? null : map.get(sku);
	}

	/**
	 * Returns the details of a list of SKUs, assuming they are of the type "item".
	 *
	 * @param skus
	 * @return
	 * @throws PurchaseException
	 */
	public Map<String, ProductDetails> getDetailsOfProducts(final List<String> skus) throws PurchaseException {
		// Null when there is no helper, which is different from an empty map.
		return helper == null ? null : helper.getProductDetails(skus);
	}

	/**
	 * Returns the details of a list of SKUs of the given item type.
	 *
	 * @param skus
	 * @param itemType
	 * @return
	 * @throws PurchaseException
	 */
	public Map<String, ProductDetails> getDetailsOfProducts(final List<String> skus, final String itemType) throws PurchaseException {
		// Null when there is no helper, as with the item-type overload above.
		return helper == null ? null : helper.getProductDetails(skus, itemType);
	}

}
