/*
 * Joins location fixes with the latest Wi-Fi and cell scans into SignalRecord objects for a
 * ResultListener. start puts a location Record and a score Reporter on the dispatcher. The first
 * valid GPS fix starts both scanners, and every valid fix builds a record from WifiScanner and
 * ScanCollector snapshots. Score reports switch Wi-Fi scan scheduling by motion level before they
 * reach the listener. stop only takes the listeners off the dispatcher; the scanners keep running
 * until stopCollecting is called.
 */
package com.amap.location.signal;

import com.amap.location.collection.ScanConfig;
import com.amap.location.collection.data.record.SignalRecord;
import com.amap.location.util.LocationCopier;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.motion.MotionCallback;
import com.amap.location.support.motion.MotionSensor;

import java.util.List;

public class SignalWrapper {
    /**
     * Serializes start and stop against each other.
     */
    private final Object lock = new Object();
    private boolean active;
    private boolean collecting = false;
    private boolean paused = false;
    private boolean running;
    private CellRequest options;
    private ResultListener callback;
    private WifiScanner wifiScanner;
    private ScanCollector scanCollector;
    private Record collectionListener;
    private Reporter signalListener;
    private MotionCallback scheduleListener;

    public SignalWrapper(ScanConfig.Options config, ResultListener listener, CellRequest cellRequest) {

        this.collectionListener = new Record("collection"){
            @Override
            public void process(LocationResult locationResult){
                if (locationResult == null) {
                    return;
                }
                LocationResult location = locationResult;
                if (!running) {
                    return;
                }

                // A satellite count of -1 drops the fix before the GPS check.
                if (paused || location.getSatellites() == -1) {
                    return;
                }
                try {
                    // Only fixes from the "gps" provider with coordinates strictly inside the
                    // latitude and longitude ranges pass.
                    if (!LocationCopier.isValidGps(location)) {
                        return;
                    }
                    startCollecting();
                    if (callback != null) {
                        // getResult returns a copied list, so later scan updates do not change
                        // this record.
                        WifiScanner.ScanResult2 result = wifiScanner.getResult();
                        SignalRecord signalRecord = new SignalRecord();
                        signalRecord.location = location;
                        signalRecord.wifis = result.results;
                        signalRecord.latestTime = wifiScanner.getLatestTime();
                        signalRecord.wifiAvailable = wifiScanner.isWifiAvailable();
                        // The elapsedRealtime of the current Wi-Fi list, or 0 when no list has
                        // arrived since start or the last pause.
                        signalRecord.timestamp = result.timestamp;
                        // The int strength is narrowed to a byte, so values outside -128..127 wrap
                        // around.
                        signalRecord.signalStrength = (byte) SupportRegistry.getComponentProvider().getCollector().getSignalStrength();
                        signalRecord.cellLastUpdate = SupportRegistry.getComponentProvider().getCollector().getLastUpdate();
                        // May be a stored list up to 15 s old when caching is enabled, or null if
                        // the collector has none.
                        signalRecord.cells = scanCollector.getResults();
                        signalRecord.cellEnabled = scanCollector.isEnabled();
                        callback.onRecord(location, signalRecord);
                    }
                } catch (Throwable t) {
                    Logger.debugCause("SignalWrapper", t);
                }
            }
            @Override
            public void update(String name, int value){

            }
            @Override
            public void setName(String name){

            }
            @Override
            public void appendTag(String tag){

            }
        };
        this.signalListener = new Reporter() {
            public void reportCode(int code) {
            }

            public void reset() {
            }

            public void flush() {
            }

            @Override
            public void reportWithScore(final int level, final float score, final List<SatelliteInfo> satelliteInfoList) {
                // Scan scheduling is updated before the listener sees the score, and even when no
                // listener is set.
                onMotionLevel(level);
                if (callback != null)
                    callback.onScanUpdate(level, score, satelliteInfoList);
            }
        };
        this.scheduleListener = new MotionCallback() {

        };
        this.options = cellRequest;
        this.callback = listener;
        this.wifiScanner = new WifiScanner(config, cellRequest);
        this.scanCollector = new ScanCollector(config, cellRequest);
    }

    public void start() {
        synchronized (this.lock) {
            this.running = true;
            try {
                this.collectionListener.setActive(true);
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.collectionListener, this.options);
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.signalListener, this.options);
                MotionSensor.register(this.scheduleListener);
            } catch (Throwable t) {
                Logger.debugCause("SignalWrapper", t);
            }
        }
    }

    public void stop() {
        synchronized (this.lock) {
            this.running = false;
            try {
                // Listeners go back in the reverse order of start, through the one-argument offer.
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.signalListener);
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.collectionListener);
                MotionSensor.unregister(this.scheduleListener);
            } catch (SecurityException e) {
                Logger.logError(e);
            } catch (Throwable t) {
                Logger.debugCause("SignalWrapper", t);
            }
        }
    }

    /**
     * A second call while collecting does nothing, so each scanner's start runs once per
     * collecting period.
     */
    private void startCollecting() {
        if (!this.collecting) {
            this.wifiScanner.start();
            this.scanCollector.start();
        }
        this.collecting = true;
    }

    /**
     * Stops the cell collector and pauses the Wi-Fi scanner; the next accepted fix starts both
     * again through startCollecting.
     */
    public void stopCollecting() {
        if (this.collecting) {
            this.scanCollector.stop();
            this.wifiScanner.pause();
        }
        this.collecting = false;
    }

    private void onMotionLevel(int level) {
        // Levels below 4 count as active. The flag starts false, so a first report of 5 changes
        // nothing. A later 2 flips it to true and calls requestScan, and a following 6 flips it
        // back and calls resume.
        boolean active = level < 4;
        if (this.active != active) {
            this.active = active;
            if (active) {
                this.wifiScanner.requestScan();
            } else {
                this.wifiScanner.resume();
            }
        }
    }

    public static abstract interface ResultListener {
        public abstract void onRecord(LocationResult location, SignalRecord record);

        public abstract void onScanUpdate(int level, float score, List<SatelliteInfo> satellites);
    }
}
