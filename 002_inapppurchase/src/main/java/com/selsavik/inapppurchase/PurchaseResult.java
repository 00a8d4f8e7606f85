package com.selsavik.inapppurchase;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponseCode()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 *
 *
 */
public class PurchaseResult {

	private final int mResponse;
	private String mMessage;

	public PurchaseResult(int response, String message) {
		mResponse = response;
		// A null, empty or blank message falls back to the description alone. Any other message
		// gets the description appended, as in "Item gone (response: <description>)".
		if (message == null || message.trim().length() == 0) {
			mMessage = PurchaseHelper.getResponseDescription(response);
		} else {
			mMessage = message + " (response: " + PurchaseHelper.getResponseDescription(response) + ")";
		}
	}
	public int getResponseCode() {
		return mResponse;
	}
	public String getMessage() {
		return mMessage;
	}
	public boolean isSuccess() {
		// Only response code 0 is a success. Every other code, negative ones included, is a
		// failure.
		return mResponse == 0;
	}
	public boolean isFailure() {
		return !isSuccess();
	}
	public String toString() {
		return "(" + mResponse + ") " + getMessage();
	}
}
