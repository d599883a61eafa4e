/*
 * Declares state for following recent ids: the last id (starting at -1), a flag, a set of ids
 * already seen and a bounded map of recent callbacks.
 */
package com.amap.location.filter;

import com.amap.location.support.model.location.LocationCallback;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecentIdTracker {
    private static final int RECENT_MAX = 10;
    private long lastId = -1;
    private boolean flag = false;
    private HashSet<Long> seenIds = new HashSet<>();
    private LinkedHashMap<Long, LocationCallback> recent =
            new LinkedHashMap<Long, LocationCallback>(RECENT_MAX) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, LocationCallback> eldest) {
                    // Evicts the eldest insertion when an eleventh entry is added.
                    return size() > RECENT_MAX;
                }
            };

}
