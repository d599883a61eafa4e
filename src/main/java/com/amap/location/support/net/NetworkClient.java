/*
 * Contract for sending a RequestConfig. execute and executeSync return an HttpResponse,
 * executeAsync reports through ResponseCallback together with the config it was given, and cancel
 * takes that same config.
 */
package com.amap.location.support.net;

public interface NetworkClient {
  public abstract HttpResponse execute(RequestConfig requestConfig);

  public abstract void executeAsync(RequestConfig requestConfig, NetworkClient.ResponseCallback responseCallback);

  public abstract HttpResponse executeSync(RequestConfig requestConfig);

  public abstract void cancel(RequestConfig requestConfig);

  public interface ResponseCallback {
    void onResult(HttpResponse httpResponse, RequestConfig requestConfig);
  }
}
