/*
 * Mutable static settings read across the library: app identity fields, debug and test-mode
 * switches, a cache size limit, a retry interval, and the APS and locate endpoint URLs with test
 * and overseas variants. None of them are final, so any code can change them at runtime.
 */
package com.amap.location.result.config;

public class ApsConfig {
    public static String APP_VER;
    public static String CU_USER;
    public static String PROVIDER;
    public static String IS_TEST;

    public static boolean ISDEBUG = false;
    public static String MEMORY_KEY;
    /**
     * 30 MiB, that is 31,457,280 bytes.
     */
    public static long CACHE_MAX_SIZE = 30 * 1024L * 1024L;
    public static int RETRY_INTERVAL_TIME = 1000;//retry time
    /**
     * APS_URL and LOCATE_URL have no scheme, unlike the test and overseas URLs, and every APS URL
     * ends with an empty ver= parameter.
     */
    public static String APS_URL = "position.location-service.example/APS/r?&q=0&ver=";
    public static String OVERSEA_APS_URL = "http://position-intl.location-service.example/APS/r?&q=0&ver=";
    public static String TEST_APS_URL = "http://position-test.location-service.example/APS/r?&q=0&ver=";
    public static String LOCATE_URL = "gateway.location-service.example/ws/transfer/auth/aps/locate";
    public static String TEST_LOCATE_URL = "http://gateway-test.location-service.example/ws/transfer/auth/aps/locate";

    public static String APP_NAME;
    /**
     * Request fields; ConfigStore sets channel from the app's config.
     */
    public static String channel;
    public static String primaryHost;
    public static String secondaryHost;
    //user-Agent
    public static String USERAGENT;
    public static boolean IS_TEST_MODE = false;
}
