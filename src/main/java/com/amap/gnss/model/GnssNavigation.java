/*
 * Wraps a GnssNavigationInfo with one wall-clock stamp read from the registry clock at
 * construction. Unlike the other models, it has no tickTime.
 */
package com.amap.gnss.model;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.GnssNavigationInfo;

public class GnssNavigation {

    public long unixTimeMillis;
    public GnssNavigationInfo gnssNavigation;

    public GnssNavigation(GnssNavigationInfo gnssNavigation) {
        this.gnssNavigation = gnssNavigation;
        this.unixTimeMillis = SupportRegistry.getClock().currentTimeMillis();
    }

    @Override
    public String toString() {
        // A null gnssNavigation makes this throw NullPointerException.
        return "GnssNavigation{" +
                "unixTimeMillis=" + unixTimeMillis +
                ", gnssNavigation=" + gnssNavigation.toString() +
                '}';
    }
}
