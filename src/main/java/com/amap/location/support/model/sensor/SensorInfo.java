/*
 * Holds a plain copy of one device sensor's description: name, vendor, type, version, id, FIFO
 * sizes, delay limits, power, range and resolution. It has no logic of its own.
 */
package com.amap.location.support.model.sensor;

/**
 * Description of one device sensor, copied from android.hardware.Sensor.
 */
public class SensorInfo {
    public String name;
    public String vendor;
    public String stringType;
    public int type;
    public int version;
    public int id;
    public int fifoMaxEventCount;
    public int fifoReservedEventCount;
    public int maxDelay;
    public int minDelay;
    public float power;
    public float maximumRange;
    public float resolution;
}
