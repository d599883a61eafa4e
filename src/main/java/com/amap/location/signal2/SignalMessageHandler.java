/*
 * Turns messages posted to this handler into onList calls on its ListCallback target; SignalSource
 * posts code 1 with the list in obj and a trigger flag in arg1.
 */
package com.amap.location.signal2;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.request.CellRequest;

import java.util.List;

public class SignalMessageHandler extends ListenerHandler<ListCallback> {

    public SignalMessageHandler(ListCallback target, CellRequest listenerRequest) {
        super(target, listenerRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The flag travels as an int, and any positive value counts as true: 1 gives true
                // and 0 gives false.
                boolean trigger = msg.arg1 > 0;
                // A message without a list is dropped, and codes other than 1 fall through the
                // switch and are ignored.
                if (msg.obj != null) {
                    getTarget().onList((List<WifiInfo2>) msg.obj, trigger);
                }
                break;
        }
    }
}
