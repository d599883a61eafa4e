/*
 * Runs one offline download at a time on a fresh thread. It gathers the cell keys and BSSIDs to
 * ask about, posts them as JSON with the device fields, parses the reply into a ScanResult and
 * hands that to OfflineDatabase. The downloading flag is the only shared state: it prevents
 * overlapping downloads, and it is cleared before the retry callback runs, so the callback may
 * start the next download at once. Every failure, whether thrown or from a bad response, ends in
 * onRetry.
 */
package com.amap.location.h.offline;

import com.amap.location.core.DownloadConfig;
import com.amap.location.core.LocationConfig;
import com.amap.location.core.offline.sync.entity.ScanEntry;
import com.amap.location.core.offline.sync.entity.ScanResult;
import com.amap.location.core.task.LocationTaskManager;
import com.amap.location.core.util.KeyBuilder;
import com.amap.location.core.util.NetworkStatus;
import com.amap.location.h.db.OfflineDatabase;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.RequestConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client of the offline database download. It asks the offline server for the positions of the
 * cells lookups just missed and of the cells and access points seen most often (at most
 * getThreshold() of each), and hands the reply to OfflineDatabase.syncScanResult. A request that
 * fails asks the downloader for a retry.
 * Request: POST of JSON {"mode", "cells": [cell keys], "aps": [BSSIDs], device fields}.
 * Reply: JSON {"cells": [{"id": cell key, "lat", "lng", "acc", "conf"}], "aps": [{"id": BSSID, ...}]}.
 */
public class PeakTrigger {
    private static final String TAG = "PeakTrigger";

    /**
     * Host of the offline server; LocationConfig.offlineHttps picks https.
     */
    public static String host = "offline.location-service.example";

    private final LocationConfig config;
    private final DownloadConfig options;
    private final TriggerCallback callback;
    /**
     * True from a successful claim in download until the worker thread finishes.
     */
    private final AtomicBoolean downloading = new AtomicBoolean();

    public interface TriggerCallback {
        void onRetry();
    }

    public PeakTrigger(LocationConfig config, DownloadConfig options, TriggerCallback callback) {
        this.config = config;
        this.options = options;
        this.callback = callback;
    }

    public boolean isDownloading() {
        return downloading.get();
    }

    /**
     * Mode 0 downloads on a free network; mode 1 counts against the day's quotas. Runs on its own
     * thread, one download at a time.
     */
    public void download(final byte mode, final int networkType) {
        // A call made while a download runs returns at once, with no retry callback, so that
        // request is simply dropped.
        if (!downloading.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    done = sync(mode, networkType);
                } catch (Exception e) {
                    Logger.debugCause(TAG, e);
                }
                // Cleared before onRetry so that a retry started from the callback is not refused.
                downloading.set(false);
                if (!done) {
                    callback.onRetry();
                }
            }
        }, TAG).start();
    }

    private boolean sync(byte mode, int networkType) throws Exception {
        OfflineDatabase db = OfflineDatabase.getInstance();
        // Missed cells come first. The LinkedHashSet keeps that order and drops any frequent cell
        // already listed as missed. The missed set is emptied here even if the request later
        // fails.
        LinkedHashSet<String> cellKeys = new LinkedHashSet<>(LocationTaskManager.getInstance().takeMissedCells());
        cellKeys.addAll(db.getFrequentCellIds(1, options.getThreshold()));
        List<String> cells = new ArrayList<>(cellKeys);
        List<Long> aps = db.getFrequentApIds(1, options.getThreshold());
        // With nothing to ask, the download counts as done: no request is sent and no quota is
        // used.
        if (cells.isEmpty() && aps.isEmpty()) {
            return true;
        }
        if (mode == 1) {
            // Counted before the request is sent, so a failed mode 1 download still uses quota.
            NetworkStatus.countDownload(networkType);
        }
        JSONObject body = new JSONObject();
        body.put("mode", mode);
        body.put("cells", new JSONArray(cells));
        body.put("aps", new JSONArray(aps));
        // org.json's put with a null value removes the key, so an unset device field is left out
        // of the body.
        body.put("brand", config.brand);
        body.put("model", config.model);
        body.put("os", config.osVersion);
        body.put("app", config.appVersion);
        body.put("sdk", config.sdkVersion);
        body.put("net", config.networkType);
        RequestConfig request = new RequestConfig();
        request.url = (LocationConfig.offlineHttps ? "https://" : "http://") + host + "/offline/sync";
        request.body = body.toString().getBytes(StandardCharsets.UTF_8);
        request.addHeader("Content-Type", "application/json");
        request.retryCount = options.getMaxRetries();
        HttpResponse response = SupportRegistry.getNetworkClient().execute(request);
        // No response, a status other than 200, or no body gives false, and the caller then asks
        // for a retry.
        if (response == null || response.statusCode != 200 || response.data == null) {
            return false;
        }
        // A malformed reply throws here, which also ends in a retry.
        JSONObject reply = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
        ScanResult result = new ScanResult();
        read(reply.optJSONArray("cells"), result.cells, true);
        read(reply.optJSONArray("aps"), result.aps, false);
        // The ids that were asked for are passed along with the reply.
        db.syncScanResult(result, aps, cells);
        return true;
    }

    private static void read(JSONArray entries, List<ScanEntry> into, boolean cells) {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Cell ids are hashed the same way the rows are keyed, so reply entries match the CL
            // table; access points keep the BSSID number. Missing numbers read as 0.
            long id = cells ? KeyBuilder.hash(entry.optString("id")) : entry.optLong("id");
            into.add(new ScanEntry(id, entry.optInt("lat"), entry.optInt("lng"), entry.optInt("acc"),
                    entry.optInt("conf")));
        }
    }
}
