/*
 * Plain mutable record with no logic; latitude is a scaled int, so 39.9 degrees is stored as
 * 399000000.
 */
package com.amap.location.support.data.gps;

/**
 * One recorded GPS point sent along with a location request.
 */
public class GpsSample {
    /**
     * Wall-clock millis of the fix
     */
    public long timestamp;
    /**
     * Degrees times 1e7
     */
    public int latitude;
    public int longitude;
    public int accuracy;
    /**
     * The three parts of the cell key the point was recorded under
     */
    public int bits0;
    public int bits1;
    public int bits2;
}
