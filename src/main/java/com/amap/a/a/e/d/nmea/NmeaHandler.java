/*
 * Delivers queued NMEA sentences to one listener on its handler's thread, rebuilding the long
 * timestamp from the two int args before calling log.
 */
package com.amap.a.a.e.d.nmea;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.util.ByteUtils;

public class NmeaHandler extends CallbackHandler<NmeaListener> {

    public NmeaHandler(NmeaListener target, CellRequest cellRequest) {
        super(target, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // the timestamp travels split across arg1 and arg2
            long timeMs = ByteUtils.combineInts(msg.arg1, msg.arg2);
            // Messages without a sentence are dropped.
            if (msg.obj != null) {
                getTarget().log(timeMs, (String) msg.obj);
            }
        }
    }
}
