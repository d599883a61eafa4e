/*
 * The Handler is bound to the request's Looper when the wrapper is built. Every message and posted
 * task then runs on that looper's thread, whichever thread sends it. Message methods unpack what,
 * arg1, arg2 and obj into the callback. Posted Runnables skip handleMessage entirely. The send and
 * post methods return Handler's result, which is false when the looper is quitting.
 */
package com.amap.location.support.handler;

import android.os.Handler;
import android.os.Message;

import com.amap.location.support.request.CellRequest;

/**
 * An android.os.Handler on a CellRequest's looper. Messages go to the MessageCallback given at
 * creation; a wrapper made without one only runs posted tasks.
 */
public class HandlerWrapper {
    private final CellRequest request;
    private final Handler handler;

    public HandlerWrapper(CellRequest request, final MessageCallback callback) {
        this.request = request;
        // request.getLooper() must not be null, or building the Handler throws.
        this.handler = new Handler(request.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Without a callback, messages are taken off the queue and dropped.
                if (callback != null) {
                    callback.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    /**
     * Returns the CellRequest given at construction, not an android Looper.
     */
    public CellRequest getLooper() {
        return request;
    }

    /**
     * Typed as Object; callers that need the android.os.Handler must cast it.
     */
    public Object getHandler() {
        return handler;
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean sendMessage(int what, Object obj) {
        // obtainMessage takes a Message from the pool; arg1 and arg2 arrive at the callback as 0.
        return handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        return handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
    }

    public boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    public void removeCallbacksAndMessages(Object token) {
        // A null token removes every pending message and task on this handler.
        handler.removeCallbacksAndMessages(token);
    }
}
