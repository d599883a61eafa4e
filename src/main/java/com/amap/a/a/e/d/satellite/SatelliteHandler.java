/*
 * Replays satellite reporter calls on one listener's handler thread. Code 1 calls flush, 2 reset,
 * 3 reportCode with arg1, and 4 reportWithScore with the status in arg1 and the satellite list in
 * obj.
 */
package com.amap.a.a.e.d.satellite;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Reporter;

import java.util.List;

public class SatelliteHandler extends CallbackHandler<Reporter> {

    public SatelliteHandler(Reporter target, CellRequest cellRequest) {
        super(target, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            getTarget().flush();
        } else if (msg.what == 2) {
            getTarget().reset();
        } else if (msg.what == 3) {
            getTarget().reportCode(msg.arg1);
        } else if (msg.what == 4) {
            if (msg.obj != null) {
                // the score was sent scaled by 100
                getTarget().reportWithScore(msg.arg1, (float) msg.arg2 / 100f, (List<SatelliteInfo>) msg.obj);
            }
        }
    }
}
