/*
 * Adapts PageCache to WifiInfo2 items: the key comes from getKey, the signal from rssi, and
 * updateTime is the timestamp PageCache reads and rewrites. The age and size limits come from
 * CacheConstants.
 */
package com.amap.location.cache;

import com.amap.location.engine.CacheConstants;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.handler.HandlerWrapper;

public final class CellCache extends PageCache<WifiInfo2> {

    public CellCache(String name, HandlerWrapper scheduler) {
        super(name, scheduler);
    }

    @Override
    public String keyOf(WifiInfo2 d) {
        return getCellKey(d);
    }

    @Override
    int getSignal(WifiInfo2 d) {
        return signalOf(d);
    }

    @Override
    long getCacheDuration() {
        return CacheConstants.cellCacheDuration;
    }

    @Override
    long getTimestamp(WifiInfo2 d) {
        return timestampOf(d);
    }

    @Override
    void setTimestamp(WifiInfo2 d, long time) {
        setTimestampOf(d, time);
    }

    @Override
    long getCacheInterval() {
        return CacheConstants.cellCacheInterval;
    }

    public String getCellKey(WifiInfo2 d) {
        // A null item maps to an empty key.
        return d == null ? "" : d.getKey();
    }

    int signalOf(WifiInfo2 d) {
        // A null item reports -113 rather than throwing.
        return d == null ? -113 : d.rssi;
    }

    long timestampOf(WifiInfo2 d) {
        return d == null ? 0 : d.updateTime;
    }

    void setTimestampOf(WifiInfo2 d, long time) {
        // A null item is left alone, though PageCache.putEntry already drops nulls before any
        // write.
        if (d != null) {
            d.updateTime = time;
        }
    }

}
