/*
 * Reads Wi-Fi state from Android's WifiManager behind the Reader interface, through a singleton
 * facade that lazily builds one WifiProviderImpl. readWithConfig stores a ListCallback and
 * registers ScanResultsReceiver for scan-result broadcasts, and isEmpty starts a scan. Each
 * broadcast that follows makes the receiver call getList and pass a non-empty list to the
 * callback; read unregisters the receiver. The remaining methods are one-off queries: getFirst
 * converts the current connection, isLoaded reports whether Wi-Fi is on and isClosed reports
 * whether always-available scanning is on.
 */
package com.amap.a.a.e.bluetooth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.provider.AmapLocationProvider;
import com.amap.a.a.e.util.PermissionUtils;
import com.amap.a.a.e.util.SystemServices;

import java.util.ArrayList;
import java.util.List;

public class WifiProvider
        extends Lazy<Reader>
        implements Reader {
    private static final WifiProvider INSTANCE = new WifiProvider();

    @Override
    public Reader create() {
        return createImpl();
    }

    /**
     * Private, so INSTANCE is the only facade.
     */
    private WifiProvider() {
    }

    public static WifiProvider getInstance() {
        return INSTANCE;
    }

    public Reader createImpl() {
        return new WifiProviderImpl();
    }

    @Override
    public List<WifiInfo2> getList() {
        // The first call of any delegating method creates the implementation through Lazy.get().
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
    public boolean readWithConfig(ListCallback callback, CellRequest request) {
        return get().readWithConfig(callback, request);
    }

    @Override
    public boolean read(ListCallback callback) {
        return get().read(callback);
    }

    @Override
    public boolean isLoaded() {
        return get().isLoaded();
    }

    @Override
    public boolean isClosed() {
        return get().isClosed();
    }

    class WifiProviderImpl
            implements Reader {
        /**
         * Package-private so that ScanResultsReceiver can read it; readWithConfig sets it and read
         * does not clear it.
         */
        ListCallback callback;
        private BroadcastReceiver scanReceiver;

        WifiProviderImpl() {
            // A single receiver instance, so read unregisters exactly the receiver that
            // readWithConfig registered.
            scanReceiver = new ScanResultsReceiver(this);
        }

        /**
         * 获得扫描的wifi列表
         */
        @Override
        public List<WifiInfo2> getList() {
            // Without fine location permission the result is an empty list, and an exception gives
            // null; ScanResultsReceiver delivers neither.
            if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.debug("syswifiprd", "getScanResults: no loc permission");
                return new ArrayList<WifiInfo2>();
            }
            try {
                return toScanInfoList(SystemServices.getWifiManager()
                                .getScanResults());
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return null;
            }
        }

        /**
         * 获得连接中的一个wifi
         */
        @Override
        public WifiInfo2 getFirst() {
            try {
                // Returns null when no connection info is available, when its BSSID parses to 0,
                // or on an exception.
                return toConnectionInfo(SystemServices.getWifiManager()
                                .getConnectionInfo());
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return null;
            }
        }

        /**
         * 开始扫描wifi
         */
        @Override
        public boolean isEmpty() {
            // Requires CHANGE_WIFI_STATE and returns startScan's result; it returns false when the
            // permission is missing or an exception occurs.
            if (!PermissionUtils.hasPermission(
                    Manifest.permission.CHANGE_WIFI_STATE)) {
                Logger.debug("syswifiprd", "startScan: no loc permission");
                return false;
            }
            try {
                return SystemServices.getWifiManager().startScan();
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return false;
            }
        }

        /**
         * 注册监听扫描wifi结果的广播接收器
         */
        @Override
        public boolean readWithConfig(ListCallback callback,
                                      CellRequest request) {
            // The callback is set before registering, so the first broadcast finds it; if
            // registration fails, the callback stays set and false is returned.
            this.callback = callback;
            try {
                AmapLocationProvider.getContext().registerReceiver(
                        scanReceiver,
                        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                return true;
            } catch (Throwable e) {
                Logger.infoWithCause("syswifiprd", "", e);
            }
            return false;
        }

        /**
         * 解除注册扫描wifi结果的广播接收器
         */
        @Override
        public boolean read(ListCallback callback) {
            // The callback argument is unused; unregistering a receiver that is not registered
            // throws, which is only logged, and the result is always true.
            try {
                AmapLocationProvider.getContext().unregisterReceiver(scanReceiver);
            } catch (Throwable e) {
                Logger.infoWithCause("syswifiprd", "", e);
            }
            return true;
        }

        /**
         * wifi是否打开
         */
        @Override
        public boolean isLoaded() {
            try {
                return SystemServices.getWifiManager().isWifiEnabled();
            } catch (Exception e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return false;
            }
        }

        /**
         * WIFI后台总开关是否打开  Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE
         */
        @Override
        public boolean isClosed() {
            try {
                // Only SecurityException is turned into false here.
                return SystemServices.getWifiManager().isScanAlwaysAvailable();
            } catch (SecurityException e) {
                Logger.infoWithCause("syswifiprd", "", e);
                return false;
            }
        }

        /**
         * A null result list gives an empty list, and null entries are skipped.
         */
        private List<WifiInfo2> toScanInfoList(List<ScanResult> results) {
            List<WifiInfo2> list = new ArrayList<WifiInfo2>();
            if (results != null) {
                for (ScanResult result : results) {
                    WifiInfo2 info = toScanInfo(result);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
            return list;
        }

        private WifiInfo2 toScanInfo(ScanResult result) {
            if (result != null) {
                WifiInfo2 info = new WifiInfo2(false);
                info.bssid = WifiInfo2.parseBssid(result.BSSID);
                info.rssi = (short) result.level;
                info.ssid = result.SSID;
                info.frequency = result.frequency;
                // ScanResult.timestamp is in microseconds since boot, so dividing by 1000 gives
                // milliseconds on the elapsedRealtime clock. Example: 5,000,000,000 µs becomes
                // 5,000,000 ms, and with elapsedRealtime at 5,012,500 ms the age is 12 s.
                info.timestamp = result.timestamp / 1000;
                info.age = (short) ((SupportRegistry.getClock().elapsedRealtime()
                        - info.timestamp) / 1000);
                // A timestamp later than the clock reading would give a negative age, so the age
                // is clamped to 0.
                if (info.age < 0) {
                    info.age = 0;
                }
                return info;
            }
            return null;
        }

        private WifiInfo2 toConnectionInfo(WifiInfo result) {
            if ((result != null)
                    && (0L != WifiInfo2.parseBssid(result.getBSSID()))) {
                WifiInfo2 info = new WifiInfo2(true);
                info.frequency = result.getFrequency();
                info.bssid = WifiInfo2.parseBssid(result.getBSSID());
                info.rssi = result.getRssi();
                info.ssid = result.getSSID();
                // Stamped with the current time, so the age computed next is 0, apart from the
                // time that passes between the two clock reads.
                info.timestamp = SupportRegistry.getClock().elapsedRealtime();
                info.age = (short) ((SupportRegistry
                        .getClock().elapsedRealtime() - info.timestamp) / 1000);
                if (info.age < 0) {
                    info.age = 0;
                }
                return info;
            }
            return null;
        }
    }
}
