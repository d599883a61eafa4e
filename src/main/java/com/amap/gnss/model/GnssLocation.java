/*
 * Wraps a LocationResult with two stamps read from the registry clock when the object is built.
 * currentTimeMillis goes into unixTimeMillis and elapsedRealtime into tickTime.
 */
package com.amap.gnss.model;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;

public class GnssLocation {

    public long unixTimeMillis;
    public long tickTime;
    public LocationResult amapLocation;

    public GnssLocation(LocationResult amapLocation) {
        this.amapLocation = amapLocation;
        this.unixTimeMillis = SupportRegistry.getClock().currentTimeMillis();
        this.tickTime = SupportRegistry.getClock().elapsedRealtime();
    }

    @Override
    public String toString() {
        // A null amapLocation makes this throw NullPointerException.
        return "Gnss{" +
                "unixTimeMillis=" + unixTimeMillis +
                "tickTime=" + tickTime +
                ", amapLocation=" + amapLocation.toString() +
                '}';
    }
}
