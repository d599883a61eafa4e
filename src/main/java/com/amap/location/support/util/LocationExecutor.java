/*
 * Provides one shared, process-wide Executor for background location work. The static initializer
 * builds a ThreadPoolExecutor from the static fields above it. Java runs static initializers in
 * textual order, so the thread factory already exists when the pool is created. Each thread the
 * factory makes gets a sequential name and its own handler, which logs any uncaught failure
 * together with the thread name.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxPoolSize = 2 * cpuCount + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter starts at 1 and is atomic, so threads created concurrently still get
            // unique names (LocationThread#1, #2 and so on).
            int threadId = this.threadCounter.getAndIncrement();
            String threadName = "LocationThread#" + threadId;
            Thread thread = new Thread(runnable, threadName);
            thread.setUncaughtExceptionHandler(new ThreadExceptionHandler());
            return thread;
        }
    };

    private static class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
        private ThreadExceptionHandler() {
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Logger.infoWithCause("locationThread", t.getName() + "" +
                    "" + "" + "" + "" + "" + "" + "" + "线程发生异常", e);
        }
    }


    public static final Executor executor;

    static {
        // Core size is 1, and the maximum is 2 * cores + 1 (for example 9 on 4 cores). Threads
        // above core are kept alive for 3 seconds. The deque has no capacity bound, so new tasks
        // are always queued instead of forcing extra threads to start.
        executor = new ThreadPoolExecutor(1, maxPoolSize, 3L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
    }
}
