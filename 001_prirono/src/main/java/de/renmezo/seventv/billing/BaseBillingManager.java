/*
 * Holds the connection lifecycle that the billing managers share: one PurchaseManager client, the
 * hosting activity, and a flag that decides whether error dialogs may appear. Subclasses supply
 * the listener and cancel their own background task. startConnecting installs that listener and
 * opens the connection, and the connection callbacks then drive the subclass. The constructor
 * hooks the activity's destroy callback, so destroying the activity turns errors off and
 * disconnects, which also cancels any pending task. showDialog is the common path for putting a
 * PurchaseDialogFragment on screen, and it defers the dialog while the activity is not resumed.
 */
package de.renmezo.seventv.billing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.NetworkUtils;
import com.selsavik.inapppurchase.PurchaseManager;
import com.selsavik.inapppurchase.PurchaseManagerListener;

import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.ui.FragmentHelper;

public abstract class BaseBillingManager
{
    /**
     * Each subclass constructor assigns this, and it stays null until then, which is why
     * disconnect checks it before use.
     */
    protected PurchaseManager billingClient;
    protected MegaBaseActivity activity;
    /**
     * Once this is false, the listeners and subclasses stop showing error dialogs. It is cleared
     * on destroy and after certain one-shot results, and nothing shown here sets it back to true.
     */
    protected boolean showErrors;

    protected BaseBillingManager(MegaBaseActivity activity, boolean showErrors)
    {
        this.activity = activity;
        registerDestroyCallback();
        this.showErrors = showErrors;
    }

    /**
     * Synchronized like startConnecting, so connecting and disconnecting the same manager cannot
     * interleave. The subclass task is cancelled after the client disconnects, so a query still
     * running will not hand its result to the main-thread handler.
     */
    public synchronized void disconnect()
    {
        if (billingClient != null)
        {
            DebugingUtils.i(getClass().getSimpleName(), "disconnect google play service connection");
            billingClient.disconnect();
        }
        cancelPendingTask();
    }

    public MegaBaseActivity getActivity()
    {
        return activity;
    }

    public void registerDestroyCallback()
    {
        activity.setContentListener(new MegaContentActivity.DestroyListener()
        {
            @Override
            public void onDestroy()
            {
                // Errors are switched off before disconnecting, because listener callbacks check
                // shouldShowErrors before opening dialogs on an activity that is being destroyed.
                showErrors = false;
                disconnect();
            }
        });
    }

    public boolean shouldShowErrors()
    {
        return showErrors;
    }

    public void showDialog(int type, Bundle args)
    {
        // Returns without showing anything unless the activity exists and supports the support
        // fragment manager used below.
        if (activity == null || !(activity instanceof FragmentActivity))
        {
            return;
        }
        PurchaseDialogFragment dialog = PurchaseDialogFragment.newInstance(type, args);
        String tag = PurchaseDialogFragment.TAG;
        // Every purchase dialog uses the same tag, so an attached dialog is removed before the new
        // one is added in its place.
        Fragment oldDialog = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (activity.isActivityResumed())
        {
            if (oldDialog != null && oldDialog.isAdded())
            {
                FragmentHelper.removeFragmentByTag(getActivity(), tag);
                // Running the pending transactions makes the removal complete before the add that
                // follows under the same tag.
                FragmentHelper.executePendingActivityTransactions(getActivity());
            }
            FragmentHelper.addFragment(activity, dialog, tag, -1);
        }
        else
        {
            // the fragment is added later, once committing is safe again
            MegaBaseActivity.PendingFragment pendingFragment = new MegaBaseActivity.PendingFragment();
            pendingFragment.fragment = dialog;
            pendingFragment.tag = tag;
            pendingFragment.containerId = -1;
            activity.setPendingFragment(pendingFragment);
        }
    }

    /**
     * The listener is installed again on every call because the client comes from
     * PurchaseManager.getInstance and another manager may have set its own listener since. A
     * return of false means there is no network and the no-network dialog was queued. A return of
     * true only means the connection was started, and the outcome arrives through the listener.
     */
    public synchronized boolean startConnecting(Activity callerActivity)
    {
        billingClient.setPurchaseManagerListener(createListener());
        if (!NetworkUtils.isNetworkAvailable(callerActivity))
        {
            showDialog(PurchaseDialogFragment.DIALOG_NO_NETWORK, null);
            return false;
        }
        else
        {
            DebugingUtils.i(getClass().getSimpleName(), "startConnecting for " + getClass().getSimpleName());
            billingClient.connectToGoogle(callerActivity.getApplicationContext());
            return true;
        }
    }

    /**
     * Called on each startConnecting; implementations return a listener bound to this manager.
     */
    protected abstract PurchaseManagerListener createListener();

    protected abstract void cancelPendingTask();
}
