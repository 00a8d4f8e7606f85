package com.selsavik.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of a product (item or subscription) as the store describes it.
 */
public class ProductDetails {

	private final String productId;
	private final String title;

	public ProductDetails(String json) throws JSONException {
		final JSONObject o = new JSONObject(json);
		productId = o.getString("productId");
		title = o.optString("title");
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}
}
