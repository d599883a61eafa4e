/*
 * Reports a network type name and code derived from the cell Collector reached through
 * SupportRegistry, gating both on a cached Collector getMaxSize value where 0 and 2 short-circuit.
 */
package com.amap.location.support.util;

import com.amap.location.support.SupportRegistry;

public class NetworkUtils {
    private static int cachedNetworkType;
    private static long lastUpdateTime;
    private static final String[] NETWORK_NAMES = new String[]{"UNKWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};

    public static String getNetworkTypeName() {
        int cached = getCachedNetworkType();
        if (cached == 0) {
            return NETWORK_NAMES[0];
        }
        if (cached == 2) {
            return "";
        }
        // Otherwise getSize indexes NETWORK_NAMES, so 13 gives "LTE"; out-of-range values fall
        // back to "UNKWN".
        int size = SupportRegistry.getComponentProvider().getCollector().getSize();
        if (size < 0 || size >= NETWORK_NAMES.length) {
            return NETWORK_NAMES[0];
        }
        return NETWORK_NAMES[size];
    }

    public static int getNetworkTypeCode() {
        int cached = getCachedNetworkType();
        if (cached == 0) {
            return 0;
        }
        if (cached == 2) {
            return 4;
        }
        // Otherwise getPriority maps 11 or 12 to 1, 13 to 2, 14 to 3, 15 to 5 and anything else to
        // 0.
        int priority = SupportRegistry.getComponentProvider().getCollector().getPriority();
        if (priority == 11 || priority == 12) {
            return 1;
        }
        if (priority == 13) {
            return 2;
        }
        if (priority == 14) {
            return 3;
        }
        return priority == 15 ? 5 : 0;
    }

    // Refreshes the cached value at most every 2 seconds.
    public static int getCachedNetworkType() {
        // lastUpdateTime starts at 0, so the first call with a clock above 2000 refreshes; the
        // clock is read again after the Collector to stamp the refresh.
        if (SupportRegistry.getClock().currentTimeMillis() - lastUpdateTime > 2000) {
            cachedNetworkType = SupportRegistry.getComponentProvider().getCollector().getMaxSize();
            lastUpdateTime = SupportRegistry.getClock().currentTimeMillis();
        }
        return cachedNetworkType;
    }
}
