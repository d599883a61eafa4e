/*
 * Adapts the library HttpClient to the NetworkClient interface used by the location code. A
 * RequestConfig becomes either a GetRequest carrying URL, headers, timeout and retry count, or,
 * when it has a body, a ByteRequest that also stores itself in request.owner so cancel can find
 * it. The request's enabled flag decides whether results are read as bytes into HttpResponse.data
 * or as an InputStream into HttpResponse.stream. Blocking calls return null when no request can be
 * built or the client returns nothing. Asynchronous calls do nothing when the request or callback
 * is null, and otherwise report through the callback with failure details in flags and error.
 */
package com.amap.android.location.nlp;

import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.NetworkClient;
import com.amap.location.support.net.RequestConfig;
import com.autonavi.net.core.http.HttpClient;
import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.b.http.request.ByteRequest;
import com.autonavi.b.http.request.GetRequest;
import com.autonavi.b.http.response.ByteResultTask;
import com.autonavi.b.http.response.NetworkException;
import com.autonavi.b.http.response.ResponseTask;
import com.autonavi.b.http.response.ResultListener;
import com.autonavi.b.http.response.StreamResultTask;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

public class NlpHttpAdapter implements NetworkClient {

  /**
   * Created once in the constructor with a pool size of 5, and shared by every call on this
   * adapter.
   */
  private HttpClient httpClient;

  public NlpHttpAdapter() {
    httpClient = new HttpClient();
    httpClient.setPoolSize(5);
  }

  @Override
  public HttpResponse execute(final RequestConfig request) {
    HttpResponse response = null;
    if (httpClient != null) {
      ByteRequest byteRequest = buildCachedRequest(request);
      if (byteRequest != null) {
        response = toHttpResponse(executeRequest(request, byteRequest));
      }
    }
    return response;
  }

  @Override
  public void executeAsync(final RequestConfig request, final ResponseCallback callback) {
    // Passes true, so the request is built by buildCachedRequest and must carry a body.
    sendRequest(request, callback, true);
  }

  @Override
  public HttpResponse executeSync(final RequestConfig request) {
    HttpResponse response = null;
    if (httpClient != null) {
      GetRequest getRequest = buildRequest(request);
      if (getRequest != null) {
        response = toHttpResponse(executeRequest(request, getRequest));
      }
    }
    return response;
  }

  @Override
  public void cancel(RequestConfig request) {
    if (httpClient == null || request == null) {
      return;
    }
    // owner is filled by buildCachedRequest. If the weak reference has been cleared, nothing is
    // cancelled.
    if (request.owner != null && request.owner.get() != null) {
      Object owner = request.owner.get();
      if (owner instanceof BaseRequest) {
        httpClient.cancel((BaseRequest) owner);
      }
    }
  }

  private void sendRequest(final RequestConfig request, final ResponseCallback callback,
      boolean cached) {
    if (request != null && callback != null) {
      // enabled chooses a byte result; otherwise the callback receives the open InputStream of a
      // stream result.
      if (request.enabled) {
        ResultListener<ByteResultTask> taskListener =
            new ResultListener<ByteResultTask>() {
              @Override
              public void onSuccess(ByteResultTask result) {
                // A null result is reported as a null response, so callbacks must handle null as
                // well as error responses.
                if (result == null) {
                  callback.onResult(null, request);
                  return;
                }
                HttpResponse response = new HttpResponse();
                response.statusCode = result.getStatusCode();
                response.responseHeaders = result.getHeaders();
                response.data = result.getResult();
                callback.onResult(response, request);
              }

              @Override
              public void onFailure(BaseRequest br, NetworkException e) {
                HttpResponse response = new HttpResponse();
                if (e != null) {
                  // On this byte path, flags keeps its default when no exception is given, while
                  // the stream path below sets it to 1 first.
                  response.flags = e.code;
                }
                response.error = e;
                callback.onResult(response, request);
              }
            };
        if (httpClient != null) {
          // The request is built again here instead of reused, and building a ByteRequest
          // overwrites request.owner.
          httpClient.send(cached ? buildCachedRequest(request)
              : buildRequest(request), taskListener);
        }
      } else {
        ResultListener<StreamResultTask> taskListener =
            new ResultListener<StreamResultTask>() {
              @Override
              public void onSuccess(StreamResultTask result) {
                if (result == null) {
                  callback.onResult(null, request);
                  return;
                }
                HttpResponse response = new HttpResponse();
                response.statusCode = result.getStatusCode();
                response.responseHeaders = result.getHeaders();
                response.stream = (InputStream) result.getResult();
                callback.onResult(response, request);
              }

              @Override
              public void onFailure(BaseRequest br, NetworkException e) {
                HttpResponse response = new HttpResponse();
                response.flags = 1;
                if (e != null) {
                  response.flags = e.code;
                }
                response.error = e;
                callback.onResult(response, request);
              }
            };
        if (httpClient != null) {
          httpClient.send(cached ? buildCachedRequest(request)
              : buildRequest(request), taskListener);
        }
      }
    }
  }

  private ResponseTask executeRequest(final RequestConfig request, BaseRequest baseRequest) {
    // enabled picks the result class, and toHttpResponse later checks the runtime type to fill
    // data or stream.
    return request.enabled ? httpClient.sendBlocking(baseRequest, ByteResultTask.class)
        : httpClient.sendBlocking(baseRequest, StreamResultTask.class);
  }

  @SuppressWarnings("unchecked")
  private HttpResponse toHttpResponse(ResponseTask result) {
    // A null result from sendBlocking becomes a null response.
    if (result != null) {
      HttpResponse response = new HttpResponse();
      response.statusCode = result.getStatusCode();
      response.responseHeaders = result.getHeaders();
      if (result instanceof ByteResultTask) {
        response.data = ((ByteResultTask) result).getResult();
      } else if (result instanceof StreamResultTask) {
        response.stream = (InputStream) ((StreamResultTask) result).getResult();
      }
      return response;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private GetRequest buildRequest(final RequestConfig request) {
    GetRequest baseRequest = null;
    // A null request or URL returns null, and null header entries are skipped.
    if (request != null && request.url != null) {
      baseRequest = new GetRequest();

      if (request.headers != null) {
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
          if (header != null) {
            baseRequest.putHeader(
                header.getKey(),
                header.getValue());
          }
        }
      }
      baseRequest.setUrl(request.url);
      baseRequest.setTimeout(request.timeoutMillis);
      baseRequest.setRetryCount(request.retryCount);
    }
    return baseRequest;
  }

  @SuppressWarnings("unchecked")
  private ByteRequest buildCachedRequest(final RequestConfig request) {
    ByteRequest baseRequest = null;
    // A body is required. For example, a URL with a null body returns null here, so execute
    // returns null without sending anything.
    if (request != null && request.url != null && request.body != null) {
      baseRequest = new ByteRequest();
      if (request.headers != null) {
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
          if (header != null) {
            baseRequest.putHeader(header.getKey(),
                header.getValue());
          }
        }
      }
      baseRequest.setBody(request.body);
      baseRequest.setUrl(request.url);
      baseRequest.setTimeout(request.timeoutMillis);
      baseRequest.setRetryCount(request.retryCount);
      // A weak reference, so a stored owner does not keep the built request alive.
      request.owner = new WeakReference<>(baseRequest);
    }
    return baseRequest;
  }
}
