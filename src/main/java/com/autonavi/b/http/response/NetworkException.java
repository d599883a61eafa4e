/*
 * Uniform failure type that carries a numeric code, the original exception, a retry flag and the
 * task involved. wrap passes existing instances through unchanged and otherwise builds one with
 * the source message and a code chosen by exception type.
 */
package com.autonavi.b.http.response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkException extends Exception {
    public int code = 1;
    public Exception cause;
    public boolean retryable;
    public ResponseTask task;

    public static NetworkException wrap(Exception src) {
        if (src instanceof NetworkException) {
            return ((NetworkException) src);
        }

        String errmsg;
        // Null input still produces an exception, with a fixed message and code 1.
        if (src == null) {
            errmsg = "unknown exception";
        } else {
            errmsg = src.getLocalizedMessage();
        }
        NetworkException exception = new NetworkException(errmsg);
        exception.cause = src;
        exception.code = errorCodeOf(src);
        return exception;
    }

    /**
     * Check order matters: the timeout and malformed-URL types are IOException subclasses, so they
     * must be tested first. For example, a SocketTimeoutException gives 11, a plain IOException
     * gives 13, and anything else gives 1.
     */
    private static int errorCodeOf(Exception src) {
        if (src instanceof SocketTimeoutException) {
            return 11;
        }
        if (src instanceof ConnectTimeoutException) {
            return 12;
        }
        if (src instanceof MalformedURLException) {
            return 14;
        }
        if (src instanceof IOException) {
            return 13;
        }

        return 1;
    }

    public NetworkException(String message) {
        super(message);
    }
}
