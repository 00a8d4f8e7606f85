package org.a.d;

/** Stand-in for the OAuth client library's Response: status code and body. */
public class g {
    private final int code;
    private final String body;

    public g(int code) {
        this(code, null);
    }

    public g(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
