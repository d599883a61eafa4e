/*
 * Called on the looper's thread only when one was given to HandlerWrapper; the arguments are the
 * Message's fields.
 */
package com.amap.location.support.handler;

/**
 * Receives the messages of a HandlerWrapper on its looper's thread.
 */
public interface MessageCallback {
    void handleMessage(int what, int arg1, int arg2, Object obj);
}
