package com.selsavik.inapppurchase;

/**
 * A nonce generator is capable of generating a new nonce. Nonces are supposed to be used exactly one
 * time. E.g. to check a server, that sends the nonce. A server shouldn't accept a call with a nonce
 * that it already received.
 *
 */
public interface NonceGenerator {

	/**
	 * Starts generating a new nonce and calls the given receiver with it.
	 * Note that this method returns immediately, since it's not supposed to
	 * wait for a response.
	 *
	 * @param sku
	 * @param nonceResultReceiver
	 */
	void startGenerateNonce(String sku, final NonceResultReceiver nonceResultReceiver);


	/**
	 * PurchaseManager starts the purchase flow only from onNonceGenerated. onNonceGenerationError
	 * is passed to the listener and no purchase is launched. The sku comes back so the caller can
	 * tell which request the result belongs to.
	 */
	interface NonceResultReceiver {
		/**
		 * Called if nonce is generated successfully
		 *
		 * @param nonce the generated nonce
		 * @param sku the product that wants to be purchased
		 */
		void onNonceGenerated(String sku, String nonce);

		/**
		 * Is called if there was an error generating the nonce (might be connection error, server error
		 * or whatsoever. Is just the thing that went wrong while trying to get the nonce.
		 *
		 * @param sku the product that wants to be purchased, that can't get purchased
		 * @param exception the exception that was thrown during the generation of the nonce
		 */
		void onNonceGenerationError(String sku, Exception exception);
	}

}
