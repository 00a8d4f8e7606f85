package com.selsavik.inapppurchase;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An PurchaseException has an associated PurchaseResult.
 *
 */
public class PurchaseException extends Exception {

	private static final long serialVersionUID = -779423331081276471L;
	private final PurchaseResult mResult;

	public PurchaseException(PurchaseResult r) {
		// The cast picks the (PurchaseResult, Exception) constructor and sets no cause.
		this(r, (Exception) null);
	}

	public PurchaseException(int response, String message) {
		this(new PurchaseResult(response, message));
	}

	public PurchaseException(PurchaseResult r, Exception cause) {
		// The exception message is the result's message, which already carries the response
		// description.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public PurchaseException(int response, String message, Exception cause) {
		this(new PurchaseResult(response, message), cause);
	}

	/** Returns the PurchaseResult  associated with this exception. */
	public PurchaseResult getResult() { return mResult; }

}
