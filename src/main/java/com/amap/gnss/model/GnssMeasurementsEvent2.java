/*
 * Holds one batch of measurement data and its clock data, plus two stamps taken from the registry
 * clock when the event is created.
 */
package com.amap.gnss.model;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;

import java.util.List;

public class GnssMeasurementsEvent2 {

    /**
     * Field initializers run before the constructor body, so both stamps are taken before the
     * lists are assigned, as two separate clock reads.
     */
    public long unixTimeMillis = SupportRegistry.getClock().currentTimeMillis();
    public long tickTime = SupportRegistry.getClock().elapsedRealtime();

    public List<GnssMeasurementInfo> amapGnssMeasurements;

    /**
     * Clock data that goes with the measurements.
     */
    public GnssClockInfo amapGnssClock;

    public GnssMeasurementsEvent2(
            List<GnssMeasurementInfo> gnssMeasurements,
            GnssClockInfo gnssClock) {
        this.amapGnssMeasurements = gnssMeasurements;
        this.amapGnssClock = gnssClock;
    }

    @Override
    public String toString() {
        // This throws NullPointerException if either the measurement list or the clock is null.
        return "GnssMeasurementsEvent{" +
                "unixTimeMillis=" + unixTimeMillis +
                "tickTime=" + tickTime +
                ", amapGnssMeasurements=" + amapGnssMeasurements.toString() +
                ", amapGnssClock='" + amapGnssClock.toString() + '\'' +
                '}';
    }
}
