/*
 * Task whose result is the whole response body as bytes, read through the cached readBytes.
 */
package com.autonavi.b.http.response;

public class ByteResultTask extends ResponseTask<byte[]> {
    @Override
    protected byte[] computeResult() {
        return loadBytes();
    }

    protected byte[] loadBytes() {
        return readBytes();
    }
}
