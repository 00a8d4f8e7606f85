/*
 * Gates purchase and trial flows on the signed-in user: each public entry does nothing unless
 * UserManager reports the enabled status. The verify methods ask ReceiptDelegate to refresh
 * receipts without sync, then on success read its cached ReceiptResponse and branch. Content
 * checks may post a trial receipt. Base checks either stop on an active Play Store subscription or
 * hand off to the activity's billing client. Failures show an error fragment and finish the
 * FetchListener with null; on the base path they also post a BackPressEvent on the default
 * EventBus.
 */
package de.renmezo.seventv.user;

import android.content.Context;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.events.NavigationEvents;
import de.renmezo.seventv.models.profile.Receipt;
import de.renmezo.seventv.ui.ToastHelper;

import net.selsavik.android.lib.datadownloading.FetchListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PurchaseHelper {
    /**
     * When the user is not enabled, nothing is posted and fetchListener is not invoked at all.
     */
    public static void startPurchase(final FetchListener fetchListener, final Receipt receipt) {
        if (UserManager.getInstance().isEnabled()) {
            UserManager.getInstance().getReceiptDelegate().postReceipt(fetchListener, receipt);
        }
    }

    public static void verifyContentSubscription(final MegaContentActivity activity, final FetchListener fetchListener) {
        if (UserManager.getInstance().isEnabled()) {
            UserManager.getInstance().getReceiptDelegate().refreshReceipts(activity, new ReceiptDelegate.ReceiptCallback() {
                @Override
                public void onResult(boolean success) {
                    // On success the delegate has just stored the fetched ReceiptResponse, and
                    // that cached response is read back here.
                    if (success) {
                        PurchaseHelper.handleTrialResponse(activity, fetchListener, UserManager.getInstance().getReceiptDelegate().getReceiptResponse());
                    } else {
                        showContentError(activity);
                        fetchListener.onFetchDataFinished(null);
                    }
                }
            }, false);
        }
    }

    protected static void showContentError(final MegaContentActivity activity) {
        // Only the content failure path uses this; the base path goes through showBaseError with
        // its own fragment id.
        activity.showFragment(12, null);
    }

    public static void verifyBaseSubscription(final MegaBaseActivity activity, final FetchListener fetchListener) {
        if (UserManager.getInstance().isEnabled()) {
            UserManager.getInstance().getReceiptDelegate().refreshReceipts(activity, new ReceiptDelegate.ReceiptCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        PurchaseHelper.handleSubscribedResponse(activity, fetchListener, UserManager.getInstance().getReceiptDelegate().getReceiptResponse());
                    } else {
                        showBaseError(activity);
                        fetchListener.onFetchDataFinished(null);
                        // Unlike the content path, a failed base check also posts a BackPressEvent
                        // after finishing the listener with null.
                        de.greenrobot.event.EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
                    }
                }
            }, false);
        }
    }

    protected static void showBaseError(final MegaBaseActivity activity) {
        activity.showFragment(14, null);
    }

    protected static void handleSubscribedResponse(final Context context, final FetchListener fetchListener, final Receipt.ReceiptResponse receiptResponse) {
        // A null response counts as no subscription, so a missing cache leads to the billing
        // branch rather than the toast.
        if (hasActivePlayStoreSubscription(receiptResponse)) {
            ToastHelper.showToastResWithIcon(context, R.string.purchase_dialog_error_already_subscribed, R.drawable.exclamation_mark);
            de.greenrobot.event.EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
        } else {
            // The billing connection is started only when the context is a MegaContentActivity;
            // any other context finishes the listener with null and posts a back press instead.
            if (context instanceof MegaContentActivity) {
                ((MegaContentActivity) context).getBillingClient().startConnecting((MegaContentActivity) context);
            } else {
                fetchListener.onFetchDataFinished(null);
                de.greenrobot.event.EventBus.getDefault().post(new NavigationEvents.BackPressEvent());
            }
        }
    }

    protected static void handleTrialResponse(final Context context, final FetchListener fetchListener, final Receipt.ReceiptResponse receiptResponse) {
        // Only subscription state 0 ("new") qualifies for a trial; every other state, including
        // undefined -1, gets a toast and a null finish.
        if (!UserManager.getInstance().isNewSubscriber()) {
            ToastHelper.showToastResWithIcon(context, R.string.receipt_response_for_trial_not_new, R.drawable.exclamation_mark);
            fetchListener.onFetchDataFinished(null);
        } else {
            // The trial receipt goes through the same postReceipt call as a real purchase, so the
            // listener receives the raw post result.
            final Receipt receipt = Receipt.createTrialReceipt();
            UserManager.getInstance().getReceiptDelegate().postReceipt(fetchListener, receipt);
        }
    }

    // check if receipts response contains an active play store subscription
    private static boolean hasActivePlayStoreSubscription(final Receipt.ReceiptResponse receiptResponse) {
        if (receiptResponse != null) {
            // Calendar.getInstance yields the current time; the locale affects calendar rules such
            // as the first weekday, not the instant compared below.
            final Calendar calendar = Calendar.getInstance(Locale.GERMANY);
            for (final Receipt receipt : receiptResponse.getActivePurchases()) {
                // Only receipts whose purchase source equals this exact string count; receipts
                // from other sources are ignored even when still running.
                if ("PurchaseReceiptSourcePlayStore".equals(receipt.getPurchaseSource())) {
                    final Date dateForString = Receipt.getDateForString(receipt.getSubscriptionEnd());
                    // The end date must parse and lie strictly after now; an unparseable end or
                    // one equal to the current instant counts as inactive.
                    if (dateForString != null && dateForString.after(calendar.getTime())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


}
