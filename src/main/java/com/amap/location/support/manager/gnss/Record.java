/*
 * Abstract gnss record that holds a name, an active flag, a timestamp and a score here, while
 * processing a LocationResult, renaming, keyed int updates and tag appends are left to subclasses.
 */
package com.amap.location.support.manager.gnss;

import com.amap.location.support.model.location.LocationResult;

public abstract class Record {
    /**
     * Starts as an empty string; the name constructor stores its argument unchecked, so null is
     * possible.
     */
    private String name;
    private boolean active;
    private long timestamp;
    private double score;

    /**
     * Defaults: empty name, inactive, timestamp 0, score 0.0.
     */
    public Record() {
        this.name = "";
        this.timestamp = 0L;
        this.score = 0.0D;
        this.active = false;
    }

    public Record(String name) {
        this.name = "";
        this.timestamp = 0L;
        this.score = 0.0D;
        this.active = false;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getScore() {
        return this.score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public abstract void process(LocationResult result);

    public abstract void setName(String name);

    public abstract void update(String key, int value);

    public abstract void appendTag(String tag);
}
