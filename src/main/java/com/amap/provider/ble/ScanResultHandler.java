/*
 * Passes scan batches from BleScanner to one BatchSink, filtering each batch by that sink's
 * capacity flags.
 */
package com.amap.provider.ble;

import android.os.Message;

import com.amap.location.support.manager.bluetooth.BatchSink;
import com.amap.location.support.request.CellRequest;
import com.amap.a.a.e.listener.CallbackHandler;

import java.util.List;

public class ScanResultHandler extends CallbackHandler<BatchSink> {
    public ScanResultHandler(
            BatchSink batchSink, CellRequest cellRequest) {
        super(batchSink, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            int mUnits = msg.arg1;
            // A batch passes only when every bit of its units is in the target's capacity:
            // capacity 5 accepts units 4 (5&4=4) but not units 2 (5&2=0), and units 0 always
            // passes.
            if ((getTarget().getCapacity() & mUnits) == mUnits) {
                List beaconInfos;
                // An obj that is not a List is passed on as null instead of being cast.
                if (msg.obj instanceof List) {
                    beaconInfos = (List) msg.obj;
                } else {
                    beaconInfos = null;
                }
                getTarget().append(msg.arg1,
                        beaconInfos);
            }

        }
    }
}
