/*
 * Single hook that hands a progress listener to an implementation.
 */
package com.autonavi.b.http.client;

import com.autonavi.b.http.response.ProgressListener;

public interface ResponseCallback {
    public void dispatch(ProgressListener listener);
}
