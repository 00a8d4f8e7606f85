/*
 * Parses one purchase JSON from the store into immutable fields and keeps the raw JSON and the
 * signature as received. Only productId is required. The other fields fall back to empty or zero
 * values, and an empty developer payload becomes null.
 */
package com.selsavik.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item or subscription that was bought: the purchase data as the store sent it, and its signature.
 */
public class Purchase {

	private final String itemType;
	private final String orderId;
	private final String productId;
	private final long purchaseTime;
	private final int purchaseState;
	private final DeveloperPayload developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		final JSONObject o = new JSONObject(json);
		this.itemType = itemType;
		this.orderId = o.optString("orderId");
		// getString throws JSONException if productId is missing, while the opt calls give "" or 0
		// instead.
		this.productId = o.getString("productId");
		this.purchaseTime = o.optLong("purchaseTime");
		this.purchaseState = o.optInt("purchaseState");
		final String payload = o.optString("developerPayload");
		// optString yields "" for a missing key, so a missing or empty payload both give null, and
		// only non-empty text is parsed.
		this.developerPayload = payload.length() == 0 ? null : new DeveloperPayload(payload);
		// Kept exactly as received, since the signature is checked against this string.
		this.originalJson = json;
		this.signature = signature;
	}

	/**
	 * @return "inapp" or "subs"
	 */
	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	/**
	 * Null when the purchase data had no developer payload.
	 */
	public DeveloperPayload getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		// Shows the item type and the raw JSON.
		return "Purchase(type:" + itemType + "):" + originalJson;
	}
}
