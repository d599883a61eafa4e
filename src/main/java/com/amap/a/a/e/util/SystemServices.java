/*
 * Caches Android system service handles in static fields, each fetched on first use and reused
 * afterwards. Every getter follows the same steps: read the volatile field, and if it is null
 * fetch the handle from the application context of AmapLocationProvider's context, store it and
 * return it. No lock guards the check, so threads racing on the first call may each fetch and
 * store a handle, and the last write stays. If the lookup returns null, the field stays null and
 * the next call tries again.
 */
package com.amap.a.a.e.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.amap.provider.AmapLocationProvider;

public class SystemServices {

    private static volatile LocationManager locationManager;
    private static volatile TelephonyManager telephonyManager;
    private static volatile ConnectivityManager connectivityManager;
    private static volatile WifiManager wifiManager;
    private static volatile PowerManager powerManager;
    private static volatile SensorManager sensorManager;
    private static volatile PackageManager packageManager;

    public static LocationManager getLocationManager() {
        if (locationManager == null) {
            // Taken from getApplicationContext(), not the context itself, so the static field
            // never keeps whatever context getContext() returns; each getter below does the same.
            locationManager =
                    (LocationManager) AmapLocationProvider.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    public static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager =
                    (TelephonyManager) AmapLocationProvider.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager =
                    (ConnectivityManager) AmapLocationProvider.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static WifiManager getWifiManager() {
        if (wifiManager == null) {
            wifiManager =
                    (WifiManager) AmapLocationProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    public static PowerManager getPowerManager() {
        if (powerManager == null) {
            powerManager =
                    (PowerManager) AmapLocationProvider.getContext().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    public static SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager =
                    (SensorManager) AmapLocationProvider.getContext().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    /**
     * PackageManager comes from getPackageManager rather than getSystemService, but it is cached
     * the same way.
     */
    public static PackageManager getPackageManager2() {
        if (packageManager == null) {
            packageManager =
                    AmapLocationProvider.getContext().getApplicationContext().getPackageManager();
        }
        return packageManager;
    }
}
