/*
 * Tests HttpClient against a local JDK HttpServer whose /echo handler replies with the request
 * method, a space and the request body, so one reply string shows both the verb the client used
 * and the body it sent. One test uses the blocking send, where a class argument selects
 * ByteResultTask; the other uses the asynchronous send, whose listener type is StringResultTask.
 */
package com.autonavi.net.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.b.http.request.ByteRequest;
import com.autonavi.b.http.response.ByteResultTask;
import com.autonavi.b.http.response.NetworkException;
import com.autonavi.b.http.response.ResultListener;
import com.autonavi.b.http.response.StringResultTask;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which post() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] reply = (exchange.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The fixed reply length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * No method is set here; the echoed "POST" shows that a request carrying a body goes out as a
     * POST.
     */
    private ByteRequest post(String body) {
        ByteRequest request = new ByteRequest();
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
        request.setBody(body.getBytes(StandardCharsets.UTF_8));
        return request;
    }

    @Test
    public void sendBlockingPostsTheBodyAndReturnsTheReply() {
        ByteResultTask task = new HttpClient().sendBlocking(post("ping"), ByteResultTask.class);

        assertEquals(200, task.getStatusCode());
        assertEquals("POST ping", new String(task.getResult(), StandardCharsets.UTF_8));
    }

    @Test
    public void sendHandsTheListenerItsTaskType() throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The listener's type argument selects StringResultTask, so getResult is compared as a
        // String.
        new HttpClient().send(post("pong"), new ResultListener<StringResultTask>() {
            @Override
            public void onSuccess(StringResultTask task) {
                reply.set(task.getResult());
                done.countDown();
            }

            @Override
            public void onFailure(BaseRequest request, NetworkException cause) {
                // On failure the exception is stored instead, so the assertEquals below shows the
                // cause rather than timing out.
                reply.set(cause);
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("POST pong", reply.get());
    }
}
