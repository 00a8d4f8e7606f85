package de.renmezo.seventv.billing;

import com.selsavik.billing.BillingListener;
import com.selsavik.billing.BillingResult;
import com.selsavik.billing.Purchase;

public class DefaultBillingListener implements BillingListener
{
    @Override
    public void onSetupFinished()
    {
    }

    @Override
    public void onConnectionFailed()
    {
    }

    @Override
    public void onServiceConnectionLost()
    {
    }

    @Override
    public void onPurchaseSuccessful(Purchase purchase, Object extra)
    {
    }

    @Override
    public void onPurchaseFailed(BillingResult result, Purchase purchase)
    {
    }
}
