/*
 * Lazily fetches Android system managers from the application context held by ComponentProvider
 * and caches each one in its own static volatile field. Each getter uses double-checked locking,
 * so the first caller does the lookup and later callers read the cached field without taking the
 * lock. A null result is logged as a warning and returned. Because only a non-null value stops the
 * lookup, a missing manager is looked up again on the next call.
 */
package com.amap.location.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.amap.location.core2.ComponentProvider;
import com.amap.location.support.log.Logger;

public class SystemServices {

    private static volatile LocationManager locationManager;
    private static volatile TelephonyManager telephonyManager;
    private static volatile ConnectivityManager connectivityManager;
    private static volatile WifiManager wifiManager;
    private static volatile PowerManager powerManager;
    private static volatile SensorManager sensorManager;
    private static volatile PackageManager packageManager;

    /**
     * getApplicationContext is called first, so every manager comes from the app-wide context
     * rather than from whatever context ComponentProvider returns.
     */
    public static LocationManager getLocationManager() {
        if (locationManager == null) {
            // All seven getters lock on SystemServices.class, so first lookups of different
            // managers wait for one another.
            synchronized (SystemServices.class) {
                // The second check inside the lock is needed because another thread may have
                // filled the field while this one was waiting.
                if (locationManager == null) {
                    locationManager = (LocationManager) ComponentProvider.getContext()
                            .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                }
            }
        }
        // This check sits outside the lock, so the warning fires on every call that ends with no
        // manager, not only on the first lookup.
        if (locationManager == null) {
            Logger.warn("SystemServerHelper", "get null location manager");
        }
        // Callers must handle null themselves; logging is the only reaction here to a missing
        // service.
        return locationManager;
    }

    public static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            synchronized (SystemServices.class) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) ComponentProvider.getContext()
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                }
            }
        }
        if (telephonyManager == null) {
            Logger.warn("SystemServerHelper", "get null phone manager");
        }
        return telephonyManager;
    }

    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            synchronized (SystemServices.class) {
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager) ComponentProvider.getContext()
                            .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                }
            }
        }
        if (connectivityManager == null) {
            Logger.warn("SystemServerHelper", "get null connectivity manager");
        }
        return connectivityManager;
    }

    public static WifiManager getWifiManager() {
        if (wifiManager == null) {
            synchronized (SystemServices.class) {
                if (wifiManager == null) {
                    wifiManager = (WifiManager) ComponentProvider.getContext().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                }
            }
        }
        if (wifiManager == null) {
            Logger.warn("SystemServerHelper", "get null wifi manager");
        }
        return wifiManager;
    }

    public static PowerManager getPowerManager() {
        if (powerManager == null) {
            synchronized (SystemServices.class) {
                if (powerManager == null) {
                    powerManager = (PowerManager) ComponentProvider.getContext().getApplicationContext()
                            .getSystemService(Context.POWER_SERVICE);
                }
            }
        }
        if (powerManager == null) {
            Logger.warn("SystemServerHelper", "get null power manager");
        }
        return powerManager;
    }

    public static SensorManager getSensorManager() {
        if (sensorManager == null) {
            synchronized (SystemServices.class) {
                if (sensorManager == null) {
                    sensorManager = (SensorManager) ComponentProvider.getContext().getApplicationContext()
                            .getSystemService(Context.SENSOR_SERVICE);
                }
            }
        }
        if (sensorManager == null) {
            Logger.warn("SystemServerHelper", "get null sensor manager");
        }
        return sensorManager;
    }

    /**
     * PackageManager comes from getPackageManager rather than getSystemService but is cached and
     * warned about the same way.
     */
    public static PackageManager getPackageManager() {
        if (packageManager == null) {
            synchronized (SystemServices.class) {
                if (packageManager == null) {
                    packageManager = ComponentProvider.getContext().getApplicationContext().getPackageManager();
                }
            }
        }
        if (packageManager == null) {
            Logger.warn("SystemServerHelper", "get null package manager");
        }
        return packageManager;
    }

}
