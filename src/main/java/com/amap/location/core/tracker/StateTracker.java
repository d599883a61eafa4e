/*
 * Keeps BatchSink listeners in its ListenerRegistry and runs one shared Bluetooth scan for them,
 * acting as the sink that BluetoothScanner feeds. On each listener change, onListenersChanged ORs
 * every listener's getCapacity into one mask and uses it to start, restart or stop the scan.
 * Batches arriving in append go to the listeners through dispatchWithArgs, each listener wrapped
 * in a ResultHandler with its CellRequest. The inherited started flag and previousCount keep an
 * unchanged mask from restarting the scan.
 */
package com.amap.location.core.tracker;

import com.amap.location.bluetooth.BluetoothScanner;
import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.manager.bluetooth.BatchSink;
import com.amap.location.support.manager.bluetooth.Filter;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.request.CellRequest;

import java.util.Iterator;
import java.util.List;

public class StateTracker extends ListenerRegistry implements BatchSink, Filter {

    /**
     * Despite the name, holds the OR-ed capacity mask from the previous pass.
     */
    private int previousCount;
    private int currentCount;

    public StateTracker() {
        previousCount = 0;
        currentCount = 0;
    }

    @Override
    public ListenerHandler createHandler(Object paramObject, CellRequest paramCellRequest) {
        return createCallback((BatchSink) paramObject, paramCellRequest);
    }

    @Override
    public boolean acceptsWithConfig(BatchSink paramBatchSink, CellRequest paramCellRequest) {
        return register(paramBatchSink, paramCellRequest);
    }


    /**
     * Despite the name, this removes the sink and returns unregister's result.
     */
    @Override
    public boolean accepts(BatchSink paramBatchSink) {
        return unregister(paramBatchSink);
    }


    @Override
    public boolean acceptsType(int paramInt) {
        return BluetoothScanner.getInstance().isTypeSupported(paramInt);
    }


    public ListenerHandler<BatchSink> createCallback(BatchSink paramBatchSink, CellRequest paramCellRequest) {
        return new ResultHandler(paramBatchSink, paramCellRequest);
    }


    // Starts (or restarts) the scan when the combined flags change, stops it when none remain.
    @Override
    public void onListenersChanged() {
        currentCount = countActiveFlags();
        // With masks 0b01 then 0b11, the second pass calls startScan again even though started is
        // true. The same mask twice does nothing. A failed start leaves started false, so the next
        // pass with a nonzero mask tries again.
        if ((currentCount > 0) && ((!started) || (currentCount != previousCount))) {
            started = BluetoothScanner.getInstance().startScan(this, SignalThreads.getListener());
        } else if (currentCount == 0) {
            started = false;
            BluetoothScanner.getInstance().stopScan(this);
        }
        // Runs after the stop branch too, so the next nonzero mask is compared with 0.
        previousCount = currentCount;
    }

    private int countActiveFlags() {
        int i = 0;
        Iterator localIterator = getTargets().iterator();
        while (localIterator.hasNext()) {
            // OR, not a sum: capacities 1 and 2 give 3, and two listeners with capacity 2 still
            // give 2.
            i |= ((BatchSink) localIterator.next()).getCapacity();
        }
        return i;
    }


    @Override
    public void append(int paramInt, List<BluetoothDevice2> paramList) {
        dispatchWithArgs(1, paramInt, 0, paramList);
    }

    @Override
    public int getCapacity() {
        return currentCount;
    }
}
