/*
 * Records the outcome of one request, either a response or a NetworkException, and then sets done
 * under this object's monitor and notifies one thread waiting on it.
 */
package com.amap.location.net.response;

import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.b.http.response.NetworkException;
import com.autonavi.b.http.response.ResultListener;

public class ResponseFuture implements ResultListener<GzipResponse>
{
  private GzipResponse response;
  private NetworkException error;

  private boolean done;
  private boolean responseReceived;

  @Override
  public void onSuccess(GzipResponse response)
  {
    responseReceived = true;
    this.response = response;

    // done is written and read only while holding the monitor, so a thread waiting on this object
    // sees it set after notify.
    synchronized (this) {
      this.done = true;
      notify();
    }
  }

  @Override
  public void onFailure(BaseRequest request, NetworkException error)
  {
    this.error = error;

    synchronized (this) {
      this.done = true;
      notify();
    }
  }

  /**
   * Once done is true, this tells success from failure.
   */
  public boolean hasResponse()
  {
    return responseReceived;
  }

  public boolean isDone()
  {
    synchronized (this) {
      return done;
    }
  }

  public GzipResponse getResponse()
  {
    return response;
  }

  public NetworkException getError() {
    return error;
  }
}
