/*
 * Two helpers for location results: a null-or-empty string check, and a one-line text description
 * of a result. The description first reads the fields every LocationResult has. It then adds
 * fields that only LocationCallback and GeoLocation instances carry, and uses fixed fallback
 * values when the object is not of that type.
 */
package com.amap.location.support.util;

import com.amap.location.support.model.location.GeoLocation;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.model.location.LocationResult;

public class LocationUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The output is bracketed and comma-separated in a fixed order: provider, latitude, longitude,
     * accuracy, speed, altitude, time, locationType, overChineseLand, cont, tm, para, oriprd. A
     * null result gives the text null.
     */
    public static String describeLocation(LocationResult locationResult) {
        if (locationResult == null) {
            return "null";
        }

        String cont = "unknow";
        String para = "unknow";

        // These are the fallbacks for results that are not a LocationCallback: type 0 and false,
        // while cont and para keep the placeholder set above.
        int locationType = 0;
        boolean overChineseLand = false;
        if (locationResult instanceof LocationCallback) {
            LocationCallback callback = (LocationCallback) locationResult;
            locationType = callback.getLocationType();
            cont = callback.getCont();
            overChineseLand = callback.isOverChineseLand();
        }

        // -1 marks a result that is not a GeoLocation.
        int tm = -1;
        if (locationResult instanceof GeoLocation) {
            GeoLocation geoLocation = (GeoLocation) locationResult;
            tm = geoLocation.getTm();
        }

        if (locationResult instanceof LocationCallback) {
            para = ((LocationCallback) locationResult).getPara();
        }

        // Falls back to a fixed label when the result has no oriprd extra.
        String oriprd = locationResult.getExtra("oriprd", "amap");

        return "Location[" + locationResult.getProvider() + ","
                + locationResult.getLatitude() + ","
                + locationResult.getLongitude() + ","
                + locationResult.getAccuracy() + ","
                + locationResult.getSpeed() + ","
                + locationResult.getAltitude() + ","
                + locationResult.getTime() + ","
                + locationType  + ","
                + overChineseLand  + ","
                + cont  + ","
                + tm  + ","
                + para  + ","
                + oriprd + "]";
    }
}
