/*
 * Keeps a process-wide set of the MotionCallback parties that want motion sensing. register
 * ignores null and duplicates, and unregister removes one party. The copy-on-write set lets
 * threads change it without locking.
 */
package com.amap.location.support.motion;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The parties that currently want motion sensing.
 */
public class MotionSensor {
    private static final Set<MotionCallback> callbacks = new CopyOnWriteArraySet<>();

    public static void register(MotionCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public static void unregister(MotionCallback callback) {
        callbacks.remove(callback);
    }
}
