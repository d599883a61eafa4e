/*
 * Sensor callback for an index range, then indexed, typed, timestamped samples.
 */
package com.amap.location.support.manager.sensor;

public abstract class SensorAdapter {
    public abstract void onSampleRange(int start, int end);

    public abstract void onSample(int index, int type, long timestamp, float[] values);
}
