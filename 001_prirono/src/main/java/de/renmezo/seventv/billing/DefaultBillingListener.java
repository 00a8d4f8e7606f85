/*
 * Answers each PurchaseManagerListener callback with an empty body, so a subclass overrides only
 * the events it reacts to. The in-app and subscription listeners override the three connection
 * callbacks and inherit the purchase and verification callbacks as no-ops.
 */
package de.renmezo.seventv.billing;

import com.selsavik.inapppurchase.PurchaseManagerListener;
import com.selsavik.inapppurchase.PurchaseResult;
import com.selsavik.inapppurchase.Purchase;

public class DefaultBillingListener implements PurchaseManagerListener
{
    @Override
    public void onConnectedToGoogle()
    {
    }

    @Override
    public void onConnectingGoogleFailed()
    {
    }

    @Override
    public void onConnectionToGoogleLost()
    {
    }

    @Override
    public void onPurchaseSuccessful(Purchase purchase, Object extra)
    {
    }

    @Override
    public void onPurchaseUnsuccessful(PurchaseResult result, Purchase purchase)
    {
    }

    @Override
    public void onNonceGenerationFailed(String sku, Exception exception)
    {
    }

    @Override
    public void onVerifyingPurchaseFailed(Purchase purchase, String nonce, Exception exception)
    {
    }

    @Override
    public void onVerifyingPurchaseUnsuccessful(Purchase purchase, String nonce)
    {
    }
}
