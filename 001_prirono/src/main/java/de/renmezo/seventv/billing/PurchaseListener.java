/*
 * Turns purchase-manager events into actions on a SubscriptionPurchaseManager. A successful
 * connection starts subscribe, and failures become numbered dialog states through showDialog. Most
 * failures also post a BackPressEvent on the default EventBus. Successful purchases are forwarded
 * to the manager and then tracked.
 */
package de.renmezo.seventv.billing;

import android.os.Bundle;

import com.selsavik.inapppurchase.PurchaseManagerListener;
import com.selsavik.inapppurchase.PurchaseResult;
import com.selsavik.inapppurchase.Purchase;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.events.NavigationEvents;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.ToastHelper;

public class PurchaseListener implements PurchaseManagerListener {

    private SubscriptionPurchaseManager callback;

    public PurchaseListener(SubscriptionPurchaseManager callback) {
        this.callback = callback;
    }

    @Override
    public void onConnectedToGoogle() {
        callback.subscribe();
    }

    @Override
    public void onConnectingGoogleFailed() {
        notifyState(1, null);
        EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
    }

    @Override
    public void onConnectionToGoogleLost() {
        notifyState(2, null);
        EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
    }

    @Override
    public void onPurchaseSuccessful(Purchase purchase, Object object) {
        callback.onPurchaseSuccessful(purchase, object);
        refreshStore();
    }

    /**
     * Results map as follows: a null result gives state 7 without a back press; code -1005 gives
     * only the debug toast; code 7 gives state 6; any other code gives state 7. The last two cases
     * also post a BackPressEvent.
     */
    @Override
    public void onPurchaseUnsuccessful(PurchaseResult result, Purchase purchase) {
        if (result == null) {
            notifyState(7, null);

        } else if (result.getResponseCode() == -1005) {
            ToastHelper.showDebugToast(callback.getActivity(), "Purchase process cancelled by user");

        } else {
            if (result.getResponseCode() == 7) {
                notifyState(6, null);
            } else {
                notifyState(7, null);
            }
            EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
        }
    }

    @Override
    public void onNonceGenerationFailed(String sku, Exception exception) {
    }

    @Override
    public void onVerifyingPurchaseFailed(Purchase purchase, String nonce, Exception exception) {
    }

    @Override
    public void onVerifyingPurchaseUnsuccessful(Purchase purchase, String nonce) {
    }

    /**
     * Every dialog state goes through the manager; each call site here passes a null bundle.
     */
    private void notifyState(int state, Bundle arguments) {
        callback.showDialog(state, arguments);
    }

    /**
     * Reports the manager's subscription state to tracking after each successful purchase.
     */
    private void refreshStore() {
        LegacyTrackingUtils.trackSubscriptionState(callback);
    }
}
