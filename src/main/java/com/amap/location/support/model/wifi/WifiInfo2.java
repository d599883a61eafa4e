/*
 * Holds one access point, with its BSSID stored as a 48-bit number. parseBssid and toMacString
 * convert between that number and MAC text through MacUtils, and getKey uses the text form as the
 * point's key.
 */
package com.amap.location.support.model.wifi;

import com.amap.location.support.util.MacUtils;

import java.io.Serializable;

/**
 * One Wi-Fi access point as seen in a scan, or the connected one.
 */
public class WifiInfo2 implements Serializable {
    /**
     * BSSID as a 48-bit number
     */
    public long bssid;
    public String ssid;
    public int rssi;
    public int frequency;
    /**
     * Elapsed-realtime millis of the scan result
     */
    public long timestamp;
    /**
     * Seconds since the access point was last seen
     */
    public short age;
    /**
     * Wall-clock millis of the last update
     */
    public long updateTime;
    /**
     * The constructor sets connected, and copy passes it on the same way.
     */
    public boolean connected;

    public WifiInfo2(boolean connected) {
        this.connected = connected;
    }

    public static long parseBssid(String mac) {
        return MacUtils.parseMac(mac);
    }

    public static String toMacString(long bssid) {
        return MacUtils.formatMac(bssid);
    }

    public String getKey() {
        return MacUtils.formatMac(bssid);
    }

    /**
     * Copies field by field, so any new field must be added here. ssid is shared, which is fine
     * because String is immutable.
     */
    public WifiInfo2 copy() {
        WifiInfo2 info = new WifiInfo2(connected);
        info.bssid = bssid;
        info.ssid = ssid;
        info.rssi = rssi;
        info.frequency = frequency;
        info.timestamp = timestamp;
        info.age = age;
        info.updateTime = updateTime;
        return info;
    }

    @Override
    public String toString() {
        // bssid is printed through getKey, so logs show MAC text rather than the number;
        // updateTime is not printed.
        return "AmapWifi{bssid=" + getKey() + ", ssid='" + ssid + "', rssi=" + rssi + ", frequency="
                + frequency + ", timestamp=" + timestamp + ", age=" + age + ", connected=" + connected + '}';
    }
}
