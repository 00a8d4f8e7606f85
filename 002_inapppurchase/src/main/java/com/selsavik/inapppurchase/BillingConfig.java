package com.selsavik.inapppurchase;

/**
 * Settings of the in-app purchase library that the app sets once at start.
 */
public class BillingConfig {

	/**
	 * Whether {@link PurchaseHelper#logDebug(String)} writes to the log
	 */
	public static boolean debug;

	public static boolean testPurchases;

}
