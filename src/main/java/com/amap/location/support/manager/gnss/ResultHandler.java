/*
 * Gnss result callback taking either a bare int code or a list of measurements together with their
 * clock info.
 */
package com.amap.location.support.manager.gnss;

import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;

import java.util.List;

public interface ResultHandler {
    void handleResult(int code);

    void handleResults(List<GnssMeasurementInfo> items, GnssClockInfo clockInfo);
}
