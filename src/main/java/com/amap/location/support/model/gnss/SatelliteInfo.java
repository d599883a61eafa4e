/*
 * Holds one satellite from a GNSS status report, filled once through the constructor with the
 * per-satellite values.
 */
package com.amap.location.support.model.gnss;

/**
 * One satellite of a GNSS status report.
 */
public class SatelliteInfo {
    public boolean usedInFix;
    public int svid;
    public float cn0DbHz;
    public float elevationDegrees;
    public float azimuthDegrees;
    public int constellationType;
    public boolean hasEphemeris;
    public boolean hasAlmanac;
    /**
     * carrierFrequencyHz holds a reading only when hasCarrierFrequencyHz is true; otherwise it is
     * whatever the caller passed in.
     */
    public boolean hasCarrierFrequencyHz;
    public float carrierFrequencyHz;

    /**
     * Stores every argument unchecked, in declaration order, so callers must keep the float
     * arguments in this exact order.
     */
    public SatelliteInfo(boolean usedInFix, int svid, float cn0DbHz, float elevationDegrees, float azimuthDegrees,
            int constellationType, boolean hasEphemeris, boolean hasAlmanac, boolean hasCarrierFrequencyHz,
            float carrierFrequencyHz) {
        this.usedInFix = usedInFix;
        this.svid = svid;
        this.cn0DbHz = cn0DbHz;
        this.elevationDegrees = elevationDegrees;
        this.azimuthDegrees = azimuthDegrees;
        this.constellationType = constellationType;
        this.hasEphemeris = hasEphemeris;
        this.hasAlmanac = hasAlmanac;
        this.hasCarrierFrequencyHz = hasCarrierFrequencyHz;
        this.carrierFrequencyHz = carrierFrequencyHz;
    }
}
