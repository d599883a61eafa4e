/*
 * Runs BaseRequests over HttpURLConnection. send resolves the listener's task type on the caller's
 * thread and queues fetch on the pool; sendBlocking runs fetch directly. fetch loops over execute,
 * builds a fresh task of the resolved type for each answer and has it parse the response, retrying
 * only on IOException. execute opens the connection, writes any ByteRequest body, and wraps the
 * status and the still-open connection in an HttpResponse that the task reads from.
 */
package com.autonavi.net.core.http;

import com.autonavi.b.http.client.HttpFetcher;
import com.autonavi.b.http.client.HttpResponse;
import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.b.http.request.ByteRequest;
import com.autonavi.b.http.response.NetworkException;
import com.autonavi.b.http.response.ResponseTask;
import com.autonavi.b.http.response.ResultListener;
import com.autonavi.net.core.log.NetLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends BaseRequests over HttpURLConnection, either on the caller's thread (sendBlocking) or on a
 * pool of worker threads (send). A request is tried up to its retry count while the connection
 * fails; any HTTP status counts as an answer. A cancelled request is not tried again and gets no
 * callback.
 */
public class HttpClient implements HttpFetcher {

    /**
     * One worker by default, so queued sends run one at a time, in order.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(1);

    public void setPoolSize(int size) {
        ExecutorService old = pool;
        // Tasks already queued on the old pool still run after shutdown; new sends go to the new
        // pool.
        pool = Executors.newFixedThreadPool(size);
        old.shutdown();
    }

    public void cancel(BaseRequest request) {
        request.cancel();
    }

    /**
     * The task type is the type argument the listener gives ResultListener, for example
     * ByteResultTask for a ResultListener&lt;ByteResultTask&gt;.
     */
    public <T extends ResponseTask> void send(final BaseRequest request, final ResultListener<T> listener) {
        // Resolved before queuing, so a listener whose type argument can't be found throws
        // IllegalArgumentException here, on the caller's thread.
        final Class<T> taskType = taskTypeOf(listener.getClass());
        pool.execute(new Runnable() {
            @Override
            public void run() {
                T task;
                try {
                    task = fetch(request, taskType);
                } catch (Exception e) {
                    // Any exception fetch lets out reaches onFailure wrapped: the last
                    // IOException, or an error while building or parsing the task.
                    listener.onFailure(request, NetworkException.wrap(e));
                    return;
                }
                // Null means the request was cancelled, and then neither callback runs.
                if (task != null) {
                    listener.onSuccess(task);
                }
            }
        });
    }

    /**
     * Null when the request was cancelled or every try failed.
     */
    public <T extends ResponseTask> T sendBlocking(BaseRequest request, Class<T> taskType) {
        try {
            return fetch(request, taskType);
        } catch (Exception e) {
            // Failure and cancellation both give null, so callers can't tell them apart.
            return null;
        }
    }

    private <T extends ResponseTask> T fetch(BaseRequest request, Class<T> taskType) throws Exception {
        Exception failure = null;
        // Tries max(1, retry count) times, so a count of 0 or less still tries once, and
        // cancelling stops the loop before the next try. Example: with a count of 3, two
        // IOExceptions followed by an answer return the task from the third try.
        for (int i = 0; i < Math.max(1, request.getRetryCount()) && !request.isCancelled(); i++) {
            try {
                HttpResponse response = execute(request);
                // The task type needs a no-argument constructor; a reflection failure here is not
                // an IOException, so it is not retried.
                T task = taskType.getDeclaredConstructor().newInstance();
                task.setRequest(request);
                task.setResponse(response);
                task.parseResult();
                return task;
            } catch (IOException e) {
                NetLog.warn("HttpClient", request + " failed: " + e);
                failure = e;
            }
        }
        // Only the last IOException is thrown; if the request was cancelled meanwhile, null is
        // returned instead.
        if (failure != null && !request.isCancelled()) {
            throw failure;
        }
        return null;
    }

    @Override
    public HttpResponse execute(BaseRequest request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.options.url).openConnection();
        // One timeout value is used both for connecting and for reading.
        connection.setConnectTimeout(request.getTimeout());
        connection.setReadTimeout(request.getTimeout());
        connection.setRequestMethod(request.options.method.name());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // Headers with a null name or a null value are skipped rather than sent.
            if (header.getKey() != null && header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (request instanceof ByteRequest && ((ByteRequest) request).getBody() != null) {
            byte[] body = ((ByteRequest) request).getBody();
            connection.setDoOutput(true);
            // Fixed-length mode sends the body with a Content-Length of its exact size instead of
            // buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // An error status returns normally here, which is why any status counts as an answer and
        // is not retried.
        final int statusCode = connection.getResponseCode();
        // The connection is not disconnected; the returned response keeps it open for the task to
        // read.
        return new HttpResponse() {
            @Override
            public int getStatusCode() {
                return statusCode;
            }

            @Override
            public long getContentLength() {
                return connection.getContentLengthLong();
            }

            @Override
            public String getHeader(String name) {
                return connection.getHeaderField(name);
            }

            @Override
            public Map<String, List<String>> getHeaders() {
                return connection.getHeaderFields();
            }

            @Override
            public InputStream getContent() {
                try {
                    // A status of 400 or above reads the error stream, which HttpURLConnection may
                    // give as null when there is no body.
                    return statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> taskTypeOf(Class<?> listenerType) {
        // Walks the listener class and its superclasses, checking only the interfaces each one
        // names directly. The type argument must be a concrete class, so a listener declared with
        // a type variable is refused.
        for (Class<?> type = listenerType; type != null; type = type.getSuperclass()) {
            for (Type face : type.getGenericInterfaces()) {
                if (face instanceof ParameterizedType
                        && ResultListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) face).getRawType())
                        && ((ParameterizedType) face).getActualTypeArguments()[0] instanceof Class) {
                    return (Class<T>) ((ParameterizedType) face).getActualTypeArguments()[0];
                }
            }
        }
        throw new IllegalArgumentException(listenerType + " names no response task type");
    }
}
