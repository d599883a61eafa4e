/*
 * Receives the CellRequest around the new thread's looper, ready for building HandlerWrappers.
 */
package com.amap.location.support.handler;

import com.amap.location.support.request.CellRequest;

/**
 * Told, on the new thread, that a WorkThread's looper is ready.
 */
public interface ThreadStartListener {
    void onThreadStarted(CellRequest request);
}
