/*
 * Receives Android BLE scan results for a BluetoothDiscoverer and handles legacy advertisements
 * only. For each one it hands the work to the discoverer's scheduler thread, which builds an
 * entry, stamps it with the current clock time and stores it in the owner's LE map keyed by MAC. A
 * device seen again replaces its earlier entry.
 */
package com.amap.a.a.e.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.log.Logger;

class BluetoothLeCallback extends ScanCallback {
    final BluetoothScanner.BluetoothDiscoverer discoverer;

    BluetoothLeCallback(BluetoothScanner.BluetoothDiscoverer discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult scanResult) {
        // Extended, non-legacy advertisements are dropped here.
        if (scanResult.isLegacy()) {
            this.discoverer.scheduler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice2 entry = discoverer.buildScanEntry(scanResult);
                    if (entry != null) {
                        entry.lastScanTimestamp = SupportRegistry.getClock().currentTimeMillis();
                        discoverer.owner.leDevices.put(entry.mac, entry);
                    }

                }
            });
        }

    }

    @Override
    public void onScanFailed(int errorCode) {
        Logger.debug("bluetooth", "ble scan failed:" + errorCode);
    }
}
