/*
 * Destination for LogFacade calls: level, raw and binary bytes, text messages, and flushing.
 */
package com.amap.location.support.logging;

public interface LogSink {
    void logLevel(int level);
    void logBytes(int level, byte[] data);
    void logBinary(int level, byte[] data);
    void logMessage(int level, String message);
    void flush();
}
