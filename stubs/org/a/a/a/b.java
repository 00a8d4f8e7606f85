package org.a.a.a;

/**
 * Stand-in for the OAuth client library's OAuth 2.0 provider description:
 * CI = access token endpoint, CJ = its HTTP verb.
 */
public abstract class b {

    public abstract String CI();

    public org.a.d.j CJ() {
        return org.a.d.j.POST;
    }
}
