/*
 * Read-only view of a response: status code, content length, headers by name or all at once, and
 * the body stream.
 */
package com.autonavi.b.http.client;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpResponse {

    public int getStatusCode();

    public long getContentLength();

    public String getHeader(String name);

    public Map<String, List<String>> getHeaders();

    public InputStream getContent();
}
