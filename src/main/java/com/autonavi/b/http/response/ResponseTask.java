/*
 * Holds one request and its response and turns the response body into a typed result. Set the
 * response before calling any header or stream accessor, because they call straight through to it.
 * readBytes drains the body once and caches it, and readString decodes that cache. parseResult
 * stores whatever the subclass's computeResult returns, so getResult can hand it out later.
 */
package com.autonavi.b.http.response;

import com.autonavi.foundation.network.common.io.CloseUtils;
import com.autonavi.b.http.client.HttpResponse;
import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.foundation.network.http.util.CharsetUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public abstract class ResponseTask<T> {

    private BaseRequest request;
    private HttpResponse response;
    /**
     * Body cache; null means not yet read, no stream, or a failed read.
     */
    protected byte[] bytes;
    protected T result;

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }

    public int getStatusCode() {
        return this.response.getStatusCode();
    }

    public String getHeader(String name) {
        return this.response.getHeader(name);
    }

    public Map<String, List<String>> getHeaders() {
        return this.response.getHeaders();
    }

    public InputStream getStream() {
        return this.response.getContent();
    }

    public byte[] readBytes() {
        // After a successful read, later calls return the cached array, because the stream has
        // already been consumed and closed.
        if (bytes == null) {
            InputStream in = getStream();
            // A null stream leaves the cache null, so callers get null.
            if (in != null) {
                in = new BufferedInputStream(in);
                byte[] buffer = new byte[512];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bytes = bos.toByteArray();
                } catch (IOException e) {
                    // A read error yields null instead of a partial body.
                    bytes = null;
                } finally {
                    // Closes the stream whether or not reading succeeded.
                    CloseUtils.close(in);
                }
            }
        }
        return bytes;
    }

    public String readString() {
        byte[] data = readBytes();
        String value = null;
        if (data != null) {
            try {
                // The charset is chosen from the response headers.
                value = new String(data, CharsetUtils.getCharset(getHeaders()));
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name falls back to the platform default charset.
                value = new String(data);
            }
        }
        return value;
    }

    public void parseResult() {
        result = computeResult();
    }

    public T getResult() {
        return result;
    }

    protected abstract T computeResult();
}
