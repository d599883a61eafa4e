/*
 * Wraps the platform WifiManager behind a lazily built singleton Reader: every call on WifiService
 * goes through get() to one WifiServiceImpl. The impl converts platform scan results and the
 * current connection into WifiInfo2 records, can start a scan, and reports the wifi-enabled and
 * scan-always-available flags. readWithConfig registers a receiver for scan-result broadcasts and
 * remembers the callback. Each broadcast then fetches the results on the SignalThreads executor
 * and hands a non-empty list to that callback, until read unregisters the receiver. Platform
 * failures are logged and turned into null or false.
 */
package com.amap.location.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.location.support.request.CellRequest;
import com.amap.location.system.PermissionChecker;
import com.amap.location.system.SignalThreads;
import com.amap.location.system.SystemServices;
import com.amap.location.core2.ComponentProvider;
import com.amap.location.support.SupportRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiService extends LazyValue<Reader> implements Reader
{
    private static final WifiService instance = new WifiService();

    private WifiService() {}

    public static WifiService getInstance() {
        return instance;
    }

    @Override
    public Reader create() {
        return newReader();
    }

    /**
     * Returns a fresh impl with its own receiver and callback field on every call; only create()
     * supplies the shared one.
     */
    public Reader newReader() {
        return new WifiServiceImpl();
    }

    @Override
    public List<WifiInfo2> getList() {
        return get().getList();
    }

    @Override
    public WifiInfo2 getFirst() {
        return get().getFirst();
    }

    @Override
    public boolean isEmpty() {
        return get().isEmpty();
    }

    @Override
    public boolean readWithConfig(ListCallback wifiListener, CellRequest cellRequest) {
        return get().readWithConfig(wifiListener, cellRequest);
    }

    @Override
    public boolean read(ListCallback wifiListener) {
        return get().read(wifiListener);
    }

    @Override
    public boolean isLoaded() {
        return get().isLoaded();
    }

    @Override
    public boolean isClosed() {
        return get().isClosed();
    }

    class WifiServiceImpl
            implements Reader
    {
        /**
         * Set by readWithConfig and read by the scan task when it runs; read() leaves it set.
         */
        ListCallback wifiListener;

        @Override
        public List<WifiInfo2> getList() {
            // Missing fine-location permission gives an empty list while an exception gives null,
            // so callers can tell the two apart.
            if (!PermissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.infoFlagged("syswifiprd",  "getScanResults: no loc permission", true);
                return new ArrayList<>();
            }
            try {
                return toScanInfoList(SystemServices.getWifiManager().getScanResults());
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return null;
            }
        }

        @Override
        public WifiInfo2 getFirst() {
            try {
                // Returns null when there is no connection info, when its BSSID parses to 0, or
                // when the call throws.
                return toConnectionInfo(SystemServices.getWifiManager().getConnectionInfo());
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return null;
            }
        }

        @Override
        public boolean isEmpty() {
            // Starts a scan and returns WifiManager's answer; without CHANGE_WIFI_STATE it returns
            // false without trying.
            if (!PermissionChecker.hasPermission("android.permission.CHANGE_WIFI_STATE")) {
                Logger.infoFlagged("syswifiprd", "startScan: no loc permission", true);
                return false;
            }
            try {
                return SystemServices.getWifiManager().startScan();
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return false;
            }
        }

        @Override
        public boolean readWithConfig(ListCallback listener, CellRequest cellRequest) {
            boolean ret = false;
            // The callback is stored before registering, so a broadcast arriving right after
            // registration already has a target.
            wifiListener = listener;
            try {
                ComponentProvider.getContext().registerReceiver(scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
                ret = true;
            } catch (Throwable th) {
                Logger.infoWithCause("syswifiprd", "", th);
            }
            return ret;
        }

        @Override
        public boolean read(ListCallback dataSink) {
            try {
                // Unregisters the scan receiver and returns true even when that throws, e.g. when
                // it was never registered; the argument is not used.
                ComponentProvider.getContext().unregisterReceiver(scanReceiver);
            } catch (Throwable e) {
                Logger.infoWithCause("syswifiprd", "", e);
            }
            return true;
        }

        @Override
        public boolean isLoaded() {
            try {
                return SystemServices.getWifiManager().isWifiEnabled();
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return false;
            }
        }

        @Override
        public boolean isClosed() {
            try {
                // Only SecurityException is caught here; other exceptions propagate to the caller.
                return SystemServices.getWifiManager().isScanAlwaysAvailable();
            } catch (SecurityException e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return false;
            }
        }

        private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent)
        {
            if(intent == null || !"android.net.wifi.SCAN_RESULTS".equals(intent.getAction()))
            {
                return;
            } else
            {
                // A missing resultsUpdated extra, or no extras at all, counts as updated results.
                boolean resultsUpdated = true;
                if(intent.getExtras() != null)
                {
                    resultsUpdated = intent.getExtras().getBoolean("resultsUpdated", true);
                }
                final boolean ret = resultsUpdated;
                // Results are fetched and delivered on the SignalThreads executor rather than
                // inside onReceive; getList's permission check applies there too.
                SignalThreads.getExecutor().execute(new Runnable() {

                    @Override
                    public void run()
                    {
                        List<WifiInfo2> wifiScan = getList();
                        // Null or empty lists are not delivered, so the callback never sees an
                        // empty scan.
                        if(wifiScan != null && wifiScan.size() > 0 && wifiListener != null)
                            wifiListener.onList(wifiScan, ret);
                    }
                });
                return ;
            }
        }


    };

        private List<WifiInfo2> toScanInfoList(List<ScanResult> list)
        {
            List<WifiInfo2> scanResults = new ArrayList<WifiInfo2>();
            // A null platform list yields an empty list, and null entries are skipped.
            if(list != null)
            {
                ScanResult scanResult;
                for(Iterator<ScanResult> iterator = list.iterator(); iterator.hasNext(); )
                {
                    scanResult = iterator.next();
                    WifiInfo2 wifiInfo2 = toScanInfo(scanResult);
                    if(wifiInfo2 != null)
                        scanResults.add(wifiInfo2);
                }

            }
            return scanResults;
        }

        private WifiInfo2 toScanInfo(ScanResult scanResult)
        {
            if(scanResult == null)
            {
                return null;
            } else
            {
                WifiInfo2 wifi = new WifiInfo2(false);
                wifi.bssid = WifiInfo2.parseBssid(scanResult.BSSID);
                wifi.rssi = (short)scanResult.level;
                wifi.ssid = scanResult.SSID;
                wifi.frequency = scanResult.frequency;
                // Scan timestamps are in microseconds since boot
                wifi.timestamp = scanResult.timestamp / 1000L;
                // Age in whole seconds from boot-time clocks: a result stamped 5,000,000 µs
                // becomes 5000 ms, and with elapsedRealtime at 12,500 ms the age is 7500 / 1000 =
                // 7; the short cast keeps only 16 bits, and a negative age is clamped to 0.
                wifi.age = (short)(int)((SupportRegistry.getClock().elapsedRealtime() - wifi.timestamp) / 1000L);
                if(wifi.age < 0)
                    wifi.age = 0;
                return wifi;
            }
        }

        private WifiInfo2 toConnectionInfo(WifiInfo wifiInfo)
        {
            // No connection info, or a BSSID that parseBssid turns into 0, gives null.
            if(wifiInfo == null || 0L == WifiInfo2.parseBssid(wifiInfo.getBSSID()))
            {
                return null;
            } else
            {
                WifiInfo2 wifi = new WifiInfo2(true);
                wifi.frequency = wifiInfo.getFrequency();
                wifi.bssid = WifiInfo2.parseBssid(wifiInfo.getBSSID());
                wifi.rssi = wifiInfo.getRssi();
                wifi.ssid = wifiInfo.getSSID();
                // Connection info has no sample time, so it is stamped now; the age then comes
                // from two back-to-back clock reads and is 0 unless they fall a full second apart.
                wifi.timestamp = SupportRegistry.getClock().elapsedRealtime();
                wifi.age = (short)(int)((SupportRegistry.getClock().elapsedRealtime() - wifi.timestamp) / 1000L);
                if(wifi.age < 0)
                    wifi.age = 0;
                return wifi;
            }
        }
    }
}
