/*
 * Keeps the server's receipt list and the device's Play purchases in step and reports the outcome
 * through ReceiptCallback. refreshReceipts checks the network and fetches /receipts/<appId>
 * through fetchReceipt. handleReceiptsWithSync then stores the response and opens an
 * InAppBillingManager, whose loaded purchases come back on the UI thread into handleSubscriptions.
 * processPurchases drops purchases the server already lists and posts the rest, counting replies
 * in pendingCount and failedCount; after the last reply, checkSubscription re-fetches to decide
 * success. The cache and counters are cleared when a PositionChangeEvent with position 0 arrives,
 * as UserManager.logout posts.
 */
package de.renmezo.seventv.user;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.NetworkUtils;
import com.selsavik.inapppurchase.Purchase;

import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.billing.InAppBillingManager;
import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.models.profile.Receipt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class ReceiptDelegate extends BaseDelegate {

    public interface ReceiptCallback {
        void onResult(boolean success);
    }

    /**
     * pendingCount is the number of receipt posts still awaiting a reply in processPurchases, and
     * failedCount the number that came back with a non-successful status; checkSubscription reads
     * failedCount and then zeroes it.
     */
    private int pendingCount, failedCount;

    /**
     * Purchases last delivered by the billing manager, or null after a failed sync or a position
     * reset.
     */
    private List<Purchase> purchases;
    /**
     * Cached server response whose active purchases drive both filterUnownedPurchases and the Play
     * Store check in PurchaseHelper; null means no usable data.
     */
    private Receipt.ReceiptResponse receiptResponse;

    public Receipt.ReceiptResponse getReceiptResponse() {
        return this.receiptResponse;
    }

    public ReceiptDelegate(ProfileDataFetcher dataFactory) {
        super(dataFactory);

        // Registering in the constructor lets onEvent receive position changes from the moment
        // UserManager creates and caches this delegate.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    // -----------------------------
    // event handling
    // -----------------------------
    public void onEvent(final PositionEvents.PositionChangeEvent positionChangeEvent) {
        // Only position 0 clears the state; logout posts status 0, so signing out drops both the
        // cached data and the counters.
        if (positionChangeEvent.getPosition() == 0) {
            this.receiptResponse = null;
            this.purchases = null;
            this.pendingCount = 0;
            this.failedCount = 0;
        }
    }

    // ------------------
    // public API
    // ------------------
    public void fetchReceipt(final FetchListener listener) {
        // The GET here and the POST in postReceipt share the same /receipts/<appId> path.
        final String url = String.format(Locale.GERMAN, "/receipts/" + getAppId());
        DownloadParameters params = new DownloadParameters();
        params.setUrl(url);
        params.setFinishedListener(new FetchListener() {
            @Override
            public void onFetchDataFinished(final CommunicationEvent event) {
                // A usable result sets the subscription state from the server's current-state
                // string; anything else passes "", which UserManager maps to undefined (-1).
                if (CommunicationEvent.isUsable(event, Receipt.ReceiptResponse.class)) {
                    receiptResponse = (Receipt.ReceiptResponse) event.getResult();
                    UserManager.getInstance().setSubscriptionState(receiptResponse.getCurrentState());
                } else {
                    UserManager.getInstance().setSubscriptionState("");
                    receiptResponse = null;
                }
                // listener may be null; it gets the raw event whether or not it was usable, after
                // the cache and subscription state have been updated.
                if (listener != null) {
                    listener.onFetchDataFinished(event);
                }
            }
        });
        params.setTargetClass(Receipt.ReceiptResponse.class);
        params.addParameter("Memory Cache Interval", 0L);
        params.addParameter("ignoreFailedDownloads", true);
        dataFetcher.fetchData(params);
    }


    public void refreshReceipts(final MegaBaseActivity activity, final ReceiptCallback callback, final boolean sync) {
        // Without a network the cache and state are cleared and the callback fails at once, with
        // no request sent.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            this.receiptResponse = null;
            this.purchases = null;
            UserManager.getInstance().setSubscriptionState("");
            callback.onResult(false);
        } else {
            fetchReceipt(new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                    // A usable response is passed on explicitly although fetchReceipt has already
                    // cached it; on failure the callback gets false and the billing manager is
                    // never opened.
                    if (CommunicationEvent.isUsable(communicationEvent, Receipt.ReceiptResponse.class)) {
                        Receipt.ReceiptResponse receiptResponse = (Receipt.ReceiptResponse) communicationEvent.getResult();
                        handleReceiptsWithSync(activity, callback, receiptResponse, sync);
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts one receipt as a JSON body of six string fields; finishedListener, when not null,
     * receives the raw event.
     */
    public void postReceipt(final FetchListener finishedListener, final Receipt receipt) {
        final String url = String.format(Locale.GERMAN, "/receipts/" + getAppId());
        final DownloadParameters params = DownloadParameters.createPostParams(dataFetcher, url, new FetchListener() {
                                                                                  @Override
                                                                                  public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                                                                                      if (finishedListener != null) {
                                                                                          finishedListener.onFetchDataFinished(communicationEvent);
                                                                                      }
                                                                                  }
                                                                              },
                Object.class, 0L);
        String rawReceipt = "";
        // rawReceipt stays the empty string unless the receipt's raw value is a String, in which
        // case its JSON form is sent.
        if ((receipt.getRawReceipt() != null) && (receipt.getRawReceipt() instanceof String)) {
            rawReceipt = (String) receipt.getRawReceiptJSON();
        }
        params.setJSONBody(buildJsonBody(false, new String[][]{{"transactionId", receipt.getTransactionId()},
                {"subscriptionStart", receipt.getSubscriptionStart()},
                {"subscriptionEnd", receipt.getSubscriptionEnd()},
                {"purchaseSource", receipt.getPurchaseSource()},
                {"productId", receipt.getProductId()},
                {"rawReceipt", rawReceipt}}));
        params.addParameter("should_not_parse", true);
        dataFetcher.fetchData(params);
    }
    // ---------------------------
    // helper methods
    // ---------------------------


    protected void checkSubscription(final ReceiptDelegate.ReceiptCallback callback) {
        // Success needs both zero failed posts and a usable re-fetch, so one failed post out of
        // three makes the whole sync report false even when the re-fetch works.
        fetchReceipt(new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                if (failedCount > 0 || !CommunicationEvent.isUsable(communicationEvent, Receipt.ReceiptResponse.class)) {
                    receiptResponse = null;
                    purchases = null;
                    UserManager.getInstance().setSubscriptionState("");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
                // Reset after every check so the next batch starts counting failures from zero.
                failedCount = 0;
            }
        });
    }

    /**
     * Returns the purchases that the server does not yet list with a matching end date. For a
     * receipt whose transaction id equals the purchase's order id, the purchase time is moved
     * forward one month at a time until it is no longer before today, and the purchase counts as
     * known only if that instant equals the receipt's end exactly. Example: bought two and a half
     * months ago, it advances three months to half a month ahead; a receipt ending at exactly that
     * instant skips it, and any other end sends it again.
     */
    protected List<Purchase> filterUnownedPurchases(final List<Purchase> purchases) {
        final ArrayList<Purchase> purchasesForPosting = new ArrayList<Purchase>();
        boolean alreadyInReceipt;
        final Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        final Date today = new Date();
        for (final Purchase purchase : purchases) {
            alreadyInReceipt = false;
            // purchases in state 2 are never posted
            if (purchase.getPurchaseState() == 2) {
                continue;
            }
            // Dereferences the cached response, so it must be set before this runs;
            // processPurchases checks for null first.
            for (final Receipt receipt : receiptResponse.getActivePurchases()) {
                if (!receipt.getTransactionId().equals(purchase.getOrderId())) {
                    continue;
                }
                calendar.setTime(new Date(purchase.getPurchaseTime()));
                // The loop takes as many monthly steps as needed; a purchase time already at or
                // after today is not moved.
                while (calendar.getTime().before(today)) {
                    calendar.add(Calendar.MONTH, 1);
                }
                final Date dateForString = Receipt.getDateForString(receipt.getSubscriptionEnd());
                if ((dateForString != null) && calendar.getTime().equals(dateForString)) {
                    alreadyInReceipt = true;
                }
            }
            if (!alreadyInReceipt) {
                purchasesForPosting.add(purchase);
            }
        }
        return purchasesForPosting;
    }

    /**
     * Stores the response, then builds an InAppBillingManager with the sync flag and reconnects
     * it; results arrive through the listener, and with a null activity neither branch runs, so
     * the callback is never called.
     */
    protected void handleReceiptsWithSync(final MegaBaseActivity activity, final ReceiptDelegate.ReceiptCallback callback, final Receipt.ReceiptResponse receiptResponse, final boolean sync) {
        for (final Receipt receipt : receiptResponse.getActivePurchases()) {
            DebugingUtils.d(this.getClass().getSimpleName(), "handleReceiptsResponseWithSync, owned receipt (ps): " + receipt.toString());
        }
        this.receiptResponse = receiptResponse;
        final InAppBillingManager.InAppResultListener resultListener = new InAppBillingManager.InAppResultListener() {
            @Override
            public void onPurchaseFlowEnded() {
                // Ending the purchase flow counts as failure: cache, purchases and subscription
                // state are cleared and the callback gets false on the UI thread.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReceiptDelegate.this.receiptResponse = null;
                            purchases = null;
                            UserManager.getInstance().setSubscriptionState("");
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onPurchasesLoaded(final List<Purchase> list) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored and handled on the UI thread, the same thread on which the
                            // failure branch clears these fields.
                            purchases = list;
                            handleSubscriptions(callback, purchases);
                        }
                    });
                }
            }
        };
        final InAppBillingManager manager = new InAppBillingManager(activity, resultListener, sync);
        manager.reconnect();
    }

    protected void processPurchases(final ReceiptDelegate.ReceiptCallback callback, final List<Purchase> purchases) {
        // Needed because filterUnownedPurchases reads receiptResponse, which a position reset can
        // have cleared since the fetch.
        if (receiptResponse == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        final List<Purchase> purchasesForPosting = filterUnownedPurchases(purchases);
        // The full batch size is set before any post starts, so an early reply cannot bring the
        // count to zero too soon.
        pendingCount = purchasesForPosting.size();
        failedCount = 0;

        if (purchasesForPosting.isEmpty()) {
            if (callback != null)
                callback.onResult(true);
        } else {
            for (final Purchase purchase : purchasesForPosting) {
                final FetchListener listener = new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                        // Each reply decrements pendingCount, and whichever reply reaches zero
                        // triggers the check; with two posts where one fails, failedCount is 1,
                        // pendingCount goes 1 then 0, and the check reports false.
                        if (!isSuccessful(communicationEvent.getStatus())) {
                            failedCount++;
                        }
                        pendingCount--;
                        if (pendingCount <= 0) {
                            checkSubscription(callback);
                        }
                    }
                };
                postReceipt(listener, Receipt.createReceiptFromPurchase(purchase));
            }
        }
    }

    protected void handleSubscriptions(final ReceiptDelegate.ReceiptCallback callback, final List<Purchase> purchases) {
        // A null list clears everything and fails, an empty list succeeds without posting, and
        // only a non-empty list goes on to processPurchases.
        if (purchases == null) {
            DebugingUtils.d(this.getClass().getSimpleName(), "handleReceiptsResponseWithSync, onHandleSubscriptions - no subscriptions available");
            UserManager.getInstance().setSubscriptionState("");
            receiptResponse = null;
            this.purchases = null;
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            for (Purchase purchase : purchases) {
                DebugingUtils.d(this.getClass().getSimpleName(), "handleReceiptsResponseWithSync, onHandleSubscriptions, owned purchase: " + purchase.toString());
            }
            if (purchases.size() == 0) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                processPurchases(callback, purchases);
            }
        }
    }
}
