package org.a.d;

/** Stand-in for the OAuth client library's HTTP verbs. */
public enum j {
    GET, POST
}
