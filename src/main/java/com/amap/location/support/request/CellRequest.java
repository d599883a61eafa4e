/*
 * Wraps one Looper so that its thread can be found and its loop ended with quitSafely.
 */
package com.amap.location.support.request;

import android.os.Looper;

/**
 * Handle on a worker looper: listeners and handlers created with it run their callbacks on that
 * looper's thread.
 */
public class CellRequest {
    private final Looper looper;

    public CellRequest(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return looper;
    }

    public Thread getThread() {
        return looper.getThread();
    }

    /**
     * Ends the looper once the messages already due have run.
     */
    public void quit() {
        // quitSafely discards messages timed for later and refuses new ones after the call; a
        // second call does nothing.
        looper.quitSafely();
    }
}
