package org.a.a;

import org.a.a.a.b;

/**
 * Stand-in for the app's OAuth client library (not served in this shape): the service builder.
 * a = provider, eb = api key, ec = api secret, ea = callback, LR = build.
 */
public class a_2 {
    private b api;
    private String apiKey;
    private String apiSecret;
    private String callback;

    public a_2 a(b api) {
        this.api = api;
        return this;
    }

    public a_2 eb(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public a_2 ec(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public a_2 ea(String callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Nothing is checked before building, unlike the library.
     */
    public org.a.e.b LR() {
        return new org.a.e.b(api, apiKey, apiSecret, callback);
    }
}
