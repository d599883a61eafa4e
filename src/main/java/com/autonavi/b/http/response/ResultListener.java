/*
 * Two outcomes for a finished request: failure with its wrapped exception, or success with the
 * task.
 */
package com.autonavi.b.http.response;

import com.autonavi.b.http.request.BaseRequest;

public interface ResultListener<T extends ResponseTask> {

    /**
     * 当发生错误时回调
     */
    public void onFailure(BaseRequest request, NetworkException cause);

    /**
     * 成功后回调
     */
    public void onSuccess(T task);
}
