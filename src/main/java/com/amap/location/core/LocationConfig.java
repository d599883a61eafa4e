/*
 * Carries the offline engine's settings: one static https switch shared by all instances, plus
 * per-instance fields for the switch, the coordinate handling and the device description.
 */
package com.amap.location.core;

/**
 * Settings of the offline engine, filled by the app (NlpRequestFactory.createOfflineConfig). The
 * device fields go with each offline download request.
 */
public class LocationConfig {
    /**
     * Cloud switch "offlinehttps": the offline download uses https.
     */
    public static boolean offlineHttps = true;

    public boolean offlineEnabled;

    /**
     * 4 has stored positions converted with converter before they are compared with results.
     */
    public int coordType;
    public Converter converter;

    public String brand;
    public String osVersion;
    public String model;
    public String deviceInfo;
    public String appVersion;
    public String sdkVersion;
    public String networkType;
    public String[] providers;

    /**
     * Converts a [lng, lat] pair into the coordinate system results are reported in.
     */
    public interface Converter {
        /**
         * Takes and returns a two-element array, longitude first.
         */
        double[] convert(double[] lngLat);
    }
}
