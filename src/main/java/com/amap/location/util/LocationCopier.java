package com.amap.location.util;

import com.amap.location.support.data.location.LocationInfo;

public class LocationCopier {
    public static void copyWithHeader(LocationInfo location, short headType, byte headFlags, LocationInfo src, long elapsedRealtime) {
        location.setHeaderType(headType);
        location.setHeaderFlags(headFlags);
        copyLocation(location, src, elapsedRealtime);
    }

    public static void copyLocation(LocationInfo location, LocationInfo src, long elapsedRealtime) {
        location.setTime(src.getTime());
        location.setUtcTime(src.getTime());
        location.setElapsedRealtime(elapsedRealtime);
        location.setLongitude(src.getLongitude());
        location.setLatitude(src.getLatitude());
        location.setAccuracy(src.getAccuracy());
        location.setBearing(src.getBearing());
        location.setAltitude(src.getAltitude());
        location.setSpeed(src.getSpeed());
    }
    public static boolean isValidGps(LocationInfo loc) {
        return loc != null && "gps".equalsIgnoreCase(loc.getProvider()) &&
                loc.getLatitude() > -90 && loc.getLatitude() < 90 &&
                loc.getLongitude() > -180 && loc.getLongitude() < 180;
    }
}
