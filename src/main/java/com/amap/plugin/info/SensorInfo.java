/*
 * Per-sensor settings: sensor type, frequency, a cache flag and an event value, all defaulting to
 * zero or false.
 */
package com.amap.plugin.info;

/**
 * sensor传感器相关数据
 *
 */
public class SensorInfo {
    public int sensorType;
    public int frequency;
    public boolean isCache;
    public int event;
    @Override
    public String toString() {
        return "SensorInfo{" +
                "type='" + sensorType + '\'' +
                ", frequecy='" + frequency + '\'' +
                ", isCache=" + isCache +
                ", event=" + event +
                '}';
    }
}
