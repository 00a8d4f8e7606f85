package de.renmezo.seventv.billing;

/**
 * The subscription product as the store last described it, for the purchase button and the
 * confirmation dialog; empty while no product is known (the store library reports no price).
 */
public class ProductInfo {

    public static String lastPricing = "";
    public static String lastTitle = "";
}
