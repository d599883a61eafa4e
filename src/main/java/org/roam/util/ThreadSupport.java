/*
 * Runs the set Task on a fresh thread for each start call, passing it this object and the args.
 * The task posts work back through call, which queues it on the main looper. setRunnable must come
 * first, since start reads task on the new thread.
 */
package org.roam.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on its own worker thread; the task hands results back to the main thread with call.
 */
public class ThreadSupport {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Task task;

    public void setRunnable(Task task) {
        this.task = task;
    }

    public void start(final Object[] args) {
        final ThreadSupport support = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                support.task.execute(support, args);
            }
        }).start();
    }

    public void call(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public interface Task {
        void execute(ThreadSupport support, Object[] args);
    }
}
