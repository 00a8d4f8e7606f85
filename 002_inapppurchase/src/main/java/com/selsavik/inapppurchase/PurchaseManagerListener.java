/*
 * Callbacks for connection state and each purchase outcome: nonce failure, verification error or
 * rejection, success or failure.
 */
package com.selsavik.inapppurchase;

public interface PurchaseManagerListener {

	void onConnectedToGoogle();

	void onConnectingGoogleFailed();

	void onConnectionToGoogleLost();

	void onNonceGenerationFailed(String sku, Exception exception);

	void onVerifyingPurchaseFailed(Purchase purchasedItem, String nonce, Exception exception);

	void onVerifyingPurchaseUnsuccessful(Purchase purchasedItem, String nonce);

	void onPurchaseSuccessful(Purchase purchasedItem, Object optionalResult);

	/**
	 * Both arguments are null when no connection helper exists at launch time.
	 */
	void onPurchaseUnsuccessful(PurchaseResult result, Purchase info);



}
