/*
 * Public static tuning values the signal caches read. They are mutable, so any code may change
 * them at run time.
 */
package com.amap.location.engine;

/**
 * Limits of the signal caches: CellCache holds access points, WifiCache holds cells. A cache below
 * its interval (entry count) drops entries unseen for longer than its duration (ms of
 * elapsedRealtime); at or above it, a scan replaces the whole cache.
 */
public class CacheConstants {
    public static long cellCacheDuration = 30000L;
    public static long cellCacheInterval = 100L;
    public static long wifiCacheDuration = 30000L;
    public static long wifiCacheInterval = 20L;
}
