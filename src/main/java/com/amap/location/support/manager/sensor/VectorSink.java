/*
 * Sensor callback receiving a typed, timestamped float vector.
 */
package com.amap.location.support.manager.sensor;

public abstract class VectorSink {
    public abstract void onVector(int type, long timestamp, float[] values);
}
