/*
 * Drives periodic network location for a set of tasks on one handler. request adds a task and may
 * start an immediate run. Each run first reschedules itself, then collects a fingerprint and
 * either sends it to the server or skips the request. deliver hands the outcome to every task.
 * Only one server request is in flight at a time (locating); its asynchronous reply is posted back
 * to the handler and delivered under the instance lock, like every other access to tasks. When the
 * server gives no valid position and the fallback is allowed, the offline engine answers instead,
 * and valid server results are fed back to that engine.
 */
package com.amap.location.network;

import com.amap.location.collection.cache.ResultCache;
import com.amap.location.config.ConfigManager;
import com.amap.location.core.LocationEngine;
import com.amap.location.filter.ResultFilter;
import com.amap.location.request.LocateClient;
import com.amap.location.request.RequestDataBuilder;
import com.amap.location.result.ResultLoader;
import com.amap.location.result.config.ApsConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.ComponentProvider;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.NetworkClient;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.task.PeriodicTask;
import com.amap.location.support.util.PeakTimeManager;
import com.amap.location.tunnel.Tunnel;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The network locator. While tasks are requested it locates on their looper at the shortest
 * interval among them: the Wi-Fi and cell fingerprint from the registered providers goes as a
 * V53 request to the location server (ApsConfig.APS_URL, read at each request) through the
 * registered network client; the decoded reply (or, where the strategy allows, the offline
 * engine's fix) is handed to every task, null when there is none.
 */
public class NlpLocator implements MessageCallback {
    private static final int MSG_LOCATE = 1;

    private final NlpRequest request;
    private final List<PeriodicTask> tasks = new ArrayList<>();
    /**
     * Created on the first request from that request's looper and then kept; loopers passed later
     * are not used.
     */
    private HandlerWrapper handler;
    /**
     * The previous fingerprint, passed to the next filterAndSort call.
     */
    private Fingerprint fingerprint = new Fingerprint();
    /**
     * True while a server request is outstanding; cleared by its reply or by a failure while
     * building it.
     */
    private boolean locating;
    /**
     * Wall-clock time of the last tunnel report. Starting at 0 lets the first valid result report.
     */
    private long lastReport;

    public NlpLocator(NlpRequest request) {
        this.request = request;
        // The offline engine is set up only when the strategy allows the fallback.
        if (request.strategy.isFallbackEnabled()) {
            LocationEngine.getInstance().init(request.locationConfig, ConfigManager.getDefaultConfig());
        }
    }

    /**
     * Drops every task and stops locating.
     */
    public synchronized void stop() {
        tasks.clear();
        if (handler != null) {
            // The handler is kept, so a later request resumes on the same looper.
            handler.removeMessages(MSG_LOCATE);
        }
    }

    /**
     * Removes the task; with none left locating stops.
     */
    public synchronized void submit(PeriodicTask task) {
        tasks.remove(task);
        if (tasks.isEmpty() && handler != null) {
            handler.removeMessages(MSG_LOCATE);
        }
    }

    /**
     * A passive task only receives what the others' requests bring; any other locates at once.
     */
    public synchronized void request(PeriodicTask task, boolean passive, CellRequest looper) {
        if (handler == null) {
            handler = SupportRegistry.getThreadManager().newHandler(looper, this);
        }
        // A task already held is not added twice, but it can still start a run.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        if (!passive) {
            // Removing first merges a pending run into this immediate one, so repeated requests
            // never stack runs.
            handler.removeMessages(MSG_LOCATE);
            handler.sendEmptyMessage(MSG_LOCATE);
        }
    }

    /**
     * Cloud "nl": npeaktime and ndrt, the peak hours in which the periodic requests are put off by
     * a random delay of up to ndrt seconds.
     */
    public static void applyConfig(JSONObject nl) {
        // A null config clears both values: no peak hours and no delay.
        PeakTimeManager.savePeakTimes("nl_peaktime_key", nl == null ? "" : nl.optString("npeaktime", ""));
        PeakTimeManager.savePeakCount("nl_randomtime_key", nl == null ? 0 : nl.optInt("ndrt", 0));
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object obj) {
        if (what == MSG_LOCATE) {
            locate();
        }
    }

    private synchronized void locate() {
        long interval = Long.MAX_VALUE;
        for (PeriodicTask task : tasks) {
            interval = Math.min(interval, task.getIntervalMillis());
        }
        // With no tasks, the method returns without rescheduling, which ends the loop until the
        // next request.
        if (interval == Long.MAX_VALUE) {
            return;
        }
        if (PeakTimeManager.isPeakTime(SupportRegistry.getClock().currentTimeMillis(),
                PeakTimeManager.getPeakTimes("nl_peaktime_key"))) {
            interval += PeakTimeManager.randomDelay(PeakTimeManager.getPeakCount("nl_randomtime_key"));
        }
        // Scheduled before the work, so the loop continues even when this run is skipped or fails.
        // Example: task intervals of 2000 and 5000 ms with a request.interval of 3000 ms put the
        // next run 3000 ms away.
        handler.sendEmptyMessageDelayed(MSG_LOCATE, Math.max(interval, request.interval));
        if (locating) {
            // While a request is still in flight this run is skipped; the next one is already
            // scheduled.
            return;
        }
        final Fingerprint current = collect();
        // A disabled strategy or nothing to locate still delivers, so tasks get null or the
        // offline fix.
        if (!request.strategy.isEnabled() || !ResultFilter.needsResult(current)) {
            deliver(null, current);
            return;
        }
        try {
            RequestEncoder encoder = LocateClient.getInstance().execute(RequestDataBuilder.buildRequest(
                    new NavMessageSource(), current, null, null, DeviceInfo.getDeviceId(), request.tag, null,
                    false, false, false, 5, DeviceInfo.getProviderType()));
            RequestConfig config = new RequestConfig();
            // uploadEnabled chooses https, and the path ends with the encoder's protocol version.
            config.url = (request.uploadEnabled ? "https://" : "http://") + ApsConfig.APS_URL
                    + encoder.getParams().getVersion();
            config.headers.putAll(encoder.getHeader().getHeaders());
            config.addHeader("User-Agent", request.userAgent);
            config.addSecurityHeaders();
            config.body = encoder.build().getBody();
            // ResultLoader reads the reply as a stream.
            config.enabled = false;
            config.timeoutMillis = request.strategy.getTimeoutMillis();
            // Set just before sending; if executeAsync throws, the catch below clears it.
            locating = true;
            SupportRegistry.getNetworkClient().executeAsync(config, new NetworkClient.ResponseCallback() {
                @Override
                public void onResult(HttpResponse response, RequestConfig requestConfig) {
                    // The reply is decoded on the network client's thread; only the delivery moves
                    // to the handler.
                    final LocationCallback result = response == null ? null : new ResultLoader(response).getResult();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Delivery takes the same lock as locate, so tasks never change under
                            // it.
                            synchronized (NlpLocator.this) {
                                locating = false;
                                deliver(result, current);
                            }
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            Logger.debugCause("NlpLocator", e);
            locating = false;
            deliver(null, current);
        }
    }

    /**
     * The cells and access points the providers hold now, cells filtered and sorted.
     */
    private Fingerprint collect() {
        ComponentProvider provider = SupportRegistry.getComponentProvider();
        // Cells are filtered and sorted against the previous fingerprint and the cached cells.
        Fingerprint current = ResultFilter.filterAndSort(provider.getCollector().getItems(), fingerprint,
                ResultCache.getCells());
        List<WifiInfo2> wifis = provider.getListManager().getList();
        if (wifis != null) {
            // The cached Wi-Fi list is replaced by this one before the list goes into the
            // fingerprint.
            ResultCache.replace(wifis);
            current.amapWifiList.addAll(wifis);
        }
        current.mainAmapWifi = provider.getListManager().getFirst();
        current.wifiUpdateSystemTime = SupportRegistry.getClock().elapsedRealtime();
        // Kept as the base for the next collect.
        fingerprint = current;
        return current;
    }

    /**
     * A reply without a position (the server knew none of the signals) counts as none.
     */
    private void deliver(LocationCallback result, Fingerprint current) {
        boolean valid = result != null && result.isValid();
        // An invalid server result is replaced by the offline fix when the fallback is on and the
        // engine is ready; otherwise it is passed on unchanged, null or not.
        if (!valid && request.strategy.isFallbackEnabled() && LocationEngine.getInstance().isReady()) {
            result = LocationEngine.getInstance().locate(current, true, new LocationCallback());
        } else if (valid) {
            result.setProvider("network");
            // Valid results are reported to the offline engine together with the fingerprint they
            // came from.
            LocationEngine.getInstance().report(current, result, "network");
            long now = SupportRegistry.getClock().currentTimeMillis();
            // At most one tunnel record per reportInterval ms, in the form
            // lat,lng,accuracy,retype.
            if (now - lastReport >= request.options.reportInterval) {
                lastReport = now;
                Tunnel.writeString(300019, result.getLatitude() + "," + result.getLongitude() + ","
                        + result.getAccuracy() + "," + result.getRetype());
            }
        }
        // Iterates over a copy, so a task that calls submit or stop from execute does not disturb
        // the loop; the lock is reentrant for the same thread.
        for (PeriodicTask task : new ArrayList<>(tasks)) {
            task.setLastRunTime(SupportRegistry.getClock().currentTimeMillis());
            task.execute(result, current);
        }
    }
}
