/*
 * Runs the subscription purchase itself. subscribe builds a Subscription, and startSubscription
 * launches the purchase flow with a payload holding the current user id, unless other async work
 * is in progress. The activity must forward its results through onActivityResult. The manager
 * listens on the default EventBus for the events that PurchaseDialogFragment buttons post. The
 * retry events reconnect, the successful-buy event disconnects, and the confirm event checks for
 * running work before verifying the base subscription. onPurchaseSuccessful checks the purchase
 * against the user and posts a receipt, then sends BackPressEvent whether the post succeeded or
 * not.
 */
package de.renmezo.seventv.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.PurchaseManager;
import com.selsavik.inapppurchase.PurchaseManagerListener;
import com.selsavik.inapppurchase.DeveloperPayload;
import com.selsavik.inapppurchase.Purchase;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.events.NavigationEvents;
import de.renmezo.seventv.models.iab.Subscription;
import de.renmezo.seventv.models.profile.Receipt;
import de.renmezo.seventv.user.BaseDelegate;
import de.renmezo.seventv.user.PurchaseHelper;
import de.renmezo.seventv.user.UserManager;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class SubscriptionPurchaseManager extends BaseBillingManager
{

    private PurchaseListener listener;

    public SubscriptionPurchaseManager(MegaBaseActivity activity)
    {
        // Errors are always enabled for this manager at construction.
        super(activity, true);
        // Registration lets the event bus deliver the onEvent methods below to this instance.
        EventBus.getDefault().register(this);
        this.billingClient = PurchaseManager.getInstance();
        listener = new PurchaseListener(this);
        this.billingClient.setPurchaseManagerListener(listener);
    }

    @Override
    protected PurchaseManagerListener createListener()
    {
        if (listener == null)
        {
            listener = new PurchaseListener(this);
        }
        return listener;
    }

    /**
     * Returns the billing client's result for the forwarded activity result. The purchase flow is
     * started with request code 9874.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return billingClient.handleOnActivityResultForPurchase(requestCode, resultCode, data);
    }

    public void subscribe()
    {
        Subscription subscription = new Subscription();
        subscription.setLiveStreamId();
        startSubscription(subscription);
    }

    public void onEvent(NavigationEvents.RefreshEvent event)
    {
        DebugingUtils.i(getClass().getSimpleName(), "RetryPurchaseSubscription connectToGoogle");
        // Unlike startConnecting, this connects with the activity itself, skips the network check
        // and leaves the current listener in place.
        billingClient.connectToGoogle(activity);
    }

    public void onEvent(NavigationEvents.ResetEvent event)
    {
        DebugingUtils.i(getClass().getSimpleName(), "RetryConnectingToGooglePlay connectToGoogle");
        billingClient.connectToGoogle(activity);
    }

    /**
     * Posted by the OK button of the successful-purchase dialog.
     */
    public void onEvent(NavigationEvents.LoginEvent event)
    {
        DebugingUtils.i(getClass().getSimpleName(), "DisconnectBillingService handled");
        disconnect();
    }

    public void onEvent(NavigationEvents.MenuOpenEvent openEvent)
    {
        // The dialog is posted through runOnUiThread, so this branch works on whichever thread
        // delivers the event. It then clears errors and disconnects, like the matching branch in
        // startSubscription.
        boolean otherCalculationInProgress = billingClient.isAsyncInProgress();
        if (otherCalculationInProgress)
        {
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showDialog(PurchaseDialogFragment.DIALOG_ASYNC_PROGRESS, null);
                        showErrors = false;
                    }
                });
            }
            DebugingUtils.d(getClass().getSimpleName(), "disconnect, because other progress is active on StartPurchaseSubscriptionEvent");
            disconnect();
        }
        else
        {
            // The fetch listener is empty, so the verification result is not acted on here.
            PurchaseHelper.verifyBaseSubscription(activity, new FetchListener()
            {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent)
                {
                }
            });
        }
    }

    public void onPurchaseSuccessful(final Purchase purchase, final Object extraData)
    {
        DebugingUtils.i(getClass().getSimpleName(), "onPurchaseSuccessful, purchase:" + purchase.toString());
        // A valid purchase leads to a receipt post, and the post's outcome is only logged before
        // BackPressEvent is sent. An invalid purchase shows the verification error with its order
        // id and also sends BackPressEvent. If the activity is null, nothing happens for an
        // invalid purchase.
        if (PurchaseVerifier.isValidPurchase(getActivity(), purchase))
        {
            PurchaseHelper.startPurchase(new FetchListener()
            {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent)
                {
                    if (BaseDelegate.isSuccessful(communicationEvent.getStatus()))
                    {
                        DebugingUtils.d(SubscriptionPurchaseManager.this.getClass().getSimpleName(), "Receipt for purchase " + purchase.toString() + " successfully posted to profile service");
                    }
                    else
                    {
                        DebugingUtils.e(SubscriptionPurchaseManager.this.getClass().getSimpleName(), "Error while positing billing receipt to profile service");
                    }
                    EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
                }
            }, Receipt.createReceiptFromPurchase(purchase));
        }
        else if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Bundle args = new Bundle();
                    args.putString(PurchaseDialogFragment.KEY_PURCHASE_ERROR_ORDER_ID, purchase.getOrderId());
                    showDialog(PurchaseDialogFragment.DIALOG_VERIFY_ERROR, args);
                    EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
                }
            });
        }
    }

    /**
     * extras must carry the product title and price keys that the confirm dialog formats into its
     * message.
     */
    public void handleLogin(MegaActivity activity, Bundle extras)
    {
        showDialog(PurchaseDialogFragment.DIALOG_CONFIRM_BUY, extras);
    }

    public synchronized void startSubscription(Subscription lastSubscription)
    {
        // When other async work is running, this shows the async-progress dialog, clears errors
        // and disconnects instead of buying. Otherwise it starts the purchase flow, since
        // hasPendingPurchase returns false.
        boolean fetchPurchasedHasBeenCalled = billingClient.isAsyncInProgress();
        if (fetchPurchasedHasBeenCalled)
        {
            showDialog(PurchaseDialogFragment.DIALOG_ASYNC_PROGRESS, null);
            showErrors = false;
            DebugingUtils.d(getClass().getSimpleName(), "disconnect, because other progress is active on startSubscription");
            disconnect();
        }
        else if (!hasPendingPurchase())
        {
            // 9874 is the request code of the purchase flow
            billingClient.buySubscription(activity, lastSubscription.getProductId(), buildPayload(), 9874);
        }
    }

    @Override
    protected void cancelPendingTask()
    {
        // nothing to cancel here
    }

    private DeveloperPayload buildPayload()
    {
        DeveloperPayload payload = new DeveloperPayload();
        // Uses the same key and NO_WRAP encoding that PurchaseVerifier decodes. For example, user
        // id "abc" is stored as "YWJj".
        String encodedUserId = Base64.encodeToString(UserManager.getInstance().getUserId().getBytes(), Base64.NO_WRAP);
        payload.put("payload_user_id_base64", encodedUserId);
        return payload;
    }

    /**
     * Always returns false, so startSubscription never skips the purchase because of this check.
     */
    private boolean hasPendingPurchase()
    {
        return false;
    }

}
