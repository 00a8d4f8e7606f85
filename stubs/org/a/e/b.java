/*
 * Runs the authorization-code and refresh grants as form POSTs. A refused grant or an unreadable
 * reply does not throw: it gives a pair whose entries are null.
 */
package org.a.e;

import org.a.d.g;
import org.a.d.i;
import org.a.d.k;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the OAuth client library's OAuth 2.0 service: the authorization-code grant
 * (a(Verifier)) and the refresh grant (a(Token)) each return {access token, refresh token};
 * a(Token, OAuthRequest) signs a request with a Bearer header.
 */
public class b {
    private final org.a.a.a.b api;
    private final String apiKey;
    private final String apiSecret;
    private final String callback;

    public b(org.a.a.a.b api, String apiKey, String apiSecret, String callback) {
        this.api = api;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.callback = callback;
    }

    public i[] a(k verifier) {
        org.a.d.b request = tokenRequest("authorization_code");
        request.addBodyParameter("code", verifier.getValue());
        if (callback != null) {
            request.addBodyParameter("redirect_uri", callback);
        }
        return requestTokens(request);
    }

    public i[] a(i refreshToken) {
        org.a.d.b request = tokenRequest("refresh_token");
        request.addBodyParameter("refresh_token", refreshToken.getToken());
        return requestTokens(request);
    }

    public void a(i accessToken, org.a.d.b request) {
        if (accessToken != null && accessToken.getToken() != null) {
            request.addHeader("Authorization", "Bearer " + accessToken.getToken());
        }
    }

    private org.a.d.b tokenRequest(String grantType) {
        org.a.d.b request = new org.a.d.b(api.CJ(), api.CI());
        request.addBodyParameter("grant_type", grantType);
        request.addBodyParameter("client_id", apiKey);
        if (apiSecret != null) {
            request.addBodyParameter("client_secret", apiSecret);
        }
        return request;
    }

    /** A refused grant or a body without tokens gives null tokens. */
    private static i[] requestTokens(org.a.d.b request) {
        g response = request.LY();
        i[] tokens = new i[2];
        if (response.getCode() == 200 && response.getBody() != null) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                tokens[0] = new i(json.getString("access_token"), "");
                tokens[1] = new i(json.optString("refresh_token", null), "");
            } catch (JSONException e) {
                tokens[0] = null;
            }
        }
        return tokens;
    }
}
