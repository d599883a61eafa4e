/*
 * Static helpers that present a LocationSnapshot as a LocationResult and read optional values from
 * ConfigManager's Settings and LocationConfig. Each reader checks for a missing settings or config
 * object and then returns null, does nothing or falls back to a fixed value.
 */
package com.amap.location.filter;

import com.amap.location.engine.LocationSnapshot;
import com.amap.location.config.ConfigManager;
import com.amap.location.config.LocationConfig;
import com.amap.location.config.Settings;
import com.amap.location.result.LocationResult;

import org.json.JSONObject;

public class LocationUtils {

    public static LocationResult wrap(LocationSnapshot snapshot) {
        // The anonymous result keeps a reference to snapshot and reads its fields on each call, so
        // later changes to the snapshot show through.
        return new LocationResult() {
            @Override
            public String getProvider() {
                return snapshot.provider;
            }

            @Override
            public String getCountry() {
                return snapshot.country;
            }

            @Override
            public String getRegion() {
                return snapshot.region;
            }

            @Override
            public String getCity() {
                return snapshot.city;
            }

            @Override
            public String getStringValue() {
                // Comes from the global Settings rather than the snapshot, so every wrapped result
                // returns the same string.
                return LocationUtils.getStringValue();
            }

            @Override
            public String getAddress() {
                return snapshot.address;
            }

            @Override
            public String getPostcode() {
                return snapshot.postcode;
            }

            @Override
            public boolean isNavigating() {
                return snapshot.navigating;
            }

            @Override
            public boolean isMock() {
                return snapshot.mock;
            }

            @Override
            public boolean isRoaming() {
                return snapshot.roaming;
            }
        };
    }

    public static byte[] loadBytes(boolean isOneTime) {
        // One-time requests get null without consulting settings. This is the same value returned
        // when settings are absent.
        if (isOneTime) {
            return null;
        }
        Settings settings = ConfigManager.getSettings();
        return settings != null ? settings.getBytes() : null;
    }

    public static void appendJson(JSONObject json) {
        Settings settings = ConfigManager.getSettings();
        // Without settings the JSON object is left unchanged.
        if (settings != null) {
            settings.appendJson(json);
        }
    }

    public static String getStringValue() {
        Settings settings = ConfigManager.getSettings();
        return settings != null ? settings.getString() : null;
    }

    public static int getRetryCount() {
        LocationConfig config = ConfigManager.getConfig();
        // Falls back to 3 retries when no LocationConfig has been set.
        return config != null ? config.getRetryCount() : 3;
    }

}
