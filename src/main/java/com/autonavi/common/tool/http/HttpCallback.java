/*
 * Result sink for OpenUploadUtil.upload, called on the thread running upload.
 */
package com.autonavi.common.tool.http;

import java.net.HttpURLConnection;

/**
 * Outcome of one upload: the answered connection, or the failure.
 */
public interface HttpCallback {
    void onError(Throwable t);

    /**
     * A throw from here is passed on to onError.
     */
    void onFinish(HttpURLConnection connection) throws Throwable;
}
