/*
 * Redeems voucher codes and polls their processing status at a URL built from two string resources
 * plus the code. redeemVoucher sends one POST and forwards its event. requestVoucher resets the
 * shared retryCount and starts a GET whose parsed Voucher either ends in onVoucherProcessed or
 * schedules another GET three seconds later. A 404 fails at once, and after three requests in
 * total the callback gets onVoucherFailed.
 */
package de.renmezo.seventv.user;

import android.os.Handler;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.models.Voucher;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class VoucherDelegate extends BaseDelegate {

    private String baseUrl;
    private String endpoint;

    /**
     * Counts the status requests of the current poll; it is shared by the instance, so starting a
     * second poll resets the first poll's count.
     */
    private int retryCount = 0;

    public interface VoucherCallback {
        void onVoucherProcessed();

        void onVoucherFailed();
    }


    public VoucherDelegate(final ProfileDataFetcher dataFetcher) {
        super(dataFetcher);
        // Both parts are read once here, and each request appends the voucher code to them
        // directly with no separator.
        this.baseUrl = dataFetcher.getContext().getString(R.string.base_url_voucher);
        this.endpoint = dataFetcher.getContext().getString(R.string.voucher_endpoint);
    }

    public void redeemVoucher(final FetchListener fetchListener, final String voucherCode) {

        final String url = baseUrl + endpoint + voucherCode;
        final DownloadParameters params = DownloadParameters.createPostParams(dataFetcher, url, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                if (fetchListener != null) {
                    fetchListener.onFetchDataFinished(communicationEvent);
                }
            }
        }, Object.class, 0);
        dataFetcher.fetchUnparsed(params, true);
    }

    public void requestVoucher(final VoucherCallback callback, final String voucherCode) {
        final String url = baseUrl + endpoint + voucherCode;
        // Resetting before the first request gives each poll its own allowance of three requests.
        retryCount = 0;
        fetchVoucherStatus(callback, url);
    }

    protected void fetchVoucherStatus(final VoucherCallback callback, final String url) {

        final DownloadParameters params = createVoucherParams(callback, url);
        // Incremented before the request is sent, so scheduleRetry sees the number of requests
        // already made.
        retryCount++;
        dataFetcher.fetchUnparsed(params, false);
    }

    protected DownloadParameters createVoucherParams(final VoucherCallback callback, final String url) {
        return DownloadParameters.createDownloadParams(dataFetcher, url, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                if (CommunicationEvent.isUsable(communicationEvent, Voucher.class)) {
                    Voucher voucher = (Voucher) communicationEvent.getResult();
                    onVoucherReceived(callback, voucher, url);

                } else {
                    onVoucherError(callback, communicationEvent, url);
                }
            }
        }, Voucher.class, 0L);
    }


    protected void onVoucherReceived(final VoucherCallback callback, final Voucher voucher, final String url) {

        // A parsed voucher that is not yet processed leads to another try rather than a failure.
        if (voucher.isProcessed()) {
            if (callback != null) {
                callback.onVoucherProcessed();
            }
        } else {
            scheduleRetry(callback, url);

        }
    }

    protected void onVoucherError(final VoucherCallback callback, final CommunicationEvent event, final String url) {
        // 404 ends the poll at once; every other status goes through the retry limit.
        if (event.getStatus() == 404) {
            if (callback != null) {
                callback.onVoucherFailed();
            }
        } else {
            scheduleRetry(callback, url);
        }
    }

    protected void scheduleRetry(final VoucherCallback callback, final String url) {
        // Example: after the third request retryCount is 3, so the next unprocessed or failed
        // reply ends the poll with onVoucherFailed.
        if (retryCount >= 3) {
            if (callback != null) {
                callback.onVoucherFailed();
            }
        } else {
            // new Handler() binds to the calling thread's Looper, so this needs a thread that has
            // one; the next request starts after 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchVoucherStatus(callback, url);
                }
            }, 3000L);
        }
    }
}
