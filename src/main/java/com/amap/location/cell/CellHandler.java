/*
 * Delivers Reporter callbacks on a registered listener's handler. Message 1 calls flush, 2 calls
 * reset, 3 calls reportCode with arg1, and 4 calls reportWithScore; a message 4 that carries no
 * list is dropped.
 */
package com.amap.location.cell;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.request.CellRequest;

import java.util.List;

public class CellHandler extends ListenerHandler<Reporter> {

    public CellHandler(Reporter listener, CellRequest request) {
        super(listener, request);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            getListener().flush();
        } else if (msg.what == 2) {
            getListener().reset();
        } else if (msg.what == 3) {
            getListener().reportCode(msg.arg1);
        } else if (msg.what == 4) {
            if (msg.obj != null) {
                // the score was sent scaled by 100 in arg2
                getListener().reportWithScore(msg.arg1, msg.arg2 / 100.0f, (List) msg.obj);
            }
        }
    }
}
