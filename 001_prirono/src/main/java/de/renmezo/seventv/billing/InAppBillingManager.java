/*
 * Loads the items the user owns and reports the valid ones when they include a subscription.
 * startConnecting, reached from reconnect or from a MenuCloseEvent on the event bus, opens the
 * connection. The listener's onConnectedToGoogle then calls loadPurchasesAsync, which runs
 * queryPurchases on the thread pool and hands the result to handleQueryResult on the main thread.
 * That method checks each purchase against the current user, passes the result to the callback,
 * turns errors off and disconnects, so each connection serves a single query.
 */
package de.renmezo.seventv.billing;

import android.os.AsyncTask;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.PurchaseException;
import com.selsavik.inapppurchase.PurchaseManager;
import com.selsavik.inapppurchase.PurchaseManagerListener;
import com.selsavik.inapppurchase.Inventory;
import com.selsavik.inapppurchase.Purchase;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.events.NavigationEvents;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingManager extends BaseBillingManager
{
    private InAppBillingListener listener;
    private InAppResultListener callback;
    private AsyncTask<Void, Void, Inventory> purchaseTask;

    public InAppBillingManager(MegaBaseActivity activity, InAppResultListener callback, boolean showErrors)
    {
        super(activity, showErrors);
        // Registration lets the event bus deliver onEvent(MenuCloseEvent) to this instance.
        EventBus.getDefault().register(this);
        listener = new InAppBillingListener(this);
        this.billingClient = PurchaseManager.getInstance();
        // createListener later returns this same instance, so startConnecting reinstalls an
        // identical listener.
        this.billingClient.setPurchaseManagerListener(listener);
        this.callback = callback;
    }

    @Override
    protected PurchaseManagerListener createListener()
    {
        if (listener == null)
        {
            listener = new InAppBillingListener(this);
        }
        return listener;
    }

    public void onServiceDisconnected()
    {
        if (callback != null)
        {
            callback.onPurchaseFlowEnded();
        }
    }

    public void onServiceError()
    {
        if (callback != null)
        {
            callback.onPurchaseFlowEnded();
        }
    }

    /**
     * Ignored once the activity is missing or finishing. Otherwise it reconnects, and the retry
     * button of the inventory error dialog posts this event.
     */
    public void onEvent(NavigationEvents.MenuCloseEvent event)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        startConnecting(activity);
    }

    public void reconnect()
    {
        startConnecting(activity);
    }

    @Override
    protected void cancelPendingTask()
    {
        if (purchaseTask != null)
        {
            DebugingUtils.i(getClass().getSimpleName(), "cancelling task on Activity onDestroy()");
            purchaseTask.cancel(true);
            purchaseTask = null;
        }
    }

    /**
     * Runs on the background thread and returns null when the client is not connected or the fetch
     * throws.
     */
    protected Inventory queryPurchases()
    {
        Inventory purchases;
        try
        {
            boolean isConnected = billingClient.isConnectedToGoogle();
            if (isConnected)
            {
                purchases = billingClient.getPurchasedItems(false);
            }
            else
            {
                if (activity != null)
                {
                    // The dialog must be created on the UI thread, so it is posted through
                    // runOnUiThread, and the posted code clears showErrors as well.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showDialog(PurchaseDialogFragment.DIALOG_PENDING_PURCHASE, null);
                            showErrors = false;
                        }
                    });
                }
                purchases = null;
                DebugingUtils.d(getClass().getSimpleName(), "disconnect, after doFetchPurchasedItems() not connected to google");
                // disconnect also cancels this running task, so handleResult sees isCancelled and
                // skips handleQueryResult for this null result.
                disconnect();
            }
        }
        catch (PurchaseException ex)
        {
            if (callback != null)
            {
                // On an exception the callback receives null right away. handleQueryResult may
                // then also see null and show the inventory error dialog if errors are still
                // allowed.
                callback.onPurchasesLoaded(null);
            }
            purchases = null;
        }
        return purchases;
    }

    protected void loadPurchasesAsync()
    {
        // Each call replaces purchaseTask, so cancelPendingTask reaches only the most recent task.
        purchaseTask = new AsyncTask<Void, Void, Inventory>()
        {
            @Override
            protected Inventory doInBackground(Void... params)
            {
                return queryInBackground(params);
            }

            @Override
            protected void onPostExecute(Inventory result)
            {
                handleResult(result);
            }

            protected Inventory queryInBackground(Void... params)
            {
                return queryPurchases();
            }

            protected void handleResult(Inventory result)
            {
                // Results of a task cancelled by disconnect or by activity destroy are dropped
                // here.
                if (!isCancelled())
                {
                    handleQueryResult(result);
                }
            }
        };
        purchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread. Whatever the result, it ends with errors off and a disconnect, so a
     * further query needs a new startConnecting.
     */
    protected void handleQueryResult(Inventory purchases)
    {
        if (purchases == null)
        {
            if (showErrors)
            {
                showDialog(PurchaseDialogFragment.DIALOG_INVENTORY_ERROR, null);
            }
        }
        else
        {
            validatePurchases(purchases);
        }
        showErrors = false;
        DebugingUtils.d(getClass().getSimpleName(), "disconnect, after handleFetchedPurchasedItems() finished");
        disconnect();
    }

    protected void deliverPurchases(List<Purchase> validPurchases)
    {
        for (Purchase validPurchase : validPurchases)
        {
            DebugingUtils.i(getClass().getSimpleName(), "Valid Purchase: " + validPurchase.toString());
        }
        // If any valid purchase has item type "subs", the whole valid list goes to the callback,
        // including items that are not subscriptions. For example, a list of one "inapp" item and
        // one "subs" item is passed on as both items. A list with only "inapp" items, or an empty
        // list, becomes a fresh empty list.
        if (validPurchases != null && containsSubscription(validPurchases))
        {
            if (callback != null)
            {
                callback.onPurchasesLoaded(validPurchases);
            }
        }
        else if (callback != null)
        {
            callback.onPurchasesLoaded(new ArrayList<Purchase>());
        }
    }

    /**
     * The match is an exact comparison of the item type with "subs".
     */
    private boolean containsSubscription(List<Purchase> validPurchases)
    {
        for (Purchase validPurchase : validPurchases)
        {
            if (validPurchase.getItemType().equals("subs"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Purchases that fail PurchaseVerifier are logged and dropped, so an inventory with no
     * purchases delivers an empty list.
     */
    private void validatePurchases(Inventory purchases)
    {
        List<Purchase> validPurchases = new ArrayList<>();
        for (Purchase purchase : purchases.getPurchases())
        {
            if (PurchaseVerifier.isValidPurchase(getActivity(), purchase))
            {
                validPurchases.add(purchase);
            }
            else
            {
                DebugingUtils.e(getClass().getSimpleName(), "invalid purchase found: " + purchase.toString());
            }
        }
        deliverPurchases(validPurchases);
    }

    /**
     * onPurchasesLoaded receives null when the fetch throws and a list otherwise.
     * onPurchaseFlowEnded is called when the connection fails or is lost.
     */
    public interface InAppResultListener
    {
        void onPurchasesLoaded(List<Purchase> validPurchases);

        void onPurchaseFlowEnded();
    }
}
