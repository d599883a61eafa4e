/*
 * Passes NMEA sentences to one listener on its handler, rebuilding the 64-bit time that
 * NmeaManager split into arg1 and arg2.
 */
package com.amap.location.nmea;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.ByteUtils;

public class NmeaHandler extends ListenerHandler<NmeaListener> {
    public NmeaHandler(NmeaListener listener, CellRequest request) {
        super(listener, request);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // the 64-bit time travels split into arg1 and arg2
                long timestamp = ByteUtils.combineInts(msg.arg1, msg.arg2);
                // A message without a sentence is dropped.
                if (msg.obj != null)
                    getListener().log(timestamp, (String) msg.obj);
                break;
        }
    }
}
