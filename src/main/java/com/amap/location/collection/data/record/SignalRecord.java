/*
 * Plain holder of one collection sample. Whoever builds it sets the public fields directly, and
 * nothing here checks them, so latestTime (-1) and timestamp (0) carry the meanings given on them.
 */
package com.amap.location.collection.data.record;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.model.wifi.WifiInfo2;

import java.util.List;

/**
 * One collection sample: a GNSS fix with the Wi-Fi and cell lists seen around it.
 */
public class SignalRecord {
    public LocationResult location;
    public List<WifiInfo2> wifis;
    /**
     * elapsedRealtime of the newest access point the Wi-Fi reader holds, -1 without one.
     */
    public long latestTime;
    public boolean wifiAvailable;
    /**
     * elapsedRealtime of the scan the Wi-Fi list comes from, 0 without one.
     */
    public long timestamp;
    public byte signalStrength;
    public long cellLastUpdate;
    public List<CellBase> cells;
    public boolean cellEnabled;
}
