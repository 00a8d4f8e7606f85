/*
 * Drives voucher redemption in three network steps: redeemVoucher, then requestVoucher with a
 * callback on HTTP 200, then fetchReceipt. Each failure calls activity.cancelVoucher and shows a
 * fragment chosen by number. A usable receipt ends with a success toast and closes the activity.
 * The two voucher requests run only while UserManager reports it is enabled.
 */
package de.renmezo.seventv.voucher;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.VoucherActivity;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.models.profile.Receipt;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.VoucherDelegate;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import java.net.HttpURLConnection;

public class VoucherView {

    private VoucherActivity activity;

    public VoucherView(VoucherActivity activity) {
        this.activity = activity;
    }

    public void redeemCode(final String code) {
        activity.submitVoucher();
        if (UserManager.getInstance().isEnabled()) {
            UserManager.getInstance().getVoucherDelegate().redeemVoucher(new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, goes to onRedeemError.
                    if (communicationEvent.getStatus() == HttpURLConnection.HTTP_OK) {
                        VoucherView.this.onRedeemSucceeded(communicationEvent, code);
                    } else {
                        VoucherView.this.onRedeemError(communicationEvent);
                    }
                }
            }, code);
        }
    }

    protected void onRedeemSucceeded(CommunicationEvent event, final String code) {
        // A 200 from redeemVoucher leads only to a second request for the same code. Its callback
        // then chooses between fetching the receipt and the failure screen 24.
        redeemWithCallback(code, new VoucherDelegate.VoucherCallback() {
            @Override
            public void onVoucherProcessed() {
                fetchReceipt();
            }

            @Override
            public void onVoucherFailed() {
                activity.cancelVoucher();
                activity.showFragment(24, null);
            }
        });
    }

    protected void fetchReceipt() {
        UserManager.getInstance().getReceiptDelegate().fetchReceipt(new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                onReceiptFetched(communicationEvent);
            }
        });
    }

    protected void onReceiptFetched(CommunicationEvent communicationEvent) {
        // A receipt counts only when the event is usable as a Receipt.ReceiptResponse; anything
        // else takes the same failure path as a failed voucher.
        if (CommunicationEvent.isUsable(communicationEvent, Receipt.ReceiptResponse.class)) {
            onVoucherRedeemed();
        } else {
            activity.cancelVoucher();
            activity.showFragment(24, null);
        }
    }

    protected void onVoucherRedeemed(){
        ToastHelper.showToast(activity, activity.getString(R.string.voucher_redeemed_successful));
        activity.finish();
    }

    protected void onRedeemError(CommunicationEvent communicationEvent) {
        int fragmentToShow;
        // Example: status 406 selects 23, 401 or 404 select 22, and any other status, such as 500,
        // selects 24.
        switch (communicationEvent.getStatus()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_NOT_FOUND:
                fragmentToShow = 22;
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                fragmentToShow = 23;
                break;
            default:
                fragmentToShow = 24;
                break;
        }
        activity.cancelVoucher();
        activity.showFragment(fragmentToShow, null);
    }

    private void redeemWithCallback(final String code, VoucherDelegate.VoucherCallback callback) {
        // When the user manager is disabled the callback is never invoked, so neither fetchReceipt
        // nor the failure screen follows.
        if(UserManager.getInstance().isEnabled()){
            UserManager.getInstance().getVoucherDelegate().requestVoucher(callback, code);
        }
    }
}
