package de.renmezo.seventv.billing;

/**
 * The subscription product as the store last described it, for the purchase button and the
 * confirmation dialog (ProfileDataLoader sets them from the store's product details); empty while
 * no product is known.
 */
public class ProductInfo {

    /**
     * Start empty rather than null, so reads before the store answers never give null.
     */
    public static String lastPricing = "";
    public static String lastTitle = "";
}
