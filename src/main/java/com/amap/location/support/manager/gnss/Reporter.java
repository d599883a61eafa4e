/*
 * Gnss reporting sink: reset, int codes, codes with a score and satellite list, then flush.
 */
package com.amap.location.support.manager.gnss;

import com.amap.location.support.model.gnss.SatelliteInfo;

import java.util.List;

public interface Reporter {
    void reset();

    void reportCode(int code);

    void reportWithScore(int code, float score, List<SatelliteInfo> items);

    void flush();
}
