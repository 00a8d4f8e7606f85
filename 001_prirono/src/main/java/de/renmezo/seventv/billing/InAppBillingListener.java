/*
 * Routes connection events to an InAppBillingManager. A successful connection starts the
 * background purchase query. A failed or lost connection shows the matching error dialog if the
 * manager still allows errors, then tells the manager's callback that the purchase flow ended.
 */
package de.renmezo.seventv.billing;

import android.os.Bundle;

public class InAppBillingListener extends DefaultBillingListener
{
    private InAppBillingManager manager;

    public InAppBillingListener(InAppBillingManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onConnectedToGoogle()
    {
        manager.loadPurchasesAsync();
    }

    @Override
    public void onConnectingGoogleFailed()
    {
        if (manager.shouldShowErrors())
        {
            showDialog(PurchaseDialogFragment.DIALOG_NO_CONNECTION, null);
        }
        // Both failure paths end in the callback's onPurchaseFlowEnded, and only the dialog type
        // differs.
        manager.onServiceDisconnected();
    }

    @Override
    public void onConnectionToGoogleLost()
    {
        if (manager.shouldShowErrors())
        {
            showDialog(PurchaseDialogFragment.DIALOG_SERVICE_DISCONNECTED, null);
        }
        manager.onServiceError();
    }

    private void showDialog(int dialogId, Bundle args)
    {
        manager.showDialog(dialogId, args);
    }
}
