package org.a.d;

/** Stand-in for the OAuth client library's Token (token, secret). */
public class i {
    private final String token;
    private final String secret;

    public i(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
