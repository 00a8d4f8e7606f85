/*
 * Exchanges one authorization code string for tokens and the user's data: performRequest passes an
 * org.a.d.k built from the code to a new client, stores the returned array in tokens, then calls
 * fetchUser; on a 200 result handleSuccess saves status, uid and both token strings in
 * UserManager.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;

import de.renmezo.seventv.user.UserManager;

public class AuthCodeTask extends ApiRequestTask {

    /*
     * ***************************************************************************************************
     * Constructor
     * ***************************************************************************************************
     */
    public AuthCodeTask(Context context, RequestCallback callback) {
        super(context, callback);
    }

    @Override
    protected int getParameterCount() {
        return 1;
    }

    @Override
    protected org.a.d.g performRequest(String... params) {
        String authCode = params[0];
        org.a.e.b client = buildClient();

        // The returned array replaces tokens and must have at least two elements, since
        // handleSuccess reads slots 0 and 1.
        tokens = client.a(new org.a.d.k(authCode));
        return fetchUser(client);
    }

    /**
     * Empty, so failures reach callers only through the RequestCallback.
     */
    @Override
    protected void onFailure(int responseCode) {
    }


    @Override
    protected void handleSuccess(org.a.d.g response) {
        String responseBody = response.getBody();
        UserManager.getInstance().setUserStatus(extractStatus(responseBody));
        UserManager.getInstance().setUserId(extractUid(responseBody));
        UserManager.getInstance().setPreference(tokens[0].getToken(), tokens[1].getToken());
    }
}
