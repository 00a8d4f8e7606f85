package de.renmezo.seventv.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Vector;

import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.RequestCallback;
import de.renmezo.seventv.user.oauth.TokenRefresher;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * The Unauthorized Retry Listener will catch responses from the network
 * which are 401 errors which corespond to an expired access_token.
 * In this case it will store the current Download Parameters list in a Vector,
 * and request a new access_token using the refresh_token.
 * Once a new access_token is delivered, the requests in the vector will be retried.
 */
public class UnauthorizedRetryListener implements net.selsavik.android.lib.datadownloading.FetchListener {

    /**
     * The original listener. Any result not consumed as a handled 401 is forwarded to it.
     */
    private net.selsavik.android.lib.datadownloading.FetchListener delegate;
    private Context context;
    /**
     * The request this listener wraps. It must be set before a 401 arrives, or null is queued for
     * retry.
     */
    private DownloadParameters currentParameters;

    public UnauthorizedRetryListener(net.selsavik.android.lib.datadownloading.FetchListener originalListener, Context context) {
        delegate = originalListener;
        this.context = context;
    }

    @Override
    public void onFetchDataFinished(CommunicationEvent result) {
        int status = result.getStatus();

        //404 errors don't refresh the access_token automicaly
        if ((isClientError(status) && handleClientError(status)) ||
                (isServerError(status) && isServerErrorHandled(status))) {
            //handled in client or server errors
        } else {
            // 404 only shows a debug toast and still reaches the delegate. 5xx responses always
            // do, because isServerErrorHandled returns false.
            delegate.onFetchDataFinished(result);
        }
    }

    public void setCurrentParameters(DownloadParameters downloadParameters) {
        currentParameters = downloadParameters;
    }

    /**
     * Static and shared by all instances, so one token refresh retries or fails every queued
     * request. Access is synchronized on the vector itself.
     */
    private static Vector<DownloadParameters> pendingRequests = new Vector<DownloadParameters>();

    /**
     * Sends a synthetic 401 to each unwrapped listener, then clears the queue and logs out.
     */
    protected void failPendingAndLogout() {
        //Fail all pending requests
        CommunicationEvent result = new CommunicationEvent();
        result.setStatus(401);

        synchronized (pendingRequests) {
            for (DownloadParameters element : pendingRequests) {
                net.selsavik.android.lib.datadownloading.FetchListener listener = element.getFinishedListener();
                //TODO what if the FetchListener is wrapped from the library?
                if (listener != null && listener instanceof UnauthorizedRetryListener) {
                    // Unwraps the listener so the synthetic 401 is not caught and queued again.
                    listener = ((UnauthorizedRetryListener) listener).delegate;
                }
                // A queued request with a null listener throws NullPointerException here.
                listener.onFetchDataFinished(result);
            }
            pendingRequests.clear();
            UserManager.getInstance().logout();
        }
    }

    /**
     * Retry pending network requests
     */
    protected void retryPendingRequests() {
        //Retry call
        synchronized (pendingRequests) {
            for (DownloadParameters element : pendingRequests) {

                //Reset cache so the requests will get send over network again
                element.addParameter("Memory Cache Interval", 0L);
                element.addParameter("ignoreFailedDownloads", true);

                net.selsavik.android.lib.datadownloading.FetchListener listener = element.getFinishedListener();
                //TODO what if the FetchListener is wrapped from the library?
                if (listener != null && listener instanceof UnauthorizedRetryListener) {
                    // The original listener is restored before the retry, so a second 401 goes
                    // straight to the caller and does not loop through the refresh again.
                    listener = ((UnauthorizedRetryListener) listener).delegate;
                }
                element.setFinishedListener(listener);
                // Retries through UserManager, which sends the request again on the network.
                UserManager.getInstance().fetchData(element);
            }
            pendingRequests.clear();
        }
    }

    /**
     * If 401 is caught than we should take a refresh token that we had stored
     * and ask the OAuth lib to give us a new access token.
     * We will place all failed requests in the vector
     * and we will send them once the access token is fetched.
     */
    private void handleUnauthorized() {

        // 1. Store the request to be retried later
        ToastHelper.showDebugToast(context, "401 Unauthorized");
        // Queued before the refresh starts. If the refresh token is empty, the request stays
        // queued and the delegate is never notified.
        pendingRequests.add(currentParameters);

        // 2. Get refresh token
        String refreshToken = UserManager.getInstance().getRefreshToken();

        // 3. Refresh the oauth tokens
        if (!TextUtils.isEmpty(refreshToken)) {
            // Each 401 starts its own refresh, even while another refresh is already pending.
            TokenRefresher.refreshToken(context.getApplicationContext(), refreshToken,
                    new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            retryPendingRequests();
                        }

                        @Override
                        public void onFailure() {
                            failPendingAndLogout();
                        }
                    });
        }
    }

    private boolean isServerErrorHandled(int status) {
        return false;
    }

    private boolean handleClientError(int status) {
        boolean handled = false;

        switch (status) {
            case 404:
                ToastHelper.showDebugToast(context, "404 Not Found");
                break;
            case 401:
                handleUnauthorized();
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    private boolean isServerError(int status) {
        return (status >= 500 && status <= 599);
    }

    private boolean isClientError(int status) {
        // Status codes 400 through 499 inclusive.
        return (status >= 400 && status <= 499);
    }
}
