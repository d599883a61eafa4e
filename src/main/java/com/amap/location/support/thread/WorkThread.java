/*
 * Starts a named HandlerThread at the given priority. Once that thread's looper exists, it gives
 * the listener a new CellRequest around the looper, from that thread.
 */
package com.amap.location.support.thread;

import android.os.HandlerThread;

import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.request.CellRequest;

/**
 * A HandlerThread that hands its looper, as a CellRequest, to a ThreadStartListener once the
 * looper is prepared.
 */
public class WorkThread extends HandlerThread {
    private final ThreadStartListener listener;

    public WorkThread(String name, int priority, ThreadStartListener listener) {
        super(name, priority);
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        // A null listener is allowed; the thread then runs without telling anyone about its
        // looper.
        if (listener != null) {
            listener.onThreadStarted(new CellRequest(getLooper()));
        }
    }
}
