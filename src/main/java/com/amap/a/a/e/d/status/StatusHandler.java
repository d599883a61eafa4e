/*
 * Runs status calls on one listener's handler thread: code 1 passes the navigation info in obj to
 * onRecord, and code 2 passes arg1 to onEvent.
 */
package com.amap.a.a.e.d.status;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.EventCallback;

public class StatusHandler extends CallbackHandler<EventCallback> {

    public StatusHandler(EventCallback target, CellRequest cellRequest) {
        super(target, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // obj is cast without a null check, so a null record reaches onRecord as null.
            getTarget().onRecord((GnssNavigationInfo) msg.obj);
        } else if (msg.what == 2) {
            getTarget().onEvent(msg.arg1);
        }
    }
}
