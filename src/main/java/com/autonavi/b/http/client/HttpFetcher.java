/*
 * Abstraction that runs a request and returns its response; any exception may propagate.
 */
package com.autonavi.b.http.client;

import com.autonavi.b.http.request.BaseRequest;

public interface HttpFetcher {

    public HttpResponse execute(BaseRequest request) throws Exception;
}
