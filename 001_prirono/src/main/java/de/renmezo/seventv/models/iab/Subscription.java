/*
 * Holds the product identifier of a subscription: every new instance is filled with a fixed
 * identifier at construction, and sanitize accepts the object only while that identifier is
 * non-empty.
 */
package de.renmezo.seventv.models.iab;

import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

public class Subscription extends SanitizableModel {

    public static final String SUB_LIVESTREAM_PRODUCTID_TEST = "test_dev_seventv_sub2";


    private static final String SUBSCRIPTION_ID = "7tv_livetv_subscription";
    private static final String TEST_PRODUCT_01 = "01_abo_dev";
    private static final String TEST_PRODUCT_02 = "02_abo_dev";
    private static final String TEST_PRODUCT_03 = "03_abo_dev";
    private static final String TEST_PRODUCT_04 = "04_abo_dev";

    public static final String KEY_LAST_PRODUCT_TITLE = "key_last_product_title";
    public static final String KEY_LAST_PRODUCT_PRICING = "key_last_product_pricing";

    private String productId;

    /**
     * Every new instance starts with the active product identifier, so sanitize passes unless
     * setProductId later replaces it with null or an empty string.
     */
    public Subscription(){
        setLiveStreamId();
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public boolean sanitize() {
        // TextUtils.isEmpty treats null and a zero-length string alike, so both make the model
        // invalid.
        return !TextUtils.isEmpty(productId);
    }

    public void setLiveStreamId() {
        productId = getActiveProductId();
    }

    /**
     * Static, so callers can learn the active identifier without building an instance; it returns
     * the fixed subscription constant.
     */
    public static String getActiveProductId() {
        return SUBSCRIPTION_ID;
    }

}
