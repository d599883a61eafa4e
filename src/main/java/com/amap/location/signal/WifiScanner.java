/*
 * Runs Wi-Fi list collection on its own handler thread and keeps the latest list for readers on
 * other threads. Public calls only enqueue messages: 0 registers the list and state callbacks and
 * triggers a scan, 1 unregisters them and clears the queue, and 2 triggers a scan. Each updated
 * list replaces the stored one under listLock. In auto-scan mode every list callback schedules the
 * next message 2 with scanCount as the delay. getResult hands out copies, and rwLock keeps sends
 * from other threads from interleaving with the exclusive queue work of start and message 1.
 */
package com.amap.location.signal;

import com.amap.location.collection.ScanConfig;
import com.amap.location.collection.cache.ResultCache;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class WifiScanner {
    private HandlerWrapper scanner;
    private boolean autoScan;
    /**
     * Passed as the delay of each rescheduled message 2, not used as a count.
     */
    private int scanCount;
    /**
     * Replaced by reference on each updated callback; guarded by listLock.
     */
    private List<WifiInfo2> wifiList = new ArrayList();
    private final Object listLock = new Object();
    /**
     * elapsedRealtime of the last updated list, reset to 0 by unregisterListeners.
     */
    private long lastScanTime = 0L;
    /**
     * Timestamp of the first entry the list manager returns, or -1 when it has none; written only
     * from handler work.
     */
    private long latestTime = -1L;
    /**
     * The read lock covers ordinary sends, which may run together; the write lock covers start's
     * send and the queue clear in message 1, which must not overlap any send.
     */
    private ReentrantReadWriteLock rwLock;

    private ListCallback scanListener = new ListCallback() {
        @Override
        public void onList(final List<WifiInfo2> list, final boolean updated) {
            try {
                // Callbacks with updated false leave the stored list and time untouched and only
                // drive rescheduling.
                if (updated) {
                    synchronized (WifiScanner.this.listLock) {
                        WifiScanner owner = WifiScanner.this;
                        owner.lastScanTime = SupportRegistry.getClock().elapsedRealtime();
                        WifiScanner.this.wifiList = list;
                        ResultCache.replace(WifiScanner.this.wifiList);
                    }
                }
                if (WifiScanner.this.autoScan) {
                    WifiScanner.this.rwLock.readLock().lock();
                    try {
                        // Removing first keeps at most one delayed scan message pending, so each
                        // callback restarts the wait instead of adding another.
                        WifiScanner.this.scanner.removeMessages(2);
                        WifiScanner.this.scanner.sendEmptyMessageDelayed(2, WifiScanner.this.scanCount);
                    } finally {
                        WifiScanner.this.rwLock.readLock().unlock();
                    }
                }
                return;
            } catch (Throwable t) {
                Logger.debugCause("WifiScanner", t);
            }
        }
    };
    private JsonSink updateListener = new JsonSink() {
        public long getTimestamp() {
            return 16L;
        }

        public void writeJson(long code, JSONObject data) {
            if (code == getTimestamp()) {
                // Posting moves the refresh onto the handler thread, where message 0 also writes
                // latestTime.
                WifiScanner.this.scanner.post(new Runnable() {
                    public void run() {
                        refreshLatestTime();
                    }
                });
            }
        }
    };

    public WifiScanner(ScanConfig.Options options, CellRequest cellRequest) {
        this.autoScan = options.isAutoScan();
        this.scanCount = options.getScanCount();
        this.scanner = SupportRegistry.getThreadManager().newHandler(cellRequest, new ScanEventHandler());
        this.rwLock = new ReentrantReadWriteLock();
    }

    void start() {
        this.rwLock.writeLock().lock();
        try {
            this.scanner.sendEmptyMessage(0);
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    void pause() {
        this.rwLock.readLock().lock();
        try {
            this.scanner.sendEmptyMessage(1);
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Does nothing when a scan message is already queued, so repeated calls don't stack scans.
     */
    void resume() {
        this.rwLock.readLock().lock();
        try {
            if (!this.scanner.hasMessages(2))
                this.scanner.sendEmptyMessage(2);
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Cancels any queued or delayed scan; the next list callback in auto-scan mode schedules one
     * again.
     */
    void requestScan() {
        this.rwLock.readLock().lock();
        try {
            this.scanner.removeMessages(2);
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    long getLatestTime() {
        return this.latestTime;
    }

    boolean isWifiAvailable() {
        return (SupportRegistry.getComponentProvider().getListManager().isLoaded()) || (SupportRegistry.getComponentProvider().getListManager().isClosed());
    }

    ScanResult2 getResult() {
        ScanResult2 result = new ScanResult2();
        synchronized (this.listLock) {
            // With no stored list the result is empty and its timestamp stays 0.
            if (this.wifiList == null)
                return result;
            // Copying under listLock gives the caller a snapshot that later callbacks cannot
            // change.
            result.results.addAll(this.wifiList);
            result.timestamp = this.lastScanTime;
        }
        return result;
    }

    private void refreshLatestTime() {
        WifiInfo2 latest = SupportRegistry.getComponentProvider().getListManager().getFirst();
        if (latest != null) {
            this.latestTime = latest.timestamp;
            return;
        }
        this.latestTime = -1L;
    }

    private void registerListeners() {
        SupportRegistry.getComponentProvider().getListManager().readWithConfig(this.scanListener, this.scanner.getLooper());
        SupportRegistry.getComponentProvider().getStateChecker().checkStateWith(this.updateListener, this.scanner.getLooper());
    }

    private void unregisterListeners() {
        // Empties the list object received in the last update in place rather than dropping the
        // reference.
        synchronized (this.listLock) {
            this.lastScanTime = 0L;
            if (this.wifiList != null)
                this.wifiList.clear();
        }
        SupportRegistry.getComponentProvider().getStateChecker().checkState(this.updateListener);
        SupportRegistry.getComponentProvider().getListManager().read(this.scanListener);
    }

    private void triggerScan() {
        // Without auto-scan, or before the list manager is loaded, no scan is triggered.
        if (!this.autoScan)
            return;
        if (!SupportRegistry.getComponentProvider().getListManager().isLoaded())
            return;
        try {
            SupportRegistry.getComponentProvider().getListManager().isEmpty();
        } catch (Exception e) {
            Logger.debugCause("WifiScanner", e);
        }
    }

    static class ScanResult2 {
        long timestamp;
        List<WifiInfo2> results = new ArrayList();
    }

    private final class ScanEventHandler implements MessageCallback {
        private ScanEventHandler() {
        }

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            // Unknown codes fall through and are ignored; each case catches Throwable so the
            // handler thread keeps running.
            switch (what) {
                case 0:
                    try {
                        WifiScanner.this.registerListeners();
                        WifiScanner.this.triggerScan();
                        WifiScanner.this.refreshLatestTime();
                        return;
                    } catch (Throwable t) {
                        Logger.debugCause("WifiScanner", t);
                        return;
                    }
                case 1:
                    try {
                        WifiScanner.this.unregisterListeners();
                        // Clearing the queue last drops any scan still pending; the write lock
                        // waits until no other thread is mid-send.
                        WifiScanner.this.rwLock.writeLock().lock();
                        try {
                            WifiScanner.this.scanner.removeCallbacksAndMessages(null);
                        } finally {
                            WifiScanner.this.rwLock.writeLock().unlock();
                        }
                        return;
                    } catch (Throwable t) {
                        Logger.debugCause("WifiScanner", t);
                        return;
                    }
                case 2:
                    try {
                        WifiScanner.this.triggerScan();
                        return;
                    } catch (Throwable t) {
                        Logger.debugCause("WifiScanner", t);
                        return;
                    }
            }
        }
    }
}
