/*
 * Process-wide mutable settings that each GeocodeClient constructor overwrites, except enabled,
 * which both lookups check first; the last client built sets the values every client reads.
 */
package com.amap.location.geocode.core;

public class GeoSettings {

    // 是否启用地址解析
    public static boolean enabled = true;
    public static String channel = "";
    public static String appKey = "";
    public static String baseUrl = "";
    public static String userAgent;
    public static String referer = "";
    public static boolean useEncryption = false;
    public static boolean debugMode = false;
    public static int errorCode = 0;
    public static int timeoutMillis = 25 * 1000;
    public static int maxRetries = GeoConstants.MODE_DEFAULT;
}
