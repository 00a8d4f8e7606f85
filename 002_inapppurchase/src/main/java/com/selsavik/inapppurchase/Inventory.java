package com.selsavik.inapppurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items owned by the user, as the store reports them, and optionally their product details.
 */
public class Inventory {

	/**
	 * Filled by PurchaseHelper.queryInventory, which adds only purchases whose signature verified.
	 */
	private final List<Purchase> purchases = new ArrayList<Purchase>();
	private final Map<String, ProductDetails> productDetails = new HashMap<String, ProductDetails>();

	public List<Purchase> getPurchases() {
		// Returns the list itself, so changes the caller makes show up in this inventory.
		return purchases;
	}

	/**
	 * @return the details of the given product, if they were loaded with the inventory
	 */
	public ProductDetails getProductDetails(String sku) {
		// null for a product whose details were not loaded or that the store did not return.
		return productDetails.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.add(purchase);
	}

	void addProductDetails(Map<String, ProductDetails> details) {
		// A later map replaces details with the same product id.
		productDetails.putAll(details);
	}
}
