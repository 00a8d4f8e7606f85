package com.selsavik.inapppurchase;

/**
 * The purchase verifier is able to decide whether a purchased subscription is valid. This means,
 * you should give the customer his payed content. Google can't tell us if something is payed yet
 *  so we have to send data of the payed item to a server, which checks if google tells us true.
 * <br>
 * To check with google if an item is payed means to check whether we got a correct signature
 * of google here on the app.
 * Only the server can check directly with google's-api if something is payed.
 * <br>
 * Note that every method in this class is called in a separate thread.
 * Every method must return immediately, i.e. must not block.
 */
public interface PurchaseVerifier {

	/**
	 * Start checking (with the server) whether the signature of the purchase is valid.
	 *
	 *
	 * @param purchase contains the purchased object
	 * @param nonce holds the nonce that was sent within the purchase, so that the
	 *	      server knows and is able to check, if the same(!) purchase was made
	 *	      by this actual person. purchase.developerPayload is supposed to equal nonce
	 * @param verifierResultReceiver calls either {@link PurchaseVerifierResultReceiver#onPurchaseVerified}
	 * 		  when everything is ok. Otherwise calls {@link PurchaseVerifierResultReceiver#onPurchaseVerifyingError}.
	 * 	 	  *isVerified* means, that the content should be provided for the customer. If there is an error,
	 * 		  Google Play can't tell if something is payed or not.
	 */
	void startCheckValidity(final Purchase purchase, final String nonce, final PurchaseVerifierResultReceiver verifierResultReceiver);

	/**
	 * A PurchaseVerifierResultReceiver receives the result of a purchase verification call
	 *
	 */
	interface PurchaseVerifierResultReceiver {

		/**
		 * call this when the purchase is valid or not
		 *
		 * @param purchase holds the purchased item
		 * @param nonce used nonce for this purchase
		 * @param isVerified whether everything went ok (e.g. payment was ok)
		 * @param optionalResult is the optional result that maybe brings some advantages
		 * 		  in the application deal with the purchase (e.g. a server-side verifier
		 * 		  might give more details about the user and his behavior on the server)
		 */
		void onPurchaseVerified(Purchase purchase, String nonce, boolean isVerified, Object optionalResult);
		/**
		 * call this when you don't know or it somehow went wrong
		 *
		 * @param purchase holds the purchased item
		 * @param nonce used nonce for this purchase
		 * @param exception is the exception thrown related to this purchase.
		 */
		void onPurchaseVerifyingError(Purchase purchase, String nonce, Exception exception);
	}

}
