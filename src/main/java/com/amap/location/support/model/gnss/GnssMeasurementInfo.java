/*
 * Holds one satellite's measurement from a GNSS measurement event. addFlag ORs into contents the
 * bit for each optional value the platform reported.
 */
package com.amap.location.support.model.gnss;

/**
 * One satellite measurement of a GNSS measurement event. Fields that the platform did not report
 * keep their "unset" defaults; contents holds one flag bit per reported field.
 */
public class GnssMeasurementInfo {
    public int contents;
    public int svid;
    public int constellationType;
    public int state;
    public int accumulatedDeltaRangeState;
    public int multipathIndicator;
    public long receivedSvTimeNanos;
    public long receivedSvTimeUncertaintyNanos;
    /**
     * carrierCycles, the carrier phase pair, snrInDb and automaticGainControlLevelDb start at
     * MAX_VALUE, and carrierFrequencyHz starts at -1, so an unreported value can be told apart
     * from a real 0.
     */
    public long carrierCycles = Long.MAX_VALUE;
    public double timeOffsetNanos;
    public double cn0DbHz;
    public double pseudorangeRateMetersPerSecond;
    public double pseudorangeRateUncertaintyMetersPerSecond;
    public double accumulatedDeltaRangeMeters;
    public double accumulatedDeltaRangeUncertaintyMeters;
    public double carrierPhase = Double.MAX_VALUE;
    public double carrierPhaseUncertainty = Double.MAX_VALUE;
    public double snrInDb = Double.MAX_VALUE;
    public double automaticGainControlLevelDb = Double.MAX_VALUE;
    public float carrierFrequencyHz = -1;
    public String codeType;

    /**
     * Example: addFlag(1) followed by addFlag(4) leaves contents at 5.
     */
    public void addFlag(int flag) {
        contents |= flag;
    }
}
