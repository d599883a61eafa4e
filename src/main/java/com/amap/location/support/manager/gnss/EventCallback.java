/*
 * Gnss callback receiving navigation info records and plain int events.
 */
package com.amap.location.support.manager.gnss;

import com.amap.location.support.model.gnss.GnssNavigationInfo;

public interface EventCallback {
    void onRecord(GnssNavigationInfo info);

    void onEvent(int event);
}
