/*
 * Renders a result as one comma-separated line for the offline logs, each value in its default
 * string form.
 */
package com.amap.location.core.util;

import com.amap.location.support.model.location.LocationCallback;

/**
 * One-line form of a result for the offline logs.
 */
public class LocationFormatter {

    /**
     * "provider,lat,lng,accuracy,time", or "null" without a result.
     */
    public static String format(LocationCallback location) {
        if (location == null) {
            return "null";
        }
        // The values use Java's default conversion: a latitude prints as, for example, 39.9, and
        // the time as its raw long.
        return location.getProvider() + "," + location.getLatitude() + "," + location.getLongitude() + ","
                + location.getAccuracy() + "," + location.getTime();
    }
}
