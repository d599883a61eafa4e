/*
 * One-method callback; the timestamp comes with each message.
 */
package com.amap.location.support.manager.gnss;

/**
 * Receives timestamped GNSS log messages after being offered to a Dispatcher.
 */
public interface NmeaListener {
    void log(long timestamp, String message);
}
