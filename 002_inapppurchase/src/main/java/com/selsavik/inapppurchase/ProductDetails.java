package com.selsavik.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of a product (item or subscription) as the store describes it.
 */
public class ProductDetails {

	private final String productId;
	private final String title;
	private final String price;

	public ProductDetails(String json) throws JSONException {
		final JSONObject o = new JSONObject(json);
		// productId is required: getString throws if it is missing. title and price fall back to
		// "".
		productId = o.getString("productId");
		title = o.optString("title");
		price = o.optString("price");
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
