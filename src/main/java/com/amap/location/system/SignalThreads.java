/*
 * Holds process-wide threading state for signal code: a shared CellRequest that SignalSource
 * passes when registering with WifiService, helpers that take a Looper from a request or fall back
 * to the main looper, and one lazily built single-thread executor.
 */
package com.amap.location.system;

import android.os.Looper;

import com.amap.location.support.request.CellRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SignalThreads {

    private static volatile Executor executor;
    private static volatile CellRequest listener;

    private static Object lock = new Object();

    public static CellRequest getListener() {
        return listener;
    }

    public static void setListener(CellRequest listener) {
        SignalThreads.listener = listener;
    }

    /**
     * Returns the request's target only when it is a Looper and null otherwise; resolveLooper then
     * turns null into the main looper.
     */
    public static Looper getLooper(CellRequest request) {
        if (request != null && request.getTarget() instanceof Looper) {
            return (Looper) request.getTarget();
        }
        return null;
    }

    public static Looper resolveLooper(Looper looper) {
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return looper;
    }

    public static Executor getExecutor() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check inside the lock keeps two threads from each building a pool.
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    // The pool has one worker thread and a queue of at most 2048 tasks. Once the
                    // queue is full, DiscardOldestPolicy drops the oldest queued task to admit the
                    // new one, so submitting never blocks or fails for lack of room.
                    executor = new ThreadPoolExecutor(1, 1,
                            0L, TimeUnit.MILLISECONDS,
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
