/*
 * Static front that forwards each logging call to one shared LogSink; calls made before setSink
 * installs a sink are dropped.
 */
package com.amap.location.support.logging;

public class LogFacade {
    private static volatile LogSink sink;

    public static void setSink(LogSink logSink) {
        // Null is ignored, so once set the sink can be replaced but never cleared, which keeps the
        // null checks below valid.
        if (logSink != null) {
            sink = logSink;
        }
    }

    public static void logLevel(int level) {
        if (sink != null) {
            sink.logLevel(level);
        }
    }

    public static void logBytes(int level, byte[] data) {
        if (sink != null) {
            sink.logBytes(level, data);
        }
    }

    public static void logBinary(int level, byte[] data) {
        if (sink != null) {
            sink.logBinary(level, data);
        }
    }

    public static void logMessage(int level, String message) {
        if (sink != null) {
            sink.logMessage(level, message);
        }
    }

    public static void flush() {
        if (sink != null) {
            sink.flush();
        }
    }
}
