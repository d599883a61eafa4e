/*
 * NetworkClient that sends nothing: execute and executeSync return null, executeAsync never calls
 * its callback, and cancel does nothing, so callers must cope with a null response.
 */
package com.amap.location.support.net;

public class NoOpNetworkClient implements NetworkClient {
  @Override
  public HttpResponse execute(RequestConfig requestConfig) {
    return null;
  }

  @Override
  public void executeAsync(RequestConfig requestConfig, NetworkClient.ResponseCallback responseCallback) {
  }

  @Override
  public HttpResponse executeSync(RequestConfig requestConfig) {
    return null;
  }

  @Override
  public void cancel(RequestConfig requestConfig) {
  }
}
