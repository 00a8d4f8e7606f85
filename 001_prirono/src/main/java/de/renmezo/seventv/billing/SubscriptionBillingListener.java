/*
 * Routes connection events to a SubscriptionBillingManager. A successful connection starts the
 * background product-details query. A failed or lost connection shows the matching error dialog if
 * errors are still allowed, then reports null to the manager's callback. That is the same value
 * the callback receives when the query itself fails.
 */
package de.renmezo.seventv.billing;

import android.os.Bundle;

public class SubscriptionBillingListener extends DefaultBillingListener
{
    private SubscriptionBillingManager manager;

    public SubscriptionBillingListener(SubscriptionBillingManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onConnectedToGoogle()
    {
        manager.loadSubscriptionAsync();
    }

    @Override
    public void onConnectingGoogleFailed()
    {
        if (manager.shouldShowErrors())
        {
            showDialog(PurchaseDialogFragment.DIALOG_NO_CONNECTION, null);
        }
        // The null goes straight to the callback, bypassing the manager's onSubscriptionResult, so
        // the no-connection dialog and debug toast there are not shown a second time.
        SubscriptionBillingManager.PurchaseResultListener callback = manager.getCallback();
        if (callback != null)
        {
            callback.onSubscriptionResult(null);
        }
    }

    @Override
    public void onConnectionToGoogleLost()
    {
        if (manager.shouldShowErrors())
        {
            showDialog(PurchaseDialogFragment.DIALOG_SERVICE_DISCONNECTED, null);
        }
        SubscriptionBillingManager.PurchaseResultListener callback = manager.getCallback();
        if (callback != null)
        {
            callback.onSubscriptionResult(null);
        }
    }

    private void showDialog(int dialogId, Bundle args)
    {
        manager.showDialog(dialogId, args);
    }
}
