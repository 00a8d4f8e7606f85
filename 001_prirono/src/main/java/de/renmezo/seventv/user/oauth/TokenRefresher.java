/*
 * Shares one refresh among many callers: refreshToken adds each callback to a static list and
 * starts a task only while the static loading flag is false. The task exchanges the refresh token
 * through a new client, replaces tokens with the result and fetches the user. dispatchResult then
 * clears loading; after that, handleSuccess stores user data and tokens and notifies a snapshot of
 * the list, or onFailure notifies that snapshot of failure.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;

import de.renmezo.seventv.user.UserManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Vector;

public class TokenRefresher extends ApiRequestTask {
    private static boolean loading = false;
    private static List<RequestCallback> callbacks = new Vector<RequestCallback>();

    @Override
    protected void onPostExecute(Object object) {
        dispatchResult((org.a.d.g) object);
    }

    public static void refreshToken(Context context, String refreshToken, RequestCallback callback) {
        // Added before the check, so a caller arriving during a running refresh shares its
        // outcome, and its refreshToken argument goes unused.
        callbacks.add(callback);
        if (!loading) {
            loading = true;
            // A null task callback means the base dispatchResult notifies nobody; only the queued
            // list is notified.
            TokenRefresher refresher = new TokenRefresher(context, null);
            refresher.execute(new String[]{refreshToken});
        }
    }

    public static void refreshWithToken(Context context, org.a.d.i token, RequestCallback callback) {
        refreshToken(context, token.getToken(), callback);
    }


    /***************************************************************************************************
     Constructor
     ***************************************************************************************************/
    private TokenRefresher(Context context, RequestCallback callback) {
        super(context, callback);
    }


    @Override
    protected int getParameterCount() {
        return 1;
    }

    @Override
    protected org.a.d.g performRequest(String... params) {
        org.a.d.g response;
        // loading is set by refreshToken on the calling thread before execute.
        String refreshToken = params[0];
        tokens[1] = new org.a.d.i(refreshToken, "");
        org.a.e.b client = buildClient();
        org.a.d.i[] newTokens = client.a(tokens[1]);
        // A null first slot becomes a 400 without a user fetch, which sends every queued callback
        // to onFailure.
        if (newTokens[0] == null) {
            response = new org.a.d.g(HttpURLConnection.HTTP_BAD_REQUEST);
        } else {
            // From here tokens is the returned array, so handleSuccess saves its two slots rather
            // than the refresh token passed in.
            tokens = newTokens;
            response = fetchUser(buildClient());
        }
        return response;
    }

    @Override
    protected void onFailure(int responseCode) {
        if (!callbacks.isEmpty()) {
            // The list is copied and emptied first, so a callback that calls refreshToken again
            // queues for a new task instead of being notified twice.
            List<RequestCallback> pending = new Vector<RequestCallback>(callbacks);
            callbacks.clear();
            for (RequestCallback callback : pending) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    @Override
    protected void dispatchResult(org.a.d.g response) {
        // Cleared before the base dispatch so callbacks notified during it can start a new
        // refresh.
        loading = false;
        super.dispatchResult(response);
    }

    @Override
    protected void handleSuccess(org.a.d.g response) {
        // User state and tokens are saved before any queued caller is notified. Null callbacks are
        // skipped and the list is emptied before notifying.
        String responseBody = response.getBody();
        UserManager.getInstance().setUserStatus(extractStatus(responseBody));
        UserManager.getInstance().setUserId(extractUid(responseBody));
        UserManager.getInstance().setPreference(tokens[0].getToken(), tokens[1].getToken());
        List<RequestCallback> pending = new Vector<RequestCallback>(callbacks);
        callbacks.clear();
        for (RequestCallback callback : pending) {
            if (callback != null) {
                callback.onSuccess();

            }
        }
    }
}
