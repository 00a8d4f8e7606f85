package org.a.b;

/** Stand-in for the OAuth client library's OAuthException. */
public class a_2 extends RuntimeException {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
