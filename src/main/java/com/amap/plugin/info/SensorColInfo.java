/*
 * Sensor collection configuration holding the SensorInfo entries to collect, starting as an empty
 * list. toString includes each entry's own toString.
 */
package com.amap.plugin.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor传感器采集相关配置
 *
 */
public class SensorColInfo extends CollectorInfo {
    /**
     * 采集的传感器
     */
    public List<SensorInfo> colSensorList = new ArrayList<SensorInfo>();

    @Override
    public String toString() {
        return "SensorColInfo{" +
                "type=" + type +
                ", size=" + size +
                ", colSensorList=" + colSensorList.toString() +
                '}';
    }
}
