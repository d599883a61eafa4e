/*
 * setConfig installs a config and hooks refresh to its changes. refresh decides from the switches
 * whether to start, restart or stop a SignalWrapper sampler and its BatchCollector, both on the
 * cell-request looper. Each onRecord turns a fix with its Wi-Fi and cell lists into one JSON line
 * in the batch collector. When a batch is due and shouldDispatch allows it, onBatchReady wraps the
 * lines in an UploadBatch, and upload sends them in one POST body. updateConfig writes cloud
 * values into the same config, so they reach refresh through the same listener.
 */
package com.amap.location.collection;

import com.amap.location.collection.data.record.SignalRecord;
import com.amap.location.collection.transfer.batch.BatchRecord;
import com.amap.location.signal.SignalWrapper;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.NetworkClient;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.PeakTimeManager;
import com.amap.location.upload.UploadBatch;
import com.amap.location.upload2.BatchCollector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects, on the worker looper, a sample at each GNSS fix: the fix with the Wi-Fi and cell lists
 * around it (SignalWrapper). Samples are batched and uploaded to the collection host, outside the
 * peak hours cloud "c" names.
 */
public class LocationCollector implements SignalWrapper.ResultListener, BatchCollector.BatchListener<BatchRecord> {
    /**
     * Host the samples are uploaded to; CollectorConfig.collectionHttps picks https.
     */
    public static String host = "collection.location-service.example";

    /**
     * Static and volatile: shared by all instances, and swapped by setConfig while refresh and
     * getConfig may be reading it. It starts as a config whose switches are all off, so nothing
     * runs before setConfig.
     */
    private static volatile CollectorConfig config = new CollectorConfig();

    /**
     * sampler, batches and samplerOptions are set together while collection runs. samplerOptions
     * records what the current sampler was built with, for refresh to compare against.
     */
    private SignalWrapper sampler;
    private BatchCollector<BatchRecord> batches;
    private ScanConfig.Options samplerOptions;

    /**
     * The collector's version as the location requests carry it.
     */
    public static String getInfo() {
        return "collection_1.0";
    }

    /**
     * The switches in force: the app's once set, otherwise all off.
     */
    public static CollectorConfig getConfig() {
        return config;
    }

    public void setConfig(CollectorConfig collectorConfig) {
        config = collectorConfig;
        // The listener makes every setter on this config call refresh. refresh also runs once
        // here, so the config's current state takes effect at once.
        collectorConfig.setListener(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        refresh();
    }

    /**
     * Cloud "c": enable (collection on), interval (s between Wi-Fi scans), cpeaktime and cdrt
     * (peak hours and their random delay, s).
     */
    public void updateConfig(JSONObject json) {
        JSONObject c = json.optJSONObject("c");
        if (c == null) {
            return;
        }
        // Peak times and the delay count are saved on every cloud update, with defaults used when
        // the keys are absent.
        PeakTimeManager.savePeakTimes("collection_peaktime_key", c.optString("cpeaktime", ""));
        PeakTimeManager.savePeakCount("collection_randomtime_key", c.optInt("cdrt", 0));
        // Missing keys keep the current values. The interval is set before active, so when one
        // update turns collection on, the sampler starts with the new interval already in place.
        config.getSettings().setInterval(c.optInt("interval", config.getSettings().getInterval()));
        config.setActive(c.optBoolean("enable", config.isActive()));
    }

    private synchronized void refresh() {
        CollectorConfig current = config;
        // All four conditions must hold: a config that is active, with state enabled and active,
        // but paused collects nothing.
        boolean run = current.isActive() && current.getState().isEnabled() && current.getState().isActive()
                && !current.getState().isPaused();
        CellRequest looper = SupportRegistry.getCellRequest();
        // Seconds become milliseconds here: an interval of 20 gives a scan spacing of 20 000.
        ScanConfig.Options options = new ScanConfig.Options(current.getScanner().isEnabled(),
                current.getSettings().getInterval() * 1000, current.getSettings().isFilter());
        // If the options changed while running, the sampler is stopped and rebuilt, but the batch
        // collector and its gathered samples stay. Equal options while running leave everything as
        // it is.
        if (run && sampler != null && looper != null && (options.isAutoScan() != samplerOptions.isAutoScan()
                || options.getScanCount() != samplerOptions.getScanCount()
                || options.isCacheEnabled() != samplerOptions.isCacheEnabled())) {
            sampler.stop();
            sampler.stopCollecting();
            startSampler(options, looper);
        } else if (run && sampler == null && looper != null) {
            batches = new BatchCollector<>();
            batches.start(this, looper);
            startSampler(options, looper);
        } else if (!run && sampler != null) {
            sampler.stop();
            sampler.stopCollecting();
            batches.stop();
            sampler = null;
            batches = null;
        }
    }

    private void startSampler(ScanConfig.Options options, CellRequest looper) {
        // samplerOptions is recorded here so the next refresh compares against the options this
        // sampler was built with.
        sampler = new SignalWrapper(options, this, looper);
        sampler.start();
        samplerOptions = options;
    }

    @Override
    public void onRecord(LocationResult location, SignalRecord record) {
        try {
            JSONObject sample = new JSONObject();
            sample.put("time", location.getTime());
            sample.put("lat", location.getLatitude());
            sample.put("lng", location.getLongitude());
            sample.put("acc", location.getAccuracy());
            JSONArray wifis = new JSONArray();
            for (WifiInfo2 wifi : record.wifis) {
                // Each access point becomes "mac,rssi" text; each cell below becomes "id,signal".
                wifis.put(WifiInfo2.toMacString(wifi.bssid) + "," + wifi.rssi);
            }
            sample.put("wifis", wifis);
            JSONArray cells = new JSONArray();
            // cells may be null, in which case the sample carries an empty cells array.
            if (record.cells != null) {
                for (CellBase cell : record.cells) {
                    cells.put(cell.toIdString() + "," + cell.signalStrength);
                }
            }
            sample.put("cells", cells);
            // Read into a local because refresh may clear batches on another thread. If collection
            // has stopped, the sample is dropped.
            BatchCollector<BatchRecord> current = batches;
            if (current != null) {
                current.add(new BatchRecord(sample.toString().getBytes("UTF-8")));
            }
        } catch (Exception e) {
            // A failure while building or encoding loses only this one sample.
            Logger.debugCause("LocationCollector", e);
        }
    }

    /**
     * Scan levels and the sampler's start and stop need no action; only onRecord produces samples.
     */
    @Override
    public void onScanUpdate(int level, float score, List<SatelliteInfo> satellites) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean shouldDispatch(long batchSize) {
        // An empty batch is never sent. While the clock's current time falls in the peak hours
        // saved under "collection_peaktime_key", sending is held back.
        return batchSize > 0 && !PeakTimeManager.isPeakTime(SupportRegistry.getClock().currentTimeMillis(),
                PeakTimeManager.getPeakTimes("collection_peaktime_key"));
    }

    @Override
    public void onBatchReady(ArrayList<BatchRecord> items) {
        UploadBatch batch = new UploadBatch();
        // The type (1) and the creation time travel in the URL query, not in the body.
        batch.type = 1;
        batch.createdTime = SupportRegistry.getClock().currentTimeMillis();
        batch.records.addAll(items);
        upload(batch);
    }

    /**
     * 64 KB of samples are sent at once.
     */
    @Override
    public long getMaxSize() {
        // 65 536 bytes.
        return 64 * 1024;
    }

    /**
     * Otherwise what has gathered is sent every ten minutes.
     */
    @Override
    public long getTimeout() {
        return 10 * 60 * 1000;
    }

    /**
     * One sample a line; the samples of a failed upload are dropped.
     */
    private static void upload(UploadBatch batch) {
        // Each record's bytes are written whole, followed by a newline, so two samples give two
        // lines each ending in a newline.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (BatchRecord record : batch.records) {
            body.write(record.data, 0, record.data.length);
            body.write('\n');
        }
        RequestConfig request = new RequestConfig();
        request.url = (CollectorConfig.collectionHttps ? "https://" : "http://") + host
                + "/collection/upload?type=" + batch.type + "&time=" + batch.createdTime;
        request.body = body.toByteArray();
        request.addSecurityHeaders();
        SupportRegistry.getNetworkClient().executeAsync(request, new NetworkClient.ResponseCallback() {
            @Override
            public void onResult(HttpResponse response, RequestConfig config) {
                // Success needs no action; the callback only logs a missing reply or a status
                // other than 200.
                if (response == null || response.statusCode != 200) {
                    Logger.info("LocationCollector", "upload failed");
                }
            }
        });
    }
}
