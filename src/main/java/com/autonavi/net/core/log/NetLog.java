/*
 * Forwards network-layer log lines to one listener set by the host; only warn has a forwarding
 * method.
 */
package com.autonavi.net.core.log;

/**
 * Log output of the network layer, handed to the listener the host sets; dropped while none is
 * set.
 */
public class NetLog {

    public interface Listener {
        void verbose(String component, String message);

        void info(String component, String message);

        void debug(String component, String message);

        void warn(String component, String message);

        void error(String component, String message);
    }

    /**
     * Volatile, so a listener set on one thread is seen by the threads that log.
     */
    private static volatile Listener listener;

    public static void setListener(Listener value) {
        listener = value;
    }

    public static void warn(String component, String message) {
        // Read once into a local, so a setListener(null) between the check and the call can't
        // cause a NullPointerException.
        Listener current = listener;
        if (current != null) {
            current.warn(component, message);
        }
    }
}
