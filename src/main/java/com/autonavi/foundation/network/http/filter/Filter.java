/*
 * Hooks that take a request or a response task and return one in its place.
 */
package com.autonavi.foundation.network.http.filter;

import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.b.http.response.ResponseTask;

public interface Filter {

    public BaseRequest filter(BaseRequest request);

    public ResponseTask filter(ResponseTask task);
}
