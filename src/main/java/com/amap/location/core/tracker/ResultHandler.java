/*
 * Passes result batches to a BatchSink, but only for result types the sink's capacity covers.
 */
package com.amap.location.core.tracker;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.bluetooth.BatchSink;

import java.util.List;

public class ResultHandler extends ListenerHandler<BatchSink> {

    public ResultHandler(BatchSink target, CellRequest request) {
        super(target, request);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Every bit of arg1 must be set in the capacity mask. For example, capacity 6 with
            // arg1 2 passes, and arg1 8 does not. An arg1 of 0 always passes.
            if ((getTarget().getCapacity() & msg.arg1) == msg.arg1) {
                List data = null;
                // A non-List obj is delivered as null data, not rejected.
                if (msg.obj instanceof List) {
                    data = (List) msg.obj;
                }
                getTarget().append(msg.arg1, data);
            }
        }
    }
}
