/*
 * Raw task whose result is the response body stream itself, left unread and unbuffered.
 */
package com.autonavi.b.http.response;

import java.io.InputStream;

public class StreamResultTask extends ResponseTask {
    
    @Override
    protected InputStream computeResult() {
        return getStream2();
    }

    protected InputStream getStream2() {
        return getStream();
    }
}
