/*
 * Holds the receiver clock values of one GNSS measurement event. Each field the platform reported
 * is marked by ORing its flag bit into contents through addFlag.
 */
package com.amap.location.support.model.gnss;

/**
 * The receiver clock of a GNSS measurement event. Fields that the platform did not report keep
 * their "unset" defaults; contents holds one flag bit per reported field.
 */
public class GnssClockInfo {
    public int contents;
    public long timeNanos;
    public long fullBiasNanos = Long.MAX_VALUE;
    public long elapsedRealtimeNanos = -1;
    public int leapSecond = -1;
    public int hardwareClockDiscontinuityCount;
    public double timeUncertaintyNanos = -1;
    public double biasNanos = Double.MAX_VALUE;
    public double biasUncertaintyNanos = -1;
    public double driftNanosPerSecond = Double.MAX_VALUE;
    public double driftUncertaintyNanosPerSecond = -1;
    public double elapsedRealtimeUncertaintyNanos = -1;

    /**
     * Flags only accumulate, and no method here clears a bit, so one instance should describe a
     * single event.
     */
    public void addFlag(int flag) {
        contents |= flag;
    }
}
