/*
 * A read-only policy apart from setEnabled, with every value supplied by the implementation.
 * NlpLocator reads isEnabled and getTimeoutMillis on every locate and isFallbackEnabled on every
 * delivery.
 */
package com.amap.location.network;

/**
 * The rules the network locator follows: timings, caching, fallbacks and which sources to use.
 */
public interface LocationStrategy {
    boolean isGpsEnabled();
    boolean isCacheEnabled();
    int getTimeoutMillis();
    int getMinIntervalMillis();
    int getMaxAgeMillis();
    int getMinDelayMillis();
    boolean isFallbackEnabled();
    boolean isEnabled();
    boolean isAutoStart();
    long getCacheDurationMillis();
    long getMaxWaitMillis();
    boolean isRequestAllowed();
    boolean isBackgroundAllowed();
    long getForceIntervalMillis();
    void setEnabled(boolean enabled);
    long getRetryDelayMillis();
    boolean isSensorEnabled();
    boolean isWifiScanEnabled();
    long getSampleDelayMillis();
    int getMaxSamples();
    int getWindowMillis();
    double getDecayFactor();
    boolean isCellEnabled();
    boolean isGpsScanEnabled();
}
