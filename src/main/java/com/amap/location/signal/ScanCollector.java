/*
 * Supplies the cell list attached to each signal record and keeps three per-type signal strengths
 * fresh. start registers two callbacks on the handler's looper. The first is a state sink that
 * refreshes the enabled flag. The second is a collector listener: onUpdate stores the strengths
 * and onBatch stores the latest list, and both pass lists to ResultCache unless enabled is set.
 * getResults returns the stored list, reloads it from the collector when it is missing or stale,
 * and stamps one cell with the matching stored strength; stop hands both callbacks back and
 * empties the handler's queue.
 */
package com.amap.location.signal;

import com.amap.location.collection.ScanConfig;
import com.amap.location.collection.cache.ResultCache;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.cell.CdmaCellData;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellCdma;
import com.amap.location.support.model.cell.CellGsm;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.manager.cell.Listener;
import com.amap.location.support.manager.state.JsonSink;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ScanCollector {
    private HandlerWrapper scanner;
    /**
     * Holds the three values from the last onUpdate, all zero until the first update arrives;
     * written by the collector callback and read by loadResults.
     */
    private ScanCounts counts = new ScanCounts();
    private boolean enabled;
    private Listener wifiListener;
    private JsonSink gpsListener;
    private List<CellBase> results;
    /**
     * Milliseconds from the registry clock at the last onBatch or reload; loadResults measures the
     * 15 s age against it.
     */
    private long lastLoadTime;
    private ScanConfig.Options config;

    ScanCollector(ScanConfig.Options options, CellRequest cellRequest) {
        this.gpsListener = new JsonSink() {
            public long getTimestamp() {
                return 2L;
            }

            public void writeJson(long code, JSONObject data) {
                // Only events carrying code 2, the value this sink returns from getTimestamp,
                // refresh the flag; any other code is ignored.
                if (code == getTimestamp())
                    enabled = SupportRegistry.getComponentProvider().getStateChecker().isEnabled();
            }
        };
        this.wifiListener = new Listener() {
            public void onUpdate(final int gps, final int wifi, final int cell) {
                counts.gpsCount = gps;
                counts.wifiCount = wifi;
                counts.cellCount = cell;
                // The counts are stored before the forced reload so the new strength is stamped
                // onto the cell before the list is cached.
                List<CellBase> cells = loadResults(true);
                cacheResults(cells);
            }

            public void onStart() {
            }

            @Override
            public void onBatch(List<CellBase> list) {
                cacheResults(list);
                results = list;
                lastLoadTime = SupportRegistry.getClock().currentTimeMillis();
            }

            private void cacheResults(List<CellBase> cells) {
                // While enabled is true, lists are kept out of ResultCache, but onBatch still
                // stores them in results for callers.
                if (enabled) {
                    return;
                }
                ResultCache.store(cells);
            }
        };
        this.scanner = SupportRegistry.getThreadManager().newHandler(cellRequest, null);
        this.config = options;
    }

    List<CellBase> getResults() {
        return loadResults(false);
    }

    /**
     * Returns null when neither the stored list nor the collector yields one. Stamping changes the
     * CellBase objects in place, so a reused stored list carries the new strength too.
     */
    private List<CellBase> loadResults(boolean forceRefresh) {
        List<CellBase> cells = this.results;
        long now = SupportRegistry.getClock().currentTimeMillis();
        // reload when forced, when caching is off or when the cached list is older than 15 s
        if ((cells == null) || (forceRefresh) || (!this.config.isCacheEnabled()) || ((cells != null) && ((now - this.lastLoadTime) > 15000L))) {
            SupportRegistry.getComponentProvider().getCollector().isReady();
            cells = SupportRegistry.getComponentProvider().getCollector().getItems();
            this.lastLoadTime = now;
        }
        Iterator<CellBase> iterator;
        CellBase cell;
        if (cells != null) {
            iterator = cells.iterator();
            // only the first main cell not reported by the new API gets the signal strength
            while (iterator.hasNext()) {
                cell = iterator.next();
                // Example: for [null, neighbour cell with main false, main CellGsm], the first two
                // are skipped and the CellGsm receives counts.gpsCount.
                if ((cell == null) || (!cell.main) || (cell.newApi))
                    continue;
                if ((cell instanceof CellGsm)) {
                    cell.signalStrength = this.counts.gpsCount;
                    break;
                }
                if ((cell instanceof CdmaCellData)) {
                    cell.signalStrength = this.counts.wifiCount;
                    break;
                }
                if ((cell instanceof CellCdma))
                    cell.signalStrength = this.counts.cellCount;
                // A main cell of any other type still ends the loop, leaving it and all later
                // cells unchanged.
                break;
            }
        }
        return cells;
    }

    void start() {
        // Reading the flag before registering gives it a value even if no state event ever
        // arrives.
        this.enabled = SupportRegistry.getComponentProvider().getStateChecker().isEnabled();
        SupportRegistry.getComponentProvider().getStateChecker().checkStateWith(this.gpsListener, this.scanner.getLooper());
        SupportRegistry.getComponentProvider().getCollector().collectWithConfig(this.wifiListener, this.scanner.getLooper());
    }

    void stop() {
        SupportRegistry.getComponentProvider().getCollector().collect(this.wifiListener);
        SupportRegistry.getComponentProvider().getStateChecker().checkState(this.gpsListener);
        this.scanner.removeCallbacksAndMessages(null);
    }

    boolean isEnabled() {
        return this.enabled;
    }

    private class ScanCounts {
        int gpsCount;
        int wifiCount;
        int cellCount;

        private ScanCounts() {
        }
    }
}
