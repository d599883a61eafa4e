/*
 * Holds process-wide helpers for signal work: a shared CellRequest set by setCallback and read by
 * getCallback, and looper selection from a request with a main-looper fallback. It also builds one
 * background executor lazily. That executor is created once by double-checked locking on lock, and
 * the volatile field publishes the finished object to other threads.
 */
package com.amap.a.a.e.util;

import android.os.Looper;

import com.amap.location.support.request.CellRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SignalThreads {

    private static volatile CellRequest callback;
    private static volatile Executor executor;
    private static Object lock = new Object();

    public static CellRequest getCallback() {
        return callback;
    }

    public static void setCallback(CellRequest request) {
        callback = request;
    }

    public static Looper getLooper(CellRequest request) {
        // Returns null when the request is null or its looper is not an Android Looper;
        // orMainLooper then falls back to the main thread.
        if (request != null && request.getLooper() instanceof Looper) {
            return request.getLooper();
        }
        return null;
    }

    public static Looper orMainLooper(Looper looper) {
        return looper == null ? Looper.getMainLooper() : looper;
    }

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    // One worker thread named SignalAync and a queue of at most 2048 tasks. When
                    // the queue is full, the oldest queued task is dropped to admit the new one,
                    // so execute does not block on capacity.
                    executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(2048),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "SignalAync");
                                }
                            },
                            new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return executor;
    }
}
