/*
 * Plain serializable record of one Bluetooth device from a scan: name, numeric MAC, pairing and
 * connection state, signal and beacon fields, device class values and two millisecond timestamps.
 * It has no logic beyond toString.
 */
package com.amap.location.support.model.bluetooth;

import java.io.Serializable;

/**
 * 蓝牙数据信息
 */

public class BluetoothDevice2 implements Serializable {

    /**
     * 蓝牙名称
     */
    public String name;

    /**
     * 蓝牙MAC地址
     */
    public long mac;

    /**
     * 是否配对
     */
    public boolean bonded;

    /**
     * 是否连接
     */
    public boolean connected;

    /**
     * Rssi信号强度
     */
    public int rssi = 127;

    /**
     * uuid
     */
    public String uuid;

    /**
     * major
     */
    public int major;

    /**
     * minor
     */
    public int minor;

    /**
     * 发射功率
     */
    public int txPower = 127;

    /**
     * 距离
     */
    public double distance;

    /**
     * 蓝牙类型
     */
    public int type;

    /**
     * 主要款式
     */
    public int mainDeviceType;

    /**
     * 次要款式
     */
    public int subDeviceType;

    /**
     * 蓝牙扫描时间戳ms
     */
    public long lastScanTimestamp;

    /**
     * 接口调用时间戳，ms
     */
    public long interfaceTimestamp;

    @Override
    public String toString() {
        // Builds a one-line debug string. The MAC is printed as its decimal long value inside
        // quotes rather than as colon-separated hex, and rssi and txPower show 127 when they were
        // never assigned.
        return "AmapBluetoothDevice{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", bonded=" + bonded +
                ", connected=" + connected +
                ", rssi=" + rssi +
                ", uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", txPower=" + txPower +
                ", distance=" + distance +
                ", type=" + type +
                ", mainDeviceType=" + mainDeviceType +
                ", subDeviceType=" + subDeviceType +
                ", lastScanTimestamp=" + lastScanTimestamp +
                ", interfaceTimestamp=" + interfaceTimestamp +
                '}';
    }
}
