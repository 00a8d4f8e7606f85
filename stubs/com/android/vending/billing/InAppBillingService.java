/*
 * Stand-in for the store's in-app billing service, which can't be had here (not the real service).
 * It answers unpaid: it connects and supports billing, owns nothing, knows no products, and a
 * purchase does not complete (billing unavailable). Only a test's own call to
 * reportPurchase makes it report a purchase: then it owns that
 * purchase and its buy intent carries it back as the result of the store's purchase screen.
 * A test's own call to describeProduct makes it describe a product (still unpaid).
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends Binder {

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final String DETAILS_LIST = "DETAILS_LIST";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static String reportedType;
	private static String reportedData;
	private static String reportedSignature;
	private static String describedProduct;

	/**
	 * Binds the caller to the service; the connection is reported at once.
	 */
	public static boolean bind(Context context, ServiceConnection connection) {
		connection.onServiceConnected(new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
		return true;
	}

	/**
	 * Only for tests: from now on the service reports this purchase (all null: none again).
	 */
	public static void reportPurchase(String itemType, String purchaseData, String signature) {
		reportedType = itemType;
		reportedData = purchaseData;
		reportedSignature = signature;
	}

	/**
	 * Only for tests: from now on the service describes this product (its details JSON; null: none
	 * again). Nothing is owned by it.
	 */
	public static void describeProduct(String details) {
		describedProduct = details;
	}

	public int isBillingSupported(String itemType) {
		return RESULT_OK;
	}

	/**
	 * skus is ignored: the described product comes back whatever is asked for.
	 */
	public Bundle getSkuDetails(String itemType, ArrayList<String> skus) {
		final Bundle answer = answer(RESULT_OK);
		final ArrayList<String> details = new ArrayList<String>();
		if (describedProduct != null) {
			details.add(describedProduct);
		}
		answer.putStringArrayList(DETAILS_LIST, details);
		return answer;
	}

	public Bundle getPurchases(String itemType) {
		final Bundle answer = answer(RESULT_OK);
		final ArrayList<String> data = new ArrayList<String>();
		final ArrayList<String> signatures = new ArrayList<String>();
		if (itemType.equals(reportedType)) {
			data.add(reportedData);
			signatures.add(reportedSignature);
		}
		answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
		answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
		return answer;
	}

	public Bundle getBuyIntent(String sku, String itemType, String developerPayload) {
		if (!itemType.equals(reportedType)) {
			return answer(RESULT_BILLING_UNAVAILABLE);
		}
		final Bundle answer = answer(RESULT_OK);
		final Intent result = new Intent().putExtra(RESPONSE_CODE, RESULT_OK)
				.putExtra(INAPP_PURCHASE_DATA, reportedData).putExtra(INAPP_DATA_SIGNATURE, reportedSignature);
		// The store puts a PendingIntent here; this stub puts a plain Intent that holds the
		// purchase result.
		answer.putParcelable(BUY_INTENT, result);
		return answer;
	}

	private static Bundle answer(int responseCode) {
		final Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, responseCode);
		return answer;
	}
}
