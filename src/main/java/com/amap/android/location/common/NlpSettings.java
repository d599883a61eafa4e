/*
 * Public static fields with no locking, read and written directly by other classes. Each keeps the
 * default shown until start-up or the cloud config replaces it.
 */
package com.amap.android.location.common;

import android.content.pm.PackageInfo;

/**
 * Process-wide settings of the network location app, written at start and by cloud config.
 */
public class NlpSettings {
    public static boolean debugEnabled;
    public static boolean sensorEnabled;
    public static boolean passiveEnabled;
    /**
     * Starts as an empty string rather than null.
     */
    public static String version = "";
    public static int versionCode;
    public static String product = "nlp";
    public static PackageInfo packageInfo;
    /**
     * Interval, in ms, at which located results are reported upstream; cloud key "nlp.upt".
     */
    public static long uptInterval = 20000L;
    /**
     * 2 and 4 make LocationProviderChangeReceiver re-check the location mode; 0 leaves it idle.
     */
    public static int runMode;
}
