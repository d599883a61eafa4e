/*
 * Implementers must supply the sixteen abstract values. The default methods either return fixed
 * values or derive from those sixteen, so overriding a base method such as isUploadEnabled also
 * changes the defaults built on it.
 */
package com.amap.android.location.engine;

/**
 * What the app tells the location engine about itself. NlpConfig supplies the required values;
 * the defaults cover what it leaves to the engine.
 */
public interface ConfigProvider {
    boolean isDefaultEnabled();

    boolean isNetworkEnabled();

    boolean isBackgroundOnly();

    boolean isGpsDisabled();

    boolean isCacheDisabled();

    String getServiceName();

    String getAppKey();

    int getTimeoutMillis();

    boolean isOfflineAllowed();

    int getMaxConcurrency();

    boolean isBackgroundDisabled();

    int getPriority();

    String getDefaultToken();

    String getSecretKey();

    boolean isCellScanEnabled();

    boolean isUploadEnabled();

    /**
     * Base URL of the geocode servers; empty keeps their built-in hosts.
     */
    default String getBaseUrl() {
        return "";
    }

    default String getUserAgent() {
        return "AMAP_Location_SDK_Android";
    }

    /**
     * Interval of periodic location requests, in ms.
     */
    default long getIntervalMillis() {
        // 2000 ms, that is one request every two seconds unless overridden.
        return 2000L;
    }

    /**
     * Whether requests to the servers are encrypted over https.
     */
    default boolean isEnabled() {
        // Follows isUploadEnabled, so the two agree unless this method is overridden.
        return isUploadEnabled();
    }

    default String getChannel() {
        return "nlp";
    }

    default int getRetryMode() {
        return 0;
    }

    default boolean isGeocodeEnabled() {
        return true;
    }

    default int getMaxRetries() {
        return 1;
    }

    default boolean isReportAllowed() {
        // Inverse of isBackgroundDisabled: a provider that returns true there gets false here.
        return !isBackgroundDisabled();
    }

    default boolean isCacheEnabled() {
        // Inverse of isCacheDisabled, by the same pattern.
        return !isCacheDisabled();
    }
}
