/*
 * Plain mutable holder of the settings a locator starts with: the app fills the public fields and
 * hands the object over, and OfflineLocator reads only locationConfig from it.
 */
package com.amap.location.network;

import com.amap.location.core.LocationConfig;

/**
 * What the app gives its locator at start.
 */
public class NlpRequest {
    /**
     * Base URL of the geocode servers (the location server is ApsConfig.APS_URL).
     */
    public String baseUrl;
    public String userAgent;
    /**
     * The requesting host the location requests name, "nlp_" plus the device id.
     */
    public String tag;
    public String collectorInfo;
    public String deviceInfo;
    /**
     * Shortest time between two location requests, in ms.
     */
    public long interval;
    /**
     * Whether the location requests go over https; cloud key "nlhttps".
     */
    public boolean uploadEnabled;
    /**
     * Final and created with the request, so options is never null; callers set reportInterval on
     * it rather than replacing it.
     */
    public final Options options = new Options();
    public LocationStrategy strategy;
    /**
     * Configuration of the offline engine.
     */
    public LocationConfig locationConfig;

    public static class Options {
        /**
         * Shortest time between two located results reported to the up-tunnel, in ms.
         */
        public long reportInterval;
    }
}
