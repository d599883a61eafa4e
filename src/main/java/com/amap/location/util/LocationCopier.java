/*
 * Copies position fields between LocationResult objects and checks whether a fix is a usable GPS
 * position.
 */
package com.amap.location.util;

import com.amap.location.support.model.location.LocationResult;

public class LocationCopier {
    public static void copyWithHeader(LocationResult location, short headType, byte headFlags, LocationResult src, long elapsedRealtime) {
        location.setHeaderType(headType);
        location.setHeaderFlags(headFlags);
        copyLocation(location, src, elapsedRealtime);
    }

    public static void copyLocation(LocationResult location, LocationResult src, long elapsedRealtime) {
        location.setTime(src.getTime());
        // Converts milliseconds to nanoseconds, e.g. 1500 ms becomes 1,500,000,000 ns; the
        // provider is not copied.
        location.setElapsedRealtimeNanos(elapsedRealtime * 1000000L);
        location.setLongitude(src.getLongitude());
        location.setLatitude(src.getLatitude());
        location.setAccuracy(src.getAccuracy());
        location.setBearing(src.getBearing());
        location.setAltitude(src.getAltitude());
        location.setSpeed(src.getSpeed());
    }
    public static boolean isValidGps(LocationResult loc) {
        // The bounds are strict, so exactly ±90 latitude or ±180 longitude fails; the provider
        // match ignores case, and null gives false.
        return loc != null && "gps".equalsIgnoreCase(loc.getProvider()) &&
                loc.getLatitude() > -90 && loc.getLatitude() < 90 &&
                loc.getLongitude() > -180 && loc.getLongitude() < 180;
    }
}
