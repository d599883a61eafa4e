/*
 * Delivers cell-scan events, arriving as messages, to one listener. The message code picks the
 * callback: 1 is a batch, 2 is a progress update and 3 is a start signal. Any other code is
 * ignored.
 */
package com.amap.location.core.scan;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.cell.Listener;

import java.util.List;

public class ScanEventHandler extends ListenerHandler<Listener> {

    public ScanEventHandler(Listener listener, CellRequest request) {
        super(listener, request);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (msg.obj != null) {
                getTarget().onBatch((List<CellBase>) msg.obj);
            }
        } else if (msg.what == 2) {
            if (msg.obj == null) {
                return;
            }
            int[] temp = (int[]) msg.obj;
            // Only arrays holding at least three values are passed on, so a shorter array drops
            // the update quietly instead of throwing.
            if (temp.length >= 3) {
                getTarget().onUpdate(temp[0], temp[1], temp[2]);
            }
        } else if (msg.what == 3) {
            getTarget().onStart();
        }
    }

}
