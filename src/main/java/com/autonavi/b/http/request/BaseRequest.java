/*
 * Common state for an outgoing request: URL, method code, headers, params, retries, timeout,
 * buffer size, body type and a cancel flag. Subclasses override the defaults in their
 * constructors. Cancellation only sets a flag, which callers must poll.
 */
package com.autonavi.b.http.request;

import android.text.TextUtils;

import com.autonavi.foundation.network.http.option.RequestOptions;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {

    protected String url;
    /**
     * Method code: 0 is GET and 1 is POST; toString prints HEAD for any other value.
     */
    protected int method = 0;
    protected Map<String, String> headers = new HashMap();
    protected Map<String, String> params = new HashMap();
    protected int retryCount = 3;
    protected int timeout = 15000;
    /**
     * Volatile, so a cancel made on one thread is seen by another thread polling isCancelled.
     */
    protected volatile boolean cancelled;
    protected int bufferSize = 250;
    /**
     * Body type code; the file and multipart subclasses set it to 1.
     */
    protected int bodyType = 0;
    public RequestOptions options = new RequestOptions();

    public void setUrl(String url) {
        this.url = url;
        // Mirrors the URL into options; assigning url directly would leave options stale.
        options.url = url;
    }

    public void putHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public boolean hasUrl() {
        // False for both a null URL and an empty one.
        return !TextUtils.isEmpty(this.url);
    }

    @Override
    public String toString() {
        return "[" + "method:" + (getMethod() == 0 ? "GET" : getMethod() == 1 ? "POST" : "HEAD") + " url:"
                + (!TextUtils.isEmpty(getUrl()) ? getUrl() : "") + " header:" + (getHeaders() != null ? getHeaders().toString() : "") + "]";
    }
}
