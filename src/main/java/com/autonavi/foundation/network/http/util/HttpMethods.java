/*
 * Maps BaseRequest method codes to the names HttpClient passes to setRequestMethod.
 */
package com.autonavi.foundation.network.http.util;

/**
 * HTTP methods by BaseRequest's method code: 0 GET, 1 POST, anything else HEAD.
 */
public enum HttpMethods {
    GET, POST, HEAD;

    public static HttpMethods fromCode(int code) {
        // Example: code 2 or -1 fails both tests and gives HEAD.
        return code == 0 ? GET : code == 1 ? POST : HEAD;
    }
}
