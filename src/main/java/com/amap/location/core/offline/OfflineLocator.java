/*
 * Runs one offline lookup per fingerprint. The cell key and the strongest wifi MACs are looked up
 * in OfflineDatabase, and OfflineResolver turns them into a location unless the call is only a
 * prefetch. The looked-up data is then logged, cached back and queued with LocationTaskManager.
 * correctResult repeats the same lookups so LocationCorrector can flag stored positions that
 * disagree with a reported result. The OfflineDownloader built in the constructor runs between
 * start and stop.
 */
package com.amap.location.core.offline;

import com.amap.location.core.DownloadConfig;
import com.amap.location.core.LocationConfig;
import com.amap.location.core.LocationEngine;
import com.amap.location.h.cache.SampleBatch;
import com.amap.location.h.cache.SampleItem;
import com.amap.location.h.cache.SampleRecord;
import com.amap.location.h.db.OfflineDatabase;
import com.amap.location.h.offline.OfflineDownloader;
import com.amap.location.core.stats.StatsReporter;
import com.amap.location.core.task.LocationTaskManager;
import com.amap.location.core.util.KeyBuilder;
import com.amap.location.core.util.LocationFormatter;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.model.wifi.WifiInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineLocator {
    /**
     * Shared by all instances, so at most five wifi age reports are sent in total.
     */
    private static int wifiAgeReportCount = 0;
    private SignalComparator comparator = new SignalComparator();
    private int callCount = 0;
    private LocationConfig config;
    private DownloadConfig options;
    private OfflineDownloader updater;

    public OfflineLocator(LocationConfig config, DownloadConfig options) {
        this.config = config;
        this.options = options;
        this.updater = new OfflineDownloader(config, options);
    }

    public void start() {
        this.updater.start();
    }

    public void stop() {
        this.updater.stop();
    }

    /**
     * maxAge is the threshold from LocationEngine.locate, or zero for other callers. It is passed
     * to OfflineResolver and, when positive, makes checkResult drop a cell-only result. Any
     * Throwable is logged and yields null.
     */
    public LocationCallback locate(Fingerprint fingerprint, int maxAge, boolean prefetchOnly) {
        try {
            SampleRecord record = buildCellKey(fingerprint);
            SampleBatch batch = buildWifiList(fingerprint);
            LocationCallback result = null;
            if (!prefetchOnly) {
                result = OfflineResolver.resolve(record, batch, maxAge);
            }
            String log = buildLog(fingerprint, result, batch, record, maxAge, prefetchOnly);
            String message = "locoff:" + log;
            Logger.info("offcore", message);
            if (this.options.isDebugEnabled()) {
                StatsReporter.addRecord(100524, message.getBytes());
            }
            // Caching and queuing also run on prefetch calls, where no location was resolved.
            LocationCorrector.cacheCell(record);
            LocationCorrector.cacheWifi(batch);
            LocationTaskManager.getInstance().add(record);
            // The counter runs from 1 to 21: the 21st call trims low-frequency records and resets
            // it, so trimming happens once every 21 lookups.
            int callCount = this.callCount;
            this.callCount = callCount + 1;
            if (this.callCount > 20) {
                OfflineDatabase.getInstance().trimLowFrequencyRecords();
                this.callCount = 0;
            }
            return checkResult(maxAge > 0, result);
        } catch (Throwable e) {
            Logger.debugCause("offcore", e);
            return null;
        }
    }

    public void correctResult(Fingerprint fingerprint, LocationCallback result, String locationId) {
        if (result == null) {
            return;
        }
        if (this.options == null) {
            return;
        }
        // Results coarser than the options' max distance are not used for correction, e.g.
        // accuracy 800 against a limit of 500.
        if (result.getAccuracy() > this.options.getMaxDistance()) {
            return;
        }
        SampleRecord localCell = buildCellKey(fingerprint);
        SampleBatch localWifi = buildWifiList(fingerprint);
        LocationCorrector.correct(this.config, localCell, localWifi, result, locationId);
    }

    private SampleRecord buildCellKey(Fingerprint fingerprint) {
        String key = KeyBuilder.cellKey(fingerprint);
        long hash = KeyBuilder.hash(key);
        return OfflineDatabase.getInstance().getLocation(key, hash);
    }

    private SampleBatch buildWifiList(Fingerprint fingerprint) {
        SampleBatch batch = new SampleBatch();
        // The comma-joined MAC keys identify this scan and are passed together with the batch to
        // fillApData.
        String wifiListId = collectWifis(fingerprint, batch);
        OfflineDatabase.getInstance().fillApData(wifiListId, batch);
        return batch;
    }

    private String collectWifis(Fingerprint info, SampleBatch batch) {
        StringBuilder builder = new StringBuilder();
        if (info.amapWifiList.size() > 0) {
            List<WifiInfo2> valid = new ArrayList<>();
            List<Integer> ages = new ArrayList<>();
            for (WifiInfo2 wifi : info.amapWifiList) {
                // Age is elapsedRealtime minus the scan timestamp, divided by 1000. Only wifis
                // younger than the engine's getMaxCount value are kept, but every age goes into
                // the report.
                int age = (int) ((SupportRegistry.getClock().elapsedRealtime() - wifi.timestamp) / 1000L);
                if (age < LocationEngine.getInstance().getMaxCount()) {
                    valid.add(wifi);
                }
                ages.add(age);
            }
            String message = "wifi age:" + ages.toString();
            if (wifiAgeReportCount < 5 && ages.size() > 0) {
                wifiAgeReportCount++;
                StatsReporter.addRecord(100233, message.getBytes());
            }
            Collections.sort(valid, this.comparator);
            // At most the 30 strongest wifis are used. batch.count is set before MACs that
            // KeyBuilder maps to -1 are skipped, so it can exceed the number of samples.
            batch.count = Math.min(valid.size(), 30);
            boolean first = true;
            for (int i = 0; i < batch.count; i++) {
                WifiInfo2 wifi = valid.get(i);
                long mac = KeyBuilder.wifiKey(wifi.bssid);
                if (mac != -1) {
                    // Commas go only between keys, e.g. keys 11 and 22 give "11,22".
                    if (first) first = false;
                    else builder.append(',');
                    builder.append(mac);
                    SampleItem entry = new SampleItem();
                    entry.id = mac;
                    entry.originId = wifi.bssid;
                    entry.signal = wifi.rssi;
                    // Samples are keyed by MAC, so a repeated BSSID keeps only its last entry.
                    batch.samples.put(mac, entry);
                }
            }
        }
        return builder.toString();
    }

    private LocationCallback checkResult(boolean hit, LocationCallback result) {
        if (result == null) {
            return null;
        }
        // Example: with hit set, a "file" result from resolveCell is counted and discarded, while
        // a "wifioff" result is kept and counted.
        if (hit && "file".equals(result.getProvider())) {
            StatsReporter.addCount(100507);
            result = null;
        } else if (hit) {
            StatsReporter.addCount(100035);
        } else {
            StatsReporter.addCount(100036);
        }
        return result;
    }

    private String buildLog(Fingerprint info, LocationCallback result, SampleBatch batch, SampleRecord record,
            int maxDist, boolean prefetchOnly) {
        try {
            StringBuilder builder = new StringBuilder();
            // Fields are joined by ';' in this order: time, maxDist, prefetch flag, the main
            // new-API cells in braces, the formatted result, the samples and the cell record.
            builder.append(SupportRegistry.getClock().currentTimeMillis()).append(";");
            builder.append(maxDist).append(";");
            builder.append(prefetchOnly).append(";");
            builder.append("{");
            for (CellBase cell : info.amapCellList) {
                if (cell.newApi && cell.main) {
                    builder.append(cell.toString());
                }
            }

            builder.append("};");
            builder.append(LocationFormatter.format(result)).append(";");
            builder.append(batch.samples.toString()).append(";");
            builder.append(record.toString());
            return builder.toString();
        } catch (Exception exception) {
            Logger.logError(exception);
            return "";
        }
    }

    private static class SignalComparator implements Comparator {
        public int compareSignal(WifiInfo2 info1, WifiInfo2 info2) {
            // The arguments are reversed, so sorting puts the strongest signal first, e.g. -40,
            // then -55, then -70.
            return Integer.compare(info2.rssi, info1.rssi);
        }

        public int compare(Object obj, Object obj1) {
            return compareSignal((WifiInfo2) obj, (WifiInfo2) obj1);
        }
    }
}
