/*
 * Holds one position fix: the values Android's Location reports, plus where the fix came from and
 * when it was located. Accessors read and write the private fields directly. The static isValid
 * rejects null, out-of-range and 0,0 positions, distanceTo asks the platform for the ellipsoid
 * distance, and getExtra reads string extras with a fallback.
 */
package com.amap.location.support.model.location;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * A position fix: coordinates, accuracy, motion, times and where it came from.
 */
public class LocationResult {
    private String provider;
    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;
    private float speed;
    private float bearing;
    private float bearingAccuracy;
    private float speedAccuracy;
    private float verticalAccuracy;
    /**
     * time and elapsedRealtimeNanos are separate clocks, and neither isValid nor distanceTo looks
     * at them.
     */
    private long time;
    private long elapsedRealtimeNanos;
    /**
     * satellites starts at -1, so "not known" differs from a fix with 0 satellites.
     */
    private int satellites = -1;
    private boolean mock;
    private int sourceType;
    private int source;
    private short headerType;
    private byte headerFlags;
    private String retype;
    private long locateTime;
    /**
     * The map is created empty with each fix and never replaced; getExtra only reads it.
     */
    private final Map<String, String> extras = new HashMap<>();

    public LocationResult() {
    }

    public LocationResult(String provider) {
        this.provider = provider;
    }

    /**
     * Valid when non-null and the coordinates are a real position (not both 0, within range).
     */
    public static boolean isValid(LocationResult location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // 0,0 counts as no fix even though it is in range; all bounds are inclusive. Example: (90,
        // 180) passes, while (0, 0) and (91, 10) fail. NaN fails too, because every comparison
        // with it is false.
        return !(lat == 0 && lng == 0) && lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /**
     * bearingAccuracy, speedAccuracy and verticalAccuracy have setters only; nothing in this class
     * reads them.
     */
    public void setBearingAccuracy(float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
    }

    public void setSpeedAccuracy(float speedAccuracy) {
        this.speedAccuracy = speedAccuracy;
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    public void setElapsedRealtimeNanos(long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    public int getSatellites() {
        return satellites;
    }

    /**
     * Accepts a byte, so callers can pass -128 to 127; the value is widened to int unchanged.
     */
    public void setSatellites(byte satellites) {
        this.satellites = satellites;
    }

    public boolean isMock() {
        return mock;
    }

    public void setMockLocation(boolean mock) {
        this.mock = mock;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setHeaderType(short headerType) {
        this.headerType = headerType;
    }

    public void setHeaderFlags(byte headerFlags) {
        this.headerFlags = headerFlags;
    }

    /**
     * How the server located this result, as its type code in text form.
     */
    public String getRetype() {
        return retype;
    }

    public void setRetype(String retype) {
        this.retype = retype;
    }

    public long getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(long locateTime) {
        this.locateTime = locateTime;
    }

    public String getExtra(String key, String defaultValue) {
        // A missing key and a key stored with a null value both return defaultValue.
        String value = extras.get(key);
        return value == null ? defaultValue : value;
    }


    /**
     * Distance in meters on the WGS84 ellipsoid; 0 when there is no other location yet.
     */
    public float distanceTo(LocationResult other) {
        // A null other gives 0, so a result of 0 means either that there is no other fix or that
        // both fixes are at the same spot.
        if (other == null) {
            return 0;
        }
        // distanceBetween writes the distance into results[0]. An array of length 1 asks for the
        // distance only, without the bearings.
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, other.getLatitude(), other.getLongitude(), results);
        return results[0];
    }

    @Override
    public String toString() {
        // Prints only the core fix; extras, source, retype and the three accuracy values are not
        // included.
        return "Location[" + provider + "," + latitude + "," + longitude + ",acc=" + accuracy + ",t=" + time
                + ",alt=" + altitude + ",speed=" + speed + ",bearing=" + bearing + ",sat=" + satellites
                + ",mock=" + mock + "]";
    }
}
