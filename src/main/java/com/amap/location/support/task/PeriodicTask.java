/*
 * Abstract scheduled job holding a priority fixed at construction, an interval, an enabled flag
 * and the last run time; subclasses implement execute, which receives a LocationCallback and a
 * Fingerprint.
 */
package com.amap.location.support.task;

import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.location.LocationCallback;

public abstract class PeriodicTask {
    private int priority;
    /**
     * Defaults to 86400000 ms, one day; getDelay does not read it.
     */
    private int intervalMillis;
    private boolean enabled;
    private long lastRunTime;

    public PeriodicTask() {
        this.lastRunTime = 0L;
        this.priority = 0;
        this.intervalMillis = 86400000;
    }

    public PeriodicTask(int priority) {
        this.lastRunTime = 0L;
        this.priority = 0;
        this.intervalMillis = 86400000;
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setIntervalMillis(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public int getIntervalMillis() {
        return this.intervalMillis;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns 1000 ms while enabled and one day otherwise; enabled starts false, so a new task
     * reports the one-day delay.
     */
    public long getDelay() {
        return this.enabled ? 1000L : 86400000L;
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public long getLastRunTime() {
        return this.lastRunTime;
    }

    public abstract void execute(LocationCallback callback, Fingerprint fingerprint);
}
