/*
 * Fetches the product details of the active subscription product and hands them to a
 * PurchaseResultListener. After startConnecting, the listener's onConnectedToGoogle calls
 * loadSubscriptionAsync. That method queries on the thread pool and delivers the result on the
 * main thread through onSubscriptionResult. A null result stands for any failure, including the
 * connection failures that the listener reports. Unlike InAppBillingManager, it does not
 * disconnect after a result, so the connection lasts until disconnect or activity destroy.
 */
package de.renmezo.seventv.billing;

import android.os.AsyncTask;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.PurchaseException;
import com.selsavik.inapppurchase.PurchaseManager;
import com.selsavik.inapppurchase.PurchaseManagerListener;
import com.selsavik.inapppurchase.ProductDetails;

import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.models.iab.Subscription;
import de.renmezo.seventv.ui.ToastHelper;

public class SubscriptionBillingManager extends BaseBillingManager
{
    /**
     * The field initializer runs after the super constructor and before the rest of this
     * constructor, so the listener exists when the constructor installs it.
     */
    private SubscriptionBillingListener listener = new SubscriptionBillingListener(this);
    private PurchaseResultListener callback;
    private AsyncTask<Void, Void, ProductDetails> purchaseTask;


    public SubscriptionBillingManager(MegaBaseActivity activity, PurchaseResultListener callback, boolean showErrors)
    {
        super(activity, showErrors);
        this.billingClient = PurchaseManager.getInstance();
        this.billingClient.setPurchaseManagerListener(listener);
        this.callback = callback;
    }

    public PurchaseResultListener getCallback()
    {
        return callback;
    }

    /**
     * Each call replaces purchaseTask, so cancelPendingTask reaches only the most recent task.
     */
    public void loadSubscriptionAsync()
    {
        purchaseTask = new AsyncTask<Void, Void, ProductDetails>()
        {
            @Override
            protected ProductDetails doInBackground(Void... params)
            {
                return queryInBackground(params);
            }

            @Override
            protected void onPostExecute(ProductDetails result)
            {
                handleResult(result);
            }

            protected ProductDetails queryInBackground(Void... params)
            {
                return queryActiveSubscription();
            }

            protected void handleResult(ProductDetails result)
            {
                // Results of a task cancelled by disconnect or by activity destroy are dropped
                // here.
                if (!isCancelled())
                {
                    onSubscriptionResult(result);
                }
            }
        };
        purchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected PurchaseManagerListener createListener()
    {
        if (listener == null)
        {
            listener = new SubscriptionBillingListener(this);
        }
        return listener;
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
     * Runs on the background thread and queries the active product id as type "subs". A
     * PurchaseException is logged and turned into null.
     */
    protected ProductDetails queryActiveSubscription()
    {
        ProductDetails details;
        try
        {
            details = billingClient.getDetailsOfProduct(Subscription.getActiveProductId(), "subs");
        }
        catch (PurchaseException ex)
        {
            DebugingUtils.e(SubscriptionBillingManager.class.getName(), "Could not retrieve infromation about the product from google play store: " + ex.getMessage());
            details = null;
        }
        return details;
    }

    /**
     * Runs on the main thread. A null result shows the no-connection dialog if errors are allowed,
     * plus a debug toast. The callback receives the value either way, null included. showErrors is
     * not cleared here, so every failed query can show the dialog again.
     */
    protected void onSubscriptionResult(ProductDetails details)
    {
        if (details == null)
        {
            if (showErrors)
            {
                showDialog(PurchaseDialogFragment.DIALOG_NO_CONNECTION, null);
            }
            ToastHelper.showDebugToast(activity, "Fehler beim Verbindung mit GooglePlay Store. Release version required");
        }
        if (callback != null)
        {
            callback.onSubscriptionResult(details);
        }
    }

    /**
     * details is null on any failure and holds the active product's data otherwise.
     */
    public interface PurchaseResultListener
    {
        void onSubscriptionResult(ProductDetails details);
    }

}
