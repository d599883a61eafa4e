/*
 * Runs on the looper resolved from the subscriber's CellRequest and turns messages posted by
 * GnssCallbackRegistry into calls on one EventCallback. Code 1 carries a GnssNavigationInfo in obj
 * and code 2 carries an event code in arg1; any other code is ignored.
 */
package com.amap.location.gnss.callback;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.EventCallback;

/**
 * 更新结果的处理handler
 */
public class GnssCallbackHandler extends ListenerHandler<EventCallback> {

    public GnssCallbackHandler(EventCallback target, CellRequest cellRequest) {
        super(target, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            getTarget().onRecord((GnssNavigationInfo) msg.obj);
        } else if (msg.what == 2) {
            getTarget().onEvent(msg.arg1);
        }
    }

}
