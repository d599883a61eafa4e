/*
 * Runs classic Bluetooth discovery and a ten-second BLE scan on request, and hands each finished
 * set of devices to a BatchSink. The singleton forwards every Filter call to the object get()
 * returns, which create() builds as a BluetoothScanImpl. That object keeps a bit mask of requested
 * scan kinds: bit 1 is classic discovery and bit 2 is BLE. Classic discovery runs first. Its
 * results go out as batch type 1 when the finished broadcast arrives, and then a pending BLE scan
 * starts; its results go out as batch type 2 when the timer message ends it. The device maps and
 * running flags live on the outer singleton and are shared by all these steps.
 */
package com.amap.location.bluetooth;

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
import android.text.TextUtils;

import com.amap.location.signal.ComponentProvider;
import com.amap.location.core.tracker.BleScanResult;
import com.amap.location.signal.beacon.ByteUtils;
import com.amap.location.system.PermissionChecker;
import com.amap.location.system.SignalThreads;
import com.amap.location.system.SystemServices;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.bluetooth.BatchSink;
import com.amap.location.support.manager.bluetooth.Filter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.util.MacUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothScanner extends LazyValue implements Filter {
  /**
   * The constructor is private, so every caller shares these maps and flags.
   */
  private static final BluetoothScanner instance = new BluetoothScanner();
  /**
   * Set by a successful adapter.startDiscovery and cleared by stopDiscovery; while it or scanning
   * is set, acceptsType only records new bits.
   */
  private boolean discovering;
  /**
   * Set once a BLE scan has started and cleared by a completed stopLeScan.
   */
  private boolean scanning;
  /**
   * Keeps registerReceiver and unregisterReceiver calls paired so each happens only when the other
   * was last.
   */
  private boolean receiverRegistered;

  /**
   * Classic discovery results, keyed by the MAC address parsed to a long; cleared at each
   * startDiscovery.
   */
  private Map<Long, BluetoothDevice2> discoveredDevices = new ConcurrentHashMap();
  /**
   * BLE results, keyed the same way; a later advertisement from the same address replaces the
   * earlier entry, and the map is cleared at each startLeScan.
   */
  Map<Long, BluetoothDevice2> bleDevices = new ConcurrentHashMap();

  /**
   * Called through LazyValue to build the delegate that the Filter methods below use.
   */
  public Object create()
  {
    return createImpl();
  }
  private BluetoothScanner() {
  }

  public static BluetoothScanner getInstance()
  {
    return instance;
  }

  public Filter createImpl()
  {
    return new BluetoothScanImpl();
  }

  /**
   * The delegate keeps only the sink; the request is not read.
   */
  public boolean acceptsWithConfig(BatchSink paramBatchSink, CellRequest paramCellRequest)
  {
    return ((Filter)get()).acceptsWithConfig(paramBatchSink, paramCellRequest);
  }

  /**
   * Delegates to BluetoothScanImpl.accepts, which stops every kind of scanning rather than
   * starting one.
   */
  public boolean accepts(BatchSink paramBatchSink)
  {
    return ((Filter)get()).accepts(paramBatchSink);
  }

  /**
   * Type 1 requests classic discovery, 2 requests BLE and 3 requests both.
   */
  public boolean acceptsType(int paramInt) {
    return ((Filter)get()).acceptsType(paramInt);
  }

  public class BluetoothScanImpl implements Filter {
    private BluetoothAdapter adapter;
    final BluetoothScanner outer = BluetoothScanner.this;

    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Bit mask of scan kinds still owed to the listener; a bit is cleared only after its batch is
     * appended.
     */
    private int scanMode;
    private BatchSink listener;
    private BluetoothLeScanner leScanner;
    /**
     * Runs on the SignalThreads listener thread, where scan results are parsed and stored and
     * where message 100 ends the BLE scan.
     */
    HandlerWrapper handler;
    private ScanCallback scanCallback;
    private BroadcastReceiver receiver;

    public BluetoothScanImpl() {
      // Exceptions are logged here so that a malformed intent does not escape onReceive.
      this.receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
          try {
            BluetoothScanner.BluetoothScanImpl.this.handleIntent(intent);
          } catch (Exception e) {
            Logger.debugCause("bluetooth", e);
          }
        }
      };

      this.scanCallback = new ScanCallback()
      {
        public void onScanResult(int callbackType, ScanResult result) {
          // Extended advertisements are dropped; only legacy ones are parsed.
          if (!result.isLegacy()) {
            return;
          }

          // Parsing and storing move onto the handler thread, away from the callback's thread.
          BluetoothScanImpl.this.handler.post(new Runnable() {
            public void run() {
              BluetoothDevice2 deviceInfo = parseScanResult(result);
              if (deviceInfo != null) {
                deviceInfo.lastScanTimestamp = SupportRegistry.getClock().currentTimeMillis();
                BluetoothScanImpl.this.outer.bleDevices.put(Long.valueOf(deviceInfo.mac), deviceInfo);
              }
            }
          });
        }

        public void onScanFailed(int errorCode)
        {
          Logger.debug("bluetooth", "ble scan failed:" + errorCode);
        } } ;
      // The receiver hears these three actions; handleIntent acts only on FOUND and
      // DISCOVERY_FINISHED.
      this.intentFilter.addAction("android.bluetooth.device.action.FOUND");
      this.intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
      this.intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");


      this.handler = SupportRegistry.getThreadManager().newHandler(SignalThreads.getListener(), new MessageCallback() {
          public void onEvent(int what, int arg1, int arg2, Object obj) {
              // message 100 marks the end of the timed BLE scan
              if (what == 100) {
                  BluetoothScanImpl.this.stopLeScan();
                  flushPending();
              }
          }
          // Appends BLE results as batch type 2 and clears bit 2, then starts classic discovery if
          // bit 1 was requested in the meantime; nothing happens without a listener.
          private void flushPending() {
              synchronized (this) {
                  try {
                      if (BluetoothScanner.BluetoothScanImpl.this.listener != null) {
                          if ((BluetoothScanner.BluetoothScanImpl.this.scanMode & 0x2) == 2) {
                              List devices = new ArrayList();
                              Iterator iter = BluetoothScanner.BluetoothScanImpl.this.outer.bleDevices.keySet().iterator();
                              while (iter.hasNext()) {
                                  BluetoothDevice2 deviceInfo = (BluetoothDevice2)BluetoothScanner.BluetoothScanImpl.this.outer.bleDevices.get(Long.valueOf(((Long)iter.next()).longValue()));
                                  // Every device in the batch gets the same delivery time, which
                                  // is kept separate from lastScanTimestamp.
                                  deviceInfo.interfaceTimestamp = SupportRegistry.getClock().currentTimeMillis();
                                  devices.add(deviceInfo);
                              }

                              BluetoothScanner.BluetoothScanImpl.this.listener.append(2, devices);
                              // Clears bit 2 only; for example, mask 3 becomes 1.
                              BluetoothScanner.BluetoothScanImpl.this.scanMode = BluetoothScanner.BluetoothScanImpl.this.scanMode & 0xFFFFFFFD;
                          }
                          if ((BluetoothScanner.BluetoothScanImpl.this.scanMode & 0x1) == 1)
                              BluetoothScanner.BluetoothScanImpl.this.startDiscovery();
                      }
                  }
                  catch (Exception e) {
                      Logger.debugCause("bluetooth", e); } 
              }
          } } );
    }

    public boolean acceptsWithConfig(BatchSink listener, CellRequest config) {
      this.listener = listener;

      return true;
    }

    /**
     * Stops discovery only if it is running, then unregisters the receiver and stops the BLE scan;
     * returns false only if one of these throws.
     */
    public boolean accepts(BatchSink listener) {
      try {
        if (BluetoothScanner.this.discovering) {
          stopDiscovery();
        }
        setReceiverRegistered(false);
        stopLeScan();
        return true;
      } catch (Exception e) {
        Logger.debugCause("bluetooth", e);
      }return false;
    }

    public boolean acceptsType(int type)
    {
      // Example: with nothing running, acceptsType(3) sets the mask to 3 and starts classic
      // discovery, and BLE waits for reportResults. If a scan is already running, the bit is only
      // recorded and is picked up when that run finishes.
      synchronized (this) {
        this.scanMode |= type;
        if ((BluetoothScanner.this.discovering) || (BluetoothScanner.this.scanning)) {
          return true;
        }
        // True when bit 1 is clear, so BLE is started only if classic discovery was not requested.
        if ((this.scanMode & 0x1) != 1) {
          if ((this.scanMode & 0x2) == 2) {
            return startLeScan();
          }
          return false;
        }
        return startDiscovery();
      }
    }

    private boolean startDiscovery() {
      synchronized (this) {
        try {
          if (prepareBluetooth()) {
            // Cleared before the run starts so that it never reports devices from an earlier run.
            BluetoothScanner.this.discoveredDevices.clear();
            // Registered before startDiscovery so that FOUND broadcasts from this run are not
            // missed.
            setReceiverRegistered(true);
            if (!this.adapter.startDiscovery()) {
              // The registration is undone when the adapter refuses to start.
              setReceiverRegistered(false);
              return false;
            }
            BluetoothScanner.this.discovering = true;
            return true;
          }
        } catch (Exception e) {
          Logger.debugCause("bluetooth", e);
        }
        return false;
      }
    }

    private boolean stopDiscovery() {
      synchronized (this) {
        try {
          setReceiverRegistered(false);
          BluetoothScanner.this.discovering = false;
          // cancelDiscovery needs BLUETOOTH_ADMIN; without it, discovering is still cleared and
          // true is returned.
          boolean bl = PermissionChecker.hasPermission("android.permission.BLUETOOTH_ADMIN");
          // Uses the adapter cached by the last prepareBluetooth; if this throws, false is
          // returned.
          if (bl)
            this.adapter.cancelDiscovery();
          else
            Logger.infoFlagged("bluetooth", "no bluetooth admin permission", true);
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
          if ((!prepareBluetooth()) || (!isBleSupported())) {
            return false;
          }

          this.leScanner = this.adapter.getBluetoothLeScanner();
          if (this.leScanner == null) {
            return false;
          }

          BluetoothScanner.this.bleDevices.clear();

          // Scan mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY, and a null filter list reports
          // every advertiser.
          this.leScanner.startScan(null, new ScanSettings.Builder().setScanMode(2).build(), this.scanCallback);

          BluetoothScanner.this.scanning = true;
          // Cancelling first leaves exactly one pending stop message, so a restart pushes the end
          // to ten seconds from now.
          this.handler.cancel(100);
          this.handler.schedule(100, 0, 0, null, 10000L);
          return true;
        }
        catch (Exception localException) {
          Logger.debugCause("bluetooth", localException);
        }
        return false;
      }
    }

    private boolean stopLeScan() {
      synchronized (this) {
        try {
          // The timer is cancelled first so that message 100 cannot fire after a manual stop.
          this.handler.cancel(100);
          // Returns false without stopping when no scanner was obtained, the callback is missing
          // or BLUETOOTH_ADMIN is not granted.
          if ((this.leScanner == null) || (this.scanCallback == null) || (!PermissionChecker.hasPermission("android.permission.BLUETOOTH_ADMIN")))
          {
            return false;
          }
          this.leScanner.stopScan(this.scanCallback);
          BluetoothScanner.this.scanning = false;
          return true;
        }
        catch (Exception localException) {
          Logger.debugCause("bluetooth", localException);
        }
        return false;
      }
    }

    public boolean isBleSupported() {
      try {
        return SystemServices.getPackageManager3().hasSystemFeature("android.hardware.bluetooth_le");
      } catch (Exception e) {
        Logger.debugCause("bluetooth", e);
      }return false;
    }

    /**
     * Fetches the default adapter again on each call and checks, in order, that it exists, that it
     * is enabled, and that BLUETOOTH, BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION are granted; the
     * first failure returns false.
     */
    private boolean prepareBluetooth() {
      this.adapter = BluetoothAdapter.getDefaultAdapter();
      if (this.adapter == null) {
        return false;
      }

      if (!this.adapter.isEnabled()) {
        return false;
      }

      if (!PermissionChecker.hasPermission("android.permission.BLUETOOTH")) {
        Logger.infoFlagged("bluetooth", "prepareBluetooth: no bluetooth permission", true);
        return false;
      }if (!PermissionChecker.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
        Logger.infoFlagged("bluetooth", "prepareBluetooth: no bluetooth admin permission", true);
        return false;
      }if (!PermissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
        Logger.infoFlagged("bluetooth", "prepareBluetooth: no loc permission", true);
        return false;
      }
      return true;
    }

    private void handleIntent(Intent intent)
    {
      synchronized (this) {
        try {
          String action = intent.getAction();

          // Actions other than FOUND and DISCOVERY_FINISHED, such as DISCOVERY_STARTED, return
          // here without work.
          if (!Objects.equals(action, "android.bluetooth.device.action.FOUND")) {
            if (Objects.equals(action, "android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
              stopDiscovery();
              reportResults();
            }

            return;
          }
          BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
          // LE-only devices (type 2) are left to the BLE scan
          if (device.getType() != 2) {
            // When the broadcast carries no RSSI extra, 127 is stored as the RSSI.
            addDevice(device, intent.getShortExtra("android.bluetooth.device.extra.RSSI", (short) 127));
          }
        }
        catch (Exception e) {
          Logger.debugCause("bluetooth", e);
        }
      }
    }

    /**
     * Appends classic results as batch type 1 and clears bit 1, then starts the BLE scan if bit 2
     * is set. With no listener, nothing is sent and the mask is kept.
     */
    private void reportResults() {
      synchronized (this) {
        if (this.listener != null) {
          if ((this.scanMode & 0x1) == 1) {
            List devices = new ArrayList();
            Iterator iter = BluetoothScanner.this.discoveredDevices.keySet().iterator();
            while (iter.hasNext()) {
              BluetoothDevice2 deviceInfo = (BluetoothDevice2)BluetoothScanner.this.discoveredDevices.get(Long.valueOf(((Long)iter.next()).longValue()));
              deviceInfo.interfaceTimestamp = SupportRegistry.getClock().currentTimeMillis();
              devices.add(deviceInfo);
            }
            this.listener.append(1, devices);
            // -2 has every bit set except bit 1; for example, mask 3 becomes 2.
            this.scanMode &= -2;
          }

          if ((this.scanMode & 0x2) == 2) {
            startLeScan();
          }
        }
      }
    }

    private void setReceiverRegistered(boolean registered) {
      try {
        if (registered) {
          if (!BluetoothScanner.this.receiverRegistered) {
            ComponentProvider.getContext().registerReceiver(this.receiver, this.intentFilter);
            BluetoothScanner.this.receiverRegistered = true;
          }
        } else if (BluetoothScanner.this.receiverRegistered) {
          ComponentProvider.getContext().unregisterReceiver(this.receiver);
          BluetoothScanner.this.receiverRegistered = false;
        }
      } catch (Exception e) {
        Logger.debugCause("bluetooth", e);
      }
    }

    /**
     * Storing runs on the handler thread, and new entries are keyed by the parsed MAC.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
      if (this.handler != null)
        this.handler.post(new Runnable() {
          public void run() {
            if (!BluetoothScanner.this.discoveredDevices.containsKey(device.getAddress())) {
              BluetoothDevice2 deviceInfo = createDeviceInfo(device, rssi);
              if (deviceInfo == null) {
                return;
              }
              deviceInfo.lastScanTimestamp = SupportRegistry.getClock().currentTimeMillis();
              BluetoothScanner.this.discoveredDevices.put(Long.valueOf(MacUtils.parseMac(device.getAddress())), deviceInfo);
            } else {
              BluetoothDevice2 deviceInfo = (BluetoothDevice2)BluetoothScanner.this.discoveredDevices.get(device.getAddress());
              deviceInfo.lastScanTimestamp = SupportRegistry.getClock().currentTimeMillis();
              deviceInfo.rssi = rssi;
            }
          }
        });
    }

    /**
     * Returns null if any step throws, for example when the result has no scan record; the caller
     * then stores nothing.
     */
    private BluetoothDevice2 parseScanResult(ScanResult result) {
      BluetoothDevice2 deviceInfo = new BluetoothDevice2();
      try {
        BluetoothDevice device = result.getDevice();
        ScanRecord scanRecord = result.getScanRecord();
        fillDeviceInfo(device, deviceInfo);
        deviceInfo.rssi = result.getRssi();

        BleScanResult bleResult = new BleScanResult(result.getDevice(), scanRecord.getBytes(), result.getRssi());
        byte[] beaconData = ByteUtils.findBeaconData(bleResult);

        // When beacon data is found, the device is marked type 10 and its identity fields are read
        // from that data.
        if (beaconData != null) {
          deviceInfo.type = 10;

          // Falls back to the advertised local name when the device reports no name.
          if (TextUtils.isEmpty(deviceInfo.name)) {
            deviceInfo.name = bleResult.getLocalName();
          }

          deviceInfo.uuid = ByteUtils.formatUuid(beaconData);
          deviceInfo.major = ByteUtils.readShort18(beaconData);
          deviceInfo.minor = ByteUtils.readShort20(beaconData);
          // The advertised transmit power is taken only while the field still holds 127.
          deviceInfo.txPower = (deviceInfo.txPower == 127) ? ByteUtils.readByte22(beaconData) : deviceInfo.txPower;

          // Distance is computed only when both values pass isValidRssi, so a 127 on either side
          // leaves it unset.
          if ((isValidRssi(deviceInfo.txPower)) && (isValidRssi(deviceInfo.rssi))) {
            deviceInfo.distance = ByteUtils.ratioScore(deviceInfo.txPower, deviceInfo.rssi);
          }
        }

        return deviceInfo;
      } catch (Exception e) {
        Logger.debugCause("bluetooth", e);
      }return null;
    }

    /**
     * Accepts -127 through 126. The value 127 is excluded, which matches its use as the no-value
     * mark in this class.
     */
    private boolean isValidRssi(int value)
    {
      return (value >= -127) && (value <= 126);
    }

    private void fillDeviceInfo(BluetoothDevice device, BluetoothDevice2 deviceInfo) {
      if ((device == null) || (deviceInfo == null)) {
        return;
      }

      deviceInfo.name = device.getName();
      deviceInfo.mac = MacUtils.parseMac(device.getAddress());
      // Type 0, Android's DEVICE_TYPE_UNKNOWN, is recorded as 2, DEVICE_TYPE_LE.
      deviceInfo.type = device.getType() == 0 ? 2 : device.getType();

      // The class fields are filled only when a class is present and BLUETOOTH is granted;
      // otherwise they keep their defaults.
      if ((device.getBluetoothClass() != null) && (PermissionChecker.hasPermission("android.permission.BLUETOOTH"))) {
        deviceInfo.mainDeviceType = device.getBluetoothClass().getMajorDeviceClass();
        deviceInfo.subDeviceType = device.getBluetoothClass().getDeviceClass();
      }
    }

    /**
     * Used for classic discovery results; unlike parseScanResult, it does no beacon parsing.
     */
    private BluetoothDevice2 createDeviceInfo(BluetoothDevice device, int rssi) {
      BluetoothDevice2 deviceInfo = new BluetoothDevice2();
      try {
        fillDeviceInfo(device, deviceInfo);

        deviceInfo.rssi = rssi;
        return deviceInfo;
      } catch (Exception e) {
        Logger.debugCause("bluetooth", e);
      }return null;
    }
  }
}
