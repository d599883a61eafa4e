/*
 * Runs one callback after a delay on a handler that the thread manager creates for a CellRequest,
 * and lets the run be rescheduled or withdrawn. DelayedRunner only forwards to its single
 * HandlerTask, which owns both the handler and the callback.
 */
package com.amap.location.filter;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;

/**
 * 计时器/有取消行为
 */
public class DelayedRunner {
    private BaseTask task;

    public DelayedRunner(CellRequest key, Runnable callback) {
        task = new HandlerTask(key, callback);
    }

    public void schedule(long delay) {
        task.schedule(delay);
    }

    public void cancel() {
        task.cancel();
    }

    public void stop() {
        task.stop();
    }

    private static abstract class BaseTask {
        protected Runnable callback;

        protected BaseTask(Runnable callback) {
            this.callback = callback;
        }

        abstract void schedule(long delay);

        abstract void cancel();

        abstract void stop();
    }

    private static class HandlerTask extends BaseTask {
        private HandlerWrapper handler;

        protected HandlerTask(CellRequest key, Runnable callback) {
            super(callback);
            // The handler is obtained once per runner and keyed by the request, so every later
            // schedule uses the same handler.
            handler = SupportRegistry.getThreadManager().newHandler(key, null);
        }

        @Override
        void schedule(long delay) {
            // Removing first keeps at most one run pending. schedule(1000) followed at once by
            // schedule(500) runs the callback a single time, after the second delay.
            handler.removeCallbacks(callback);
            handler.postDelayed(callback, delay);
        }

        @Override
        void cancel() {
            handler.removeCallbacks(callback);
        }

        @Override
        void stop() {
            // Behaves like cancel: the handler reference is kept, so schedule may be called again.
            handler.removeCallbacks(callback);
        }
    }
}
