/*
 * Stands in as a single listener to the shared BluetoothScanner for the many BatchSink listeners
 * held by its ListenerSet base. Listeners are added with acceptsWithConfig and removed with
 * accepts. updateRegistration ORs their capacity flags together and then registers with the shared
 * scanner or unregisters from it. Batches arriving in append go out as message 1 to each
 * listener's ScanResultHandler.
 */
package com.amap.provider.ble;

import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.manager.bluetooth.BatchSink;
import com.amap.location.support.manager.bluetooth.Filter;
import com.amap.location.support.request.CellRequest;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.bluetooth.BluetoothScanner;
import com.amap.a.a.e.util.SignalThreads;

import java.util.Collection;
import java.util.List;

public class BleScanner extends ListenerSet<BatchSink> implements BatchSink,
        Filter {

    /**
     * Holds the union computed by the previous updateRegistration, which the next call compares
     * against to see whether the listeners' needs changed.
     */
    private int lastFlags = 0;
    private int newFlags = 0;

    @Override
    public CallbackHandler createHandler(BatchSink listener,
                                         CellRequest callback) {
        return newScanResultHandler(listener, callback);
    }

    @Override
    public boolean acceptsWithConfig(BatchSink scanResultListener, CellRequest cellRequest) {
        return addListener(scanResultListener, cellRequest);
    }

    @Override
    public boolean accepts(BatchSink scanResultListener) {
        return removeListener(scanResultListener);
    }

    @Override
    public boolean acceptsType(int units) {
        return BluetoothScanner.getInstance().acceptsType(units);
    }

    public CallbackHandler<BatchSink> newScanResultHandler(
            BatchSink scanResultListener, CellRequest cellRequest) {
        return new ScanResultHandler(scanResultListener, cellRequest);
    }

    @Override
    public void updateRegistration() {
        // Listeners with capacities 1 and 4 give 5. Registration is redone on the first nonzero
        // union or whenever the union differs from the last one, so an unchanged union causes no
        // call.
        newFlags = combinedFlags();
        if (newFlags > 0) {
            if (!registered || newFlags != lastFlags) {
                registered = BluetoothScanner.getInstance().acceptsWithConfig(this,
                        SignalThreads.getCallback());
            }
        } else if (newFlags == 0) {
            registered = false;
            BluetoothScanner.getInstance().accepts(this);
        }
        lastFlags = newFlags;
    }

    private int combinedFlags() {
        int flag = 0;
        Collection<BatchSink> scanResultListeners = getListeners();
        for (BatchSink scanResultListener : scanResultListeners) {
            flag |= scanResultListener.getCapacity();
        }
        return flag;
    }

    @Override
    public void append(int units, List<BluetoothDevice2> beaconInfos) {
        // Message 1, with the units in arg1 and the list in obj, is what ScanResultHandler reads.
        dispatchWithArgs(1, units, 0, beaconInfos);
    }

    @Override
    public int getCapacity() {
        // Reports the union of listener capacities, so the shared scanner serves what all
        // listeners here ask for.
        return newFlags;
    }

}
