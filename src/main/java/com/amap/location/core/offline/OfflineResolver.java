/*
 * Turns looked-up offline data into a location. resolveCell asks the native layer for a cell
 * position, resolveWifi asks it for a wifi position with the cell position as a hint, and resolve
 * keeps the wifi result when there is one, otherwise the cell result. Both results are stored on
 * the record and the batch, and stats counters record which sources were present and which of them
 * resolved.
 */
package com.amap.location.core.offline;

import com.amap.location.h.cache.SampleBatch;
import com.amap.location.h.cache.SampleRecord;
import com.amap.location.core.stats.StatsReporter;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.util.LocationUtil;

class OfflineResolver {
    /**
     * Resolve location for current batch.
     */
    static LocationCallback resolve(SampleRecord location, SampleBatch batch, int maxDist) {
        // create cell location
        LocationCallback cellResult = resolveCell(location);
        // The cell record's count goes to the wifi lookup as its last argument.
        LocationCallback apResultt = resolveWifi(cellResult, batch, maxDist, location.count);
        location.location = cellResult;
        batch.location = apResultt;
        // pick final result
        LocationCallback result;
        if (apResultt != null) {
            result = apResultt;
        } else if (cellResult != null) {
            result = cellResult;
        } else {
            result = null;
        }
        // The counters nest: a present cell id, then a valid cell, then a resolved cell; for wifi,
        // samples present, then a positive index, then a resolved position.
        if (!LocationUtil.isEmpty(location.cellId)) {
            StatsReporter.addCount(100501);
            if (location.valid) {
                StatsReporter.addCount(100503);
                if (location.location != null) {
                    StatsReporter.addCount(100505);
                }
            }
        }
        if (batch.count > 0) {
            StatsReporter.addCount(100502);
            if (batch.index > 0) {
                // Example: an index of 3 with maxDist 3 counts as reaching the limit, and an index
                // of 2 does not.
                if (batch.index >= maxDist) {
                    StatsReporter.addCount(100504);
                } else {
                    StatsReporter.addCount(100514);
                }
                if (batch.location != null) {
                    StatsReporter.addCount(100506);
                }
            }
        }
        return result;
    }

    /**
     * Resolve location for cell.
     */
    private static LocationCallback resolveCell(SampleRecord location) {
        // Quality must exceed 60, the same bar LocationCorrector uses, before the native lookup is
        // tried.
        if (!location.valid || location.quality <= 60) {
            return null;
        }
        try {
            String res = SupportRegistry.getNative().gcl(location.type, location.level, location.count);
            if (res != null) {
                // The native answer is read as "latitude,longitude,accuracy" with an integer
                // accuracy; a malformed answer throws, is logged and gives null.
                String[] si = res.split(",");
                LocationCallback result = new LocationCallback();
                result.setTime(SupportRegistry.getClock().currentTimeMillis());
                result.setResultCode(String.valueOf(0));
                result.setProvider("file");
                result.setLatitude(Double.parseDouble(si[0]));
                result.setLongitude(Double.parseDouble(si[1]));
                result.setAccuracy(Integer.parseInt(si[2]));
                return result;
            }
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return null;
    }

    /**
     * Resolve location for wifi.
     */
    private static LocationCallback resolveWifi(LocationCallback cellResult, SampleBatch batch, int maxDist, int extra) {
        LocationCallback apResult = null;
        // An empty label means there is no MAC list, so the native call is skipped and null is
        // returned.
        if (batch.label.length() > 0) {
            String bssidList = batch.label.toString();
            String cell;
            if (cellResult == null) {
                cell = null;
            } else {
                // The hint is the cell result as "lat,lng", or null when the cell did not resolve.
                cell = cellResult.getLatitude() + "," + cellResult.getLongitude();
            }
            try {
                String res = SupportRegistry.getNative().gwl(bssidList, batch.index, maxDist, cell, extra);
                if (res != null) {
                    String[] si = res.split(",");
                    apResult = new LocationCallback();
                    apResult.setTime(SupportRegistry.getClock().currentTimeMillis());
                    apResult.setResultCode(String.valueOf(0));
                    apResult.setProvider("wifioff");
                    apResult.setLatitude(Double.parseDouble(si[0]));
                    apResult.setLongitude(Double.parseDouble(si[1]));
                    apResult.setAccuracy(Integer.parseInt(si[2]));
                }
            } catch (Throwable t) {
                Logger.logError(t);
            }
        }
        return apResult;
    }
}
