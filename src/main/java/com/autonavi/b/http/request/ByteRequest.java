/*
 * POST request whose body is a caller-supplied byte array, stored by reference.
 */
package com.autonavi.b.http.request;

import com.autonavi.foundation.network.http.util.HttpMethods;

public class ByteRequest extends BaseRequest {
    protected byte[] body;

    public ByteRequest() {
        method = 1;
        // Keeps options.method in step with the numeric code set just above.
        options.method = HttpMethods.fromCode(method);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }
}
