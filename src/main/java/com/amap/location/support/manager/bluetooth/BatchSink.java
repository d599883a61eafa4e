/*
 * Receives bluetooth device lists under an int tag and reports a capacity.
 */
package com.amap.location.support.manager.bluetooth;

import com.amap.location.support.model.bluetooth.BluetoothDevice2;

import java.util.List;

public interface BatchSink {
    int getCapacity();

    void append(int tag, List<BluetoothDevice2> items);
}
