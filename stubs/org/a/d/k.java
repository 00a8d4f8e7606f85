package org.a.d;

/** Stand-in for the OAuth client library's Verifier (the authorization code). */
public class k {
    private final String value;

    public k(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
