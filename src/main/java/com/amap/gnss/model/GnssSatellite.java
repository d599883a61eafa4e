/*
 * Wraps a list of SatelliteInfo with two stamps read from the registry clock at construction.
 * currentTimeMillis goes into unixTimeMillis and elapsedRealtime into tickTime.
 */
package com.amap.gnss.model;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.SatelliteInfo;

import java.util.List;

public class GnssSatellite {

    public long unixTimeMillis;
    public long tickTime;
    public List<SatelliteInfo> satelliteList;

    public GnssSatellite(List<SatelliteInfo> satelliteList) {
        this.satelliteList = satelliteList;
        this.unixTimeMillis = SupportRegistry.getClock().currentTimeMillis();
        this.tickTime = SupportRegistry.getClock().elapsedRealtime();
    }

    @Override
    public String toString() {
        // The list's own toString formats its elements. A null list throws NullPointerException
        // here.
        return "GnssSatellite{" +
                "unixTimeMillis=" + unixTimeMillis +
                "tickTime=" + tickTime +
                ", satelliteList=" + satelliteList.toString() +
                '}';
    }
}
