/*
 * Lazily creates two caches behind synchronized getters, each with its own handler on the
 * cell-request looper and each started once. store adds a cell list to the "cellcache" WifiCache;
 * replace adds an access-point list to the "wificache" CellCache.
 */
package com.amap.location.collection.cache;

import com.amap.location.cache.CellCache;
import com.amap.location.cache.WifiCache;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.wifi.WifiInfo2;

import java.util.List;

/**
 * The device's signal caches, shared by the collection samplers and the network locator: cells
 * (WifiCache) and access points (CellCache) keep the time each was first seen at its signal and
 * are saved to files on the worker looper every minute.
 */
public class ResultCache {
    private static WifiCache cells;
    private static CellCache accessPoints;

    public static synchronized WifiCache getCells() {
        // Synchronized, so concurrent first calls create and start only one cache.
        if (cells == null) {
            cells = new WifiCache("cellcache", SupportRegistry.getThreadManager().newHandler(SupportRegistry.getCellRequest(), null));
            cells.start();
        }
        return cells;
    }

    private static synchronized CellCache getAccessPoints() {
        if (accessPoints == null) {
            accessPoints = new CellCache("wificache", SupportRegistry.getThreadManager().newHandler(SupportRegistry.getCellRequest(), null));
            accessPoints.start();
        }
        return accessPoints;
    }

    public static void store(List<CellBase> list) {
        getCells().addAll(list);
    }

    /**
     * Adds the list through addAll, as store does; nothing is cleared first.
     */
    public static void replace(List<WifiInfo2> list) {
        getAccessPoints().addAll(list);
    }
}
