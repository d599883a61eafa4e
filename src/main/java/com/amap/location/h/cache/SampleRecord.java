/*
 * Carries one cached sample: cell id, an id taken from the constructor's time argument, level,
 * type, quality, count and a valid flag, plus stale, timestamp and location fields assigned
 * directly on the instance.
 */
package com.amap.location.h.cache;

import com.amap.location.support.model.location.LocationCallback;

/**
 * One cached sample for a cell. stale, timestamp and location are not set by the constructor,
 * so they start as false, 0 and null.
 */
public class SampleRecord {
    public String cellId;
    public long id;

    public int level;
    public int type;
    public int quality;

    public int count;

    public boolean stale = false;

    public long timestamp;

    public LocationCallback location;

    public boolean valid;

    public SampleRecord(boolean valid, String cellId, long time, int type, int level, int count, int quality) {
        this.valid = valid;
        this.cellId = cellId;
        // The time argument goes into id, not timestamp, so timestamp stays 0 until assigned.
        this.id = time;
        this.level = level;
        this.type = type;
        this.count = count;
        this.quality = quality;
    }

    @Override
    public String toString() {
        // count and id are not printed, and a null location prints both coordinates as 0.0.
        return "{" +
                "" + valid + '@' +
                "" + cellId + '@' +
                "" + level + '@' +
                "" + type + '@' +
                "" + quality + '@' +
                "" + stale + '@' +
                "" + timestamp + '@' +
                "" + (location != null ? location.getLatitude() : 0.0) + "@" +
                "" + (location != null ? location.getLongitude() : 0.0) + '}';
    }
}
