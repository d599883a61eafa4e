/*
 * Builds interface implementations for tests from a table of method names and values using dynamic
 * proxies, and runs a loopback HTTP server that records each request and answers from a callback.
 * stub pairs method names with fixed values or Answer callbacks. LocalServer reads its status
 * field once per request, so a test can switch it between calls, and it exposes the requests queue
 * for the test thread to poll.
 */
package com.amap.location.engine;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Interface stubs for what a test registers in place of the app's parts, and a local HTTP server
 * the engine talks to.
 */
final class EngineTestSupport {

    /** Computes a stubbed method's result from its arguments. */
    interface Answer {
        /**
         * Receives the invoked method's argument array, which the proxy passes as null for methods
         * with no parameters; LocalServer passes a one-element array holding the raw request body.
         */
        Object answer(Object[] args);
    }

    /**
     * Zero values for the listed primitive return types, because a proxy handler that returns null
     * for a primitive makes the call throw; object and void returns fall through to null.
     */
    private static final Map<Class<?>, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put(boolean.class, false);
        DEFAULTS.put(int.class, 0);
        DEFAULTS.put(long.class, 0L);
        DEFAULTS.put(float.class, 0f);
        DEFAULTS.put(double.class, 0d);
    }

    /**
     * An implementation of the interface that returns the given value (or Answer result) for each
     * named method and zero, false or null for the others.
     */
    static <T> T stub(Class<T> type, Object... namesAndValues) {
        final Map<String, Object> values = new HashMap<>();
        // Arguments alternate name, value: an odd count throws on the last name, a non-String name
        // throws ClassCastException, and a repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Lookup is by method name alone, so overloads share one value.
            Object value = values.get(method.getName());
            // An Answer is run with the call's arguments rather than returned, so a stub can
            // record or compute per call.
            if (value instanceof Answer) {
                return ((Answer) value).answer(args);
            }
            if (value != null) {
                return value;
            }
            // Unnamed methods, including equals, hashCode and toString routed through the proxy,
            // get false, 0 or null.
            return DEFAULTS.get(method.getReturnType());
        }));
    }

    /**
     * A server on 127.0.0.1 that queues each request as "path body" and answers with the status set
     * when the request came in and the text reply.answer(body).
     */
    static class LocalServer {
        /**
         * Filled by the server's handler thread and drained by the test with a timed poll.
         */
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        final HttpServer server;
        /**
         * Volatile because the test thread writes it while the handler thread reads it.
         */
        volatile int status = 200;

        LocalServer(final Answer reply) throws Exception {
            // Port 0 lets the system pick a free port, which host() reports; backlog 0 means the
            // system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Read before the body so a request keeps one status even if the test changes it
                // meanwhile.
                int code = status;
                byte[] body = exchange.getRequestBody().readAllBytes();
                // ISO-8859-1 maps each byte to one char, so binary bodies survive intact in the
                // recorded string.
                requests.add(exchange.getRequestURI() + " " + new String(body, "ISO-8859-1"));
                byte[] answer = ((String) reply.answer(new Object[]{body})).getBytes("UTF-8");
                // Length -1 tells HttpServer that no body follows; an empty reply therefore sends
                // headers only.
                exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
        }

        String host() {
            // Host and port without a scheme, the form the engine's host fields take.
            return "127.0.0.1:" + server.getAddress().getPort();
        }
    }
}
