/*
 * Bluetooth collection configuration that adds a scan type and a scan time, 60000 by default, to
 * the base collector settings.
 */
package com.amap.plugin.info;

/**
 * 蓝牙传感器采集相关配置
 *
 */
public class BluetoothColInfo extends CollectorInfo {
    /**
     * scan type
     */
    public int scanType;


    public int scanTime = 60000;

    @Override
    public String toString() {
        return "AmapBluetoothColInfo{" +
                "type=" + type +
                ", size=" + size +
                ", scanType=" + scanType +
                ", scanTime=" + scanTime +
                '}';
    }
}
