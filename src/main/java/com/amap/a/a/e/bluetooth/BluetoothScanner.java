/*
 * Collects nearby Bluetooth devices in two phases, classic discovery and a 10 second LE scan, and
 * appends each phase's results as one list to a BatchSink. A caller stores the sink with
 * acceptsWithConfig, then requests phases with acceptsType, using bit 1 for classic and bit 2 for
 * LE. The bits accumulate in pendingActions; each finished phase clears its bit and starts the
 * other phase if that bit is still set. Found devices are written into two shared maps by
 * runnables posted to the scheduler's handler, and each flush stamps every entry with the delivery
 * time. accepts stops both phases.
 */
package com.amap.a.a.e.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amap.a.a.e.util.PermissionUtils;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.a.a.e.util.SystemServices;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.bluetooth.BatchSink;
import com.amap.location.support.manager.bluetooth.Filter;
import com.amap.location.support.util.MacUtils;
import com.amap.provider.AmapLocationProvider;
import com.amap.provider.ble.BleScanResult;
import com.amap.provider.ble.ScanRecordUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton whose Filter methods forward to the object returned by the inherited get(), cast to
 * Filter; create() supplies that object as a new BluetoothDiscoverer.
 */
public class BluetoothScanner extends Lazy implements Filter {
    private static final BluetoothScanner instance = new BluetoothScanner();
    /**
     * While this or scanning is set, acceptsType only records the requested bit and starts
     * nothing.
     */
    private boolean discovering;
    private boolean scanning;
    /**
     * Shared guard, so the discovery receiver is registered at most once and unregistered only
     * when it is registered.
     */
    private boolean receiverRegistered;
    /**
     * Classic results keyed by the MAC parsed to a long; concurrent maps let posted writes and
     * flush iterations overlap without a ConcurrentModificationException.
     */
    private Map<Long, BluetoothDevice2> classicDevices;
    /**
     * LE results; BluetoothLeCallback writes them, which is why this field is package-visible.
     */
    Map<Long, BluetoothDevice2> leDevices;

    private BluetoothScanner() {
        leDevices = new ConcurrentHashMap<>();
        classicDevices = new ConcurrentHashMap<>();
    }

    @Override
    public Object create() {
        return this.createDiscoverer();
    }

    public static BluetoothScanner getInstance() {
        return instance;
    }

    /**
     * Each call returns a new discoverer with its own handler, receiver and LE callback, while all
     * of them share this scanner's maps and flags.
     */
    public Filter createDiscoverer() {
        return new BluetoothDiscoverer();
    }

    /**
     * Only the sink reaches the discoverer; the request argument has no effect there.
     */
    @Override
    public boolean acceptsWithConfig(BatchSink listener, CellRequest cellRequest) {
        return ((Filter) this.get()).acceptsWithConfig(listener, cellRequest);
    }

    @Override
    public boolean accepts(BatchSink listener) {
        return ((Filter) this.get()).accepts(listener);
    }

    @Override
    public boolean acceptsType(int type) {
        return ((Filter) this.get()).acceptsType(type);
    }

    /**
     * Runs the two-phase scan; most of its state changes happen inside synchronized(this) on the
     * discoverer.
     */
    public class BluetoothDiscoverer implements Filter {
        final BluetoothScanner owner;
        /**
         * Handler that receives the LE timeout message and runs every map write posted by the
         * receiver and the LE callback.
         */
        HandlerWrapper scheduler;
        private BluetoothAdapter adapter;
        private IntentFilter intentFilter;
        private BroadcastReceiver discoveryReceiver;
        private BluetoothLeScanner scanner;
        private ScanCallback leScanCallback;
        private BatchSink listener;
        /**
         * Bit set of requested phases, 1 for classic discovery and 2 for the LE scan; a bit is
         * cleared only after that phase's list has been appended to the listener.
         */
        private int pendingActions;

        public BluetoothDiscoverer() {
            this.owner = BluetoothScanner.this;
            this.intentFilter = new IntentFilter();
            // Exceptions from intent handling are logged, so they never escape onReceive.
            this.discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        handleIntent(intent);
                    } catch (Exception e) {
                        Logger.debugCause("bluetooth", e);
                    }

                }
            };
            this.leScanCallback = new BluetoothLeCallback(this);
            // DISCOVERY_STARTED is registered too, but handleIntent takes no action on it.
            this.intentFilter.addAction("android.bluetooth.device.action.FOUND");
            this.intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            this.intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            this.scheduler = SupportRegistry.getThreadManager().newHandler(SignalThreads.getCallback(), new MessageCallback() {
                @Override
                public void handleMessage(int what, int arg1, int arg2, Object obj) {
                    // 100: the LE scan time is up
                    if (what == 100) {
                        BluetoothDiscoverer.this.stopLeScan();
                        flushLeResults();
                    }

                }

                // Runs after the LE timeout. It delivers the LE map as type 2 and clears bit 2,
                // then starts classic discovery if bit 1 was requested in the meantime. Without a
                // listener nothing is delivered and both bits stay set.
                private void flushLeResults() {
                    synchronized (this) {
                        try {
                            if (BluetoothDiscoverer.this.listener != null) {
                                if ((BluetoothDiscoverer.this.pendingActions & 2) == 2) {
                                    List devices = new ArrayList();
                                    Iterator keys = BluetoothDiscoverer.this.owner.leDevices.keySet().iterator();

                                    while (keys.hasNext()) {
                                        Long key = (Long) keys.next();
                                        BluetoothDevice2 device = BluetoothDiscoverer.this.owner.leDevices.get(key);
                                        // The delivery time is kept apart from lastScanTimestamp,
                                        // which records when the device was last seen.
                                        device.interfaceTimestamp = SupportRegistry.getClock().currentTimeMillis();
                                        devices.add(device);
                                    }

                                    BluetoothDiscoverer.this.listener.append(2, devices);
                                    BluetoothDiscoverer.this.pendingActions = BluetoothDiscoverer.this.pendingActions & ~2;
                                }

                                if ((BluetoothDiscoverer.this.pendingActions & 1) == 1) {
                                    BluetoothDiscoverer.this.startClassicDiscovery();
                                }
                            }
                        } catch (Exception e) {
                            Logger.debugCause("bluetooth", e);
                        }

                    }
                }
            });
        }

        @Override
        public boolean acceptsWithConfig(BatchSink listener, CellRequest cellRequest) {
            // Stores the sink that both flushes append to; a later call replaces it.
            this.listener = listener;
            return true;
        }

        @Override
        public boolean accepts(BatchSink listener) {
            // Stops both phases but leaves pendingActions as it is, so a later acceptsType call
            // restarts any phase that never finished. The result does not depend on whether each
            // stop succeeded.
            try {
                this.stopClassicDiscovery();
                this.stopLeScan();
                return true;
            } catch (Exception e) {
                Logger.debugCause("bluetooth", e);
                return false;
            }
        }

        @Override
        public boolean acceptsType(int type) {
            // Example: acceptsType(2) while classic discovery runs only sets bit 2 and returns
            // true, and flushResults starts the LE scan when discovery finishes. If both bits are
            // set and nothing runs, classic goes first.
            synchronized (this) {
                this.pendingActions |= type;
                if (this.owner.discovering || this.owner.scanning) {
                    return true;
                }

                if ((this.pendingActions & 1) == 1) {
                    return this.startClassicDiscovery();
                } else {
                    return (this.pendingActions & 2) == 2 ? this.startLeScan() : false;
                }
            }
        }

        private boolean startClassicDiscovery() {
            synchronized (this) {
                try {
                    // prepareBluetooth also refreshes adapter, which the following startDiscovery
                    // call depends on.
                    if (this.prepareBluetooth()) {
                        // Each discovery starts from an empty map, so devices from an earlier run
                        // are not reported again.
                        this.owner.classicDevices.clear();
                        // The receiver is registered before startDiscovery so no FOUND or FINISHED
                        // broadcast is missed, and it is removed again if the start is refused.
                        this.setReceiverRegistered(true);
                        if (!this.adapter.startDiscovery()) {
                            this.setReceiverRegistered(false);
                            return false;
                        }
                        this.owner.discovering = true;
                        return true;
                    }
                } catch (Exception e) {
                    Logger.debugCause("bluetooth", e);
                }

                return false;
            }
        }

        private boolean stopClassicDiscovery() {
            synchronized (this) {
                try {
                    this.setReceiverRegistered(false);
                    this.owner.discovering = false;
                    // The receiver is removed and the flag cleared even when cancelDiscovery is
                    // skipped for lack of permission.
                    if (PermissionUtils.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
                        this.adapter.cancelDiscovery();
                    } else {
                        Logger.debug("bluetooth", "no bluetooth admin permission");
                    }
                } catch (Exception e) {
                    Logger.debugCause("bluetooth", e);
                    return false;
                }

                return true;
            }
        }

        private boolean startLeScan() {
            synchronized (this) {
                try {
                    // LE needs an enabled adapter with all three permissions and the bluetooth_le
                    // system feature; getBluetoothLeScanner can still return null, which ends the
                    // attempt.
                    if (this.prepareBluetooth() && this.isBleSupported()) {
                        this.scanner = this.adapter.getBluetoothLeScanner();
                        if (this.scanner == null) {
                            return false;
                        } else {
                            this.owner.leDevices.clear();
                            // Scan mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY, and null filters
                            // let every advertising device be reported.
                            ScanSettings settings = (new android.bluetooth.le.ScanSettings.Builder()).setScanMode(2).build();
                            this.scanner.startScan((List) null, settings, this.leScanCallback);
                            this.owner.scanning = true;
                            // stop the LE scan after 10 seconds
                            this.scheduler.removeMessages(100);
                            this.scheduler.sendMessageDelayed(100, 0, 0, (Object) null, 10000L);
                            return true;
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Logger.debugCause("bluetooth", e);
                    return false;
                }
            }
        }

        private boolean stopLeScan() {
            synchronized (this) {
                try {
                    // The timeout is cancelled even if the stop cannot go ahead; scanning is
                    // cleared only when stopScan was actually called.
                    this.scheduler.removeMessages(100);
                    if (this.scanner != null && this.leScanCallback != null && PermissionUtils.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
                        this.scanner.stopScan(this.leScanCallback);
                        this.owner.scanning = false;
                        return true;
                    }
                } catch (Exception e) {
                    Logger.debugCause("bluetooth", e);
                    return false;
                }

                return false;
            }
        }

        /**
         * Any failure while querying the package manager counts as no LE support.
         */
        public boolean isBleSupported() {
            try {
                PackageManager packageManager = SystemServices.getPackageManager2();
                return packageManager.hasSystemFeature("android.hardware.bluetooth_le");
            } catch (Exception e) {
                Logger.debugCause("bluetooth", e);
                return false;
            }
        }

        /**
         * Checks run in this order and the first failure returns false: adapter present, adapter
         * enabled, then the BLUETOOTH, BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION permissions. The
         * adapter field is overwritten even when a later check fails.
         */
        private boolean prepareBluetooth() {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
            if (this.adapter == null) {
                return false;
            }

            if (!this.adapter.isEnabled()) {
                return false;
            }

            if (!PermissionUtils.hasPermission("android.permission.BLUETOOTH")) {
                Logger.debug("bluetooth", "prepareBluetooth: no bluetooth permission");
                return false;
            }

            if (!PermissionUtils.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
                Logger.debug("bluetooth", "prepareBluetooth: no bluetooth admin permission");
                return false;
            }

            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug("bluetooth", "prepareBluetooth: no loc permission");
                return false;
            }

            return true;
        }

        private void handleIntent(Intent intent) {
            synchronized (this) {
                try {
                    String action = intent.getAction();
                    BluetoothDevice device = null;
                    // DISCOVERY_FINISHED closes the classic phase: discovery is stopped, its
                    // results are flushed and the LE scan may start. Any other action that is not
                    // FOUND is ignored.
                    if (!Objects.equals(action, "android.bluetooth.device.action.FOUND")) {
                        if (Objects.equals(action, "android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                            this.stopClassicDiscovery();
                            this.flushResults();
                        }

                        return;
                    }

                    device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // 127 is stored as the RSSI when the broadcast carries no RSSI extra.
                    short rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", (short) 127);
                    int deviceType = device.getType();
                    // LE-only devices are collected by the LE scan
                    if (deviceType != 2) {
                        this.reportClassicDevice(device, rssi);
                    }
                } catch (Exception e) {
                    Logger.debugCause("bluetooth", e);
                }

            }
        }

        /**
         * Mirrors the LE flush. It delivers the classic map as type 1 and clears bit 1, then
         * starts the LE scan if bit 2 is pending. Without a listener nothing is delivered and the
         * bits remain set.
         */
        private void flushResults() {
            synchronized (this) {
                if (this.listener != null) {
                    if ((this.pendingActions & 1) == 1) {
                        List devices = new ArrayList();
                        Iterator keys = this.owner.classicDevices.keySet().iterator();

                        while (keys.hasNext()) {
                            Long key = (Long) keys.next();
                            BluetoothDevice2 device = this.owner.classicDevices.get(key);
                            device.interfaceTimestamp = SupportRegistry.getClock().currentTimeMillis();
                            devices.add(device);
                        }

                        this.listener.append(1, devices);
                        this.pendingActions &= ~1;
                    }

                    if ((this.pendingActions & 2) == 2) {
                        this.startLeScan();
                    }
                }

            }
        }

        /**
         * Accepts -127 to 126, so a tx power still at 127 fails. Example: txPower -59 with rssi
         * -70 passes both checks and gets a distance, while txPower 127 leaves the distance unset.
         */
        private boolean isValidRssi(int rssi) {
            return rssi >= -127 && rssi <= 126;
        }

        /**
         * Registers or unregisters at most once, tracked in the owner's flag; registration errors
         * are only logged.
         */
        private void setReceiverRegistered(boolean registered) {
            try {
                if (registered) {
                    if (!this.owner.receiverRegistered) {
                        AmapLocationProvider.getContext().registerReceiver(this.discoveryReceiver, this.intentFilter);
                        this.owner.receiverRegistered = true;
                    }
                } else if (this.owner.receiverRegistered) {
                    AmapLocationProvider.getContext().unregisterReceiver(this.discoveryReceiver);
                    this.owner.receiverRegistered = false;
                }
            } catch (Exception e) {
                Logger.debugCause("bluetooth", e);
            }
        }

        /**
         * The map update is posted to the scheduler, so it runs on the handler's thread in
         * broadcast order; if there is no scheduler, the sighting is dropped.
         */
        private void reportClassicDevice(final BluetoothDevice device, final int rssi) {
            if (this.scheduler != null) {
                this.scheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothDevice2 entry;
                        // A new MAC gets a full entry. A known MAC only refreshes its last-seen
                        // time and RSSI, so the name and class from the first sighting are kept.
                        if (!BluetoothDiscoverer.this.owner.classicDevices.containsKey(MacUtils.parseMac(device.getAddress()))) {
                            entry = buildClassicEntry(device, rssi);
                            if (entry == null) {
                                return;
                            }
                            entry.lastScanTimestamp = SupportRegistry.getClock().currentTimeMillis();
                            BluetoothDiscoverer.this.owner.classicDevices.put(MacUtils.parseMac(device.getAddress()), entry);
                        } else {
                            entry = BluetoothDiscoverer.this.owner.classicDevices.get(MacUtils.parseMac(device.getAddress()));
                            entry.lastScanTimestamp = SupportRegistry.getClock().currentTimeMillis();
                            entry.rssi = rssi;
                        }

                    }
                });
            }
        }

        /**
         * Returns null if fillDeviceInfo throws, and reportClassicDevice then skips the device.
         */
        private BluetoothDevice2 buildClassicEntry(BluetoothDevice device, int rssi) {
            BluetoothDevice2 entry = new BluetoothDevice2();

            try {
                this.fillDeviceInfo(device, entry);
                entry.rssi = rssi;
                return entry;
            } catch (Exception e) {
                Logger.debugCause("bluetooth", e);
                return null;
            }
        }

        /**
         * Fills the device fields, then adds beacon fields (type 10, UUID, major, minor, tx power,
         * distance) when ScanRecordUtils extracts beacon bytes. A missing scan record makes
         * getBytes throw; that is logged and null is returned, so the callback stores nothing.
         */
        BluetoothDevice2 buildScanEntry(ScanResult result) {
            BluetoothDevice2 entry = new BluetoothDevice2();

            try {
                BluetoothDevice device = result.getDevice();
                ScanRecord scanResult = result.getScanRecord();
                this.fillDeviceInfo(device, entry);
                entry.rssi = result.getRssi();
                BleScanResult beacon = new BleScanResult(result.getDevice(), scanResult.getBytes(), result.getRssi());
                byte[] beaconBytes = ScanRecordUtils.extractBeaconData(beacon);
                if (beaconBytes != null) {
                    entry.type = 10;
                    // The device name takes precedence; the advertised local name only fills a
                    // blank one.
                    if (TextUtils.isEmpty(entry.name)) {
                        entry.name = beacon.getLocalName();
                    }

                    entry.uuid = ScanRecordUtils.formatUuid(beaconBytes);
                    entry.major = ScanRecordUtils.getMajor(beaconBytes);
                    entry.minor = ScanRecordUtils.getMinor(beaconBytes);
                    // 127 means the tx power is not known yet
                    entry.txPower = entry.txPower == 127 ? ScanRecordUtils.getMeasuredPower(beaconBytes) : entry.txPower;
                    if (isValidRssi(entry.txPower) && isValidRssi(entry.rssi)) {
                        entry.distance = ScanRecordUtils.estimateDistance(entry.txPower, entry.rssi);
                    }
                }

                return entry;
            } catch (Exception e) {
                Logger.debugCause("bluetooth", e);
                return null;
            }

        }

        private void fillDeviceInfo(BluetoothDevice device, BluetoothDevice2 entry) {
            if (device != null && entry != null) {
                entry.name = device.getName();
                entry.mac = MacUtils.parseMac(device.getAddress());
                // Type 0, BluetoothDevice.DEVICE_TYPE_UNKNOWN, is recorded as 2, the LE type;
                // other types are copied as they are.
                entry.type = device.getType() == 0 ? 2 : device.getType();
                // The class fields are set only when a class is present and BLUETOOTH permission
                // is held; otherwise they keep their defaults.
                if (device.getBluetoothClass() != null && PermissionUtils.hasPermission("android.permission.BLUETOOTH")) {
                    entry.mainDeviceType = device.getBluetoothClass().getMajorDeviceClass();
                    entry.subDeviceType = device.getBluetoothClass().getDeviceClass();
                }
            }
        }
    }
}
