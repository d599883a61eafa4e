/*
 * Request preset to method code 0, with the options method converted to match.
 */
package com.autonavi.b.http.request;

import com.autonavi.foundation.network.http.util.HttpMethods;

public class GetRequest extends BaseRequest {
    public GetRequest() {
        this.method = 0;
        this.options.method = HttpMethods.fromCode(this.method);
    }
}
