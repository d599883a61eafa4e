/*
 * Receives transfer progress for a request as completed and total byte counts.
 */
package com.autonavi.b.http.response;

import com.autonavi.b.http.request.BaseRequest;

public interface ProgressListener {

    public void onProgress(BaseRequest request, long completedBytes, long totalBytes);
}
