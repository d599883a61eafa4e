package com.amap.location.h.cache;

import com.amap.location.support.model.location.LocationCallback;

/**
 * One cached sample for a cell. uploaded, lastUpdate and location are not set by the constructor,
 * so they start as false, 0 and null.
 */
public class SampleRecord {
    public String cellId;
    public long timeMillis;

    public int level;
    public int type;
    public int quality;

    public int count;

    public boolean uploaded = false;

    public long lastUpdate;

    public LocationCallback location;

    public boolean valid;

    public SampleRecord(boolean valid, String cellId, long time, int level, int type, int count, int quality) {
        this.valid = valid;
        this.cellId = cellId;
        this.timeMillis = time;
        this.level = level;
        this.type = type;
        this.count = count;
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "{" +
                "" + valid + '@' +
                "" + cellId + '@' +
                "" + level + '@' +
                "" + type + '@' +
                "" + quality + '@' +
                "" + uploaded + '@' +
                "" + lastUpdate + '@' +
                "" + (location != null ? location.getLatitude() : 0.0) + "@" +
                "" + (location != null ? location.getLongitude() : 0.0) + '}';
    }
}
