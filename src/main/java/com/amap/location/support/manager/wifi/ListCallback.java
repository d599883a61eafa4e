/*
 * Wifi callback receiving a WifiInfo2 list and a completeness flag.
 */
package com.amap.location.support.manager.wifi;

import com.amap.location.support.model.wifi.WifiInfo2;

import java.util.List;

public interface ListCallback {
    void onList(List<WifiInfo2> items, boolean complete);
}
