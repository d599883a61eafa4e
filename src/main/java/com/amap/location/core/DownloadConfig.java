/*
 * A read-only view of the offline tuning values, each supplied by the implementation. Readers such
 * as EngineSession hand some of them out under their own names, so what a value means follows the
 * reader, not the method name.
 */
package com.amap.location.core;

/**
 * Offline strategy of the engine (cloud object "l"); ConfigManager's default delegates to the
 * current cloud strategy. What the offline engine reads each value as is noted per method.
 */
public interface DownloadConfig {
    // offline lookups and downloads are on
    boolean isEnabled();

    // clear mark: a newer value than the last one seen clears the offline database
    long getTimeoutMillis();

    // downloads on an unmetered Wi-Fi need no quota
    boolean isCacheEnabled();

    // retries of one download request
    int getMaxRetries();

    // least number of confident access points a user-requested fix wants
    int getBatchSize();

    // downloads per day
    int getMaxEntries();

    // downloads per day on mobile data
    int getMinSamples();

    // cells and access points asked for per download
    int getThreshold();

    // the clear mark is honoured
    boolean isFallbackEnabled();

    // factor of the daily frequency decay
    float getConfidence();

    // frequency added to a stale or contradicted entry
    int getMaxCells();

    // largest accuracy radius (m) of a network result that may still correct stored positions
    float getMaxDistance();

    /**
     * EngineSession hands this out as getMinSignal.
     */
    int getIntervalSeconds();

    // oldest access point (s) a lookup still uses
    int getMaxAge();

    // lookups are logged to the up-tunnel
    boolean isDebugEnabled();
}
