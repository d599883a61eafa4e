/*
 * A single stateless method that builds a new Location per call, tagged with the network provider.
 * It fills position, accuracy, wall and elapsed times, optional motion data and extras from a
 * LocationCallback.
 */
package com.amap.android.location.util;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.amap.location.support.model.location.LocationCallback;

/**
 * Turns a network fix into the Location the system takes from a network provider.
 */
public class LocationConverter {

    /**
     * Null for a missing or invalid fix. The extras carry "retype" (the server's result type);
     * with sensorEnabled a moving fix keeps its speed and bearing, and with passiveEnabled a copy goes
     * under "noGPSLocation" for passive listeners.
     */
    public static Location convert(LocationCallback callback, boolean sensorEnabled, boolean passiveEnabled) {
        if (callback == null || !callback.isValid()) {
            return null;
        }
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(callback.getLatitude());
        location.setLongitude(callback.getLongitude());
        location.setAccuracy(callback.getAccuracy());
        // A locate time of zero or less falls back to the wall clock: a callback time of 0 becomes
        // System.currentTimeMillis() at conversion.
        location.setTime(callback.getLocateTime() > 0 ? callback.getLocateTime() : System.currentTimeMillis());
        // Elapsed realtime is always the moment of conversion, even when getLocateTime is older.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // A speed of exactly 0 leaves both speed and bearing unset, so the Location reports no
        // speed rather than a speed of 0.
        if (sensorEnabled && callback.getSpeed() > 0) {
            location.setSpeed(callback.getSpeed());
            location.setBearing(callback.getBearing());
        }
        Bundle extras = new Bundle();
        extras.putString("retype", callback.getRetype());
        if (passiveEnabled) {
            // The copy is taken before setExtras runs, so it carries position and times but no
            // extras of its own.
            extras.putParcelable("noGPSLocation", new Location(location));
        }
        location.setExtras(extras);
        return location;
    }
}
