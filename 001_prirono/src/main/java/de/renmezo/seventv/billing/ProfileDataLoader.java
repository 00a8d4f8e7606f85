/*
 * Loads subscription product details once, caches them in static fields, and then asks the user's
 * receipt delegate to refresh receipts with the caller's callback. loadProfileData returns early
 * for a detached or removing fragment, and it acts only for a MegaContentActivity that is not
 * finishing. With a cached id and title it goes straight to openProfileScreen; otherwise
 * fetchProfileThenOpen connects a SubscriptionBillingManager first. The refresh is reached both
 * when the product lookup answers and when connecting reports failure.
 */
package de.renmezo.seventv.billing;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.ProductDetails;

import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.user.ReceiptDelegate;
import de.renmezo.seventv.user.UserManager;

public class ProfileDataLoader {


    /**
     * Process-wide cache shared by all callers; this and profileId must both be non-empty for
     * later calls to skip the product fetch.
     */
    public static String profileTitle = "";
    public static String profileId = "";

    public static void loadProfileData(final Activity activity, final Fragment fragment, final View root, final ReceiptDelegate.ReceiptCallback onReceiptsFetched) {
        if (fragment.isDetached() || fragment.isRemoving()) {
            DebugingUtils.e(ProfileDataLoader.class.getSimpleName(), "doProfileDataFetching stopped, fragment no longer attached/is removing");
            return;
        }


        if (activity instanceof MegaContentActivity && !activity.isFinishing()) {
            DebugingUtils.i(ProfileDataLoader.class.getSimpleName(), "doProfileDataFetching for fragment hash " + fragment.hashCode());

        /* we already fetched profile  data -> refresh receipts directly */
            if (!TextUtils.isEmpty(profileId) && !TextUtils.isEmpty(profileTitle)) {
                openProfileScreen(activity, root, onReceiptsFetched);
                return;
            }

            fetchProfileThenOpen(activity, root, onReceiptsFetched);
        }
    }

    protected static void fetchProfileThenOpen(final Activity activity, final View root, final ReceiptDelegate.ReceiptCallback onReceiptsFetched) {
        // fetch profiles for account data
        SubscriptionBillingManager subscriptionPurchaseManager = new SubscriptionBillingManager((MegaContentActivity) activity, new SubscriptionBillingManager.PurchaseResultListener() {
            @Override
            public void onSubscriptionResult(ProductDetails result) {
                // A null result leaves the cache empty, so the next loadProfileData call fetches
                // again, while the receipt refresh still runs either way.
                if (result != null) {
                    profileId = result.getProductId();
                    profileTitle = result.getTitle();
                    ProductInfo.lastTitle = result.getTitle();
                    ProductInfo.lastPricing = result.getPrice();
                }
                openProfileScreen(activity, root, onReceiptsFetched);
            }
        }, false);
        // A false return goes on to the receipt refresh at once instead of waiting for
        // onSubscriptionResult.
        boolean fetchSuccess = subscriptionPurchaseManager.startConnecting(activity);
        if (!fetchSuccess) {
            openProfileScreen(activity, root, onReceiptsFetched);
        }
    }


    protected static void openProfileScreen(Activity activity, View view, ReceiptDelegate.ReceiptCallback onReceiptsFetched) {
        // fetch receipts and open profile screen
        if (activity instanceof MegaContentActivity) {
            UserManager.getInstance()
                    .getReceiptDelegate()
                    .refreshReceipts((MegaContentActivity) activity, onReceiptsFetched, false);
        }

    }
}
