/*
 * Delivers JSON state updates to one JsonSink on its handler, filtered by the bit mask that the
 * listener returns from getTimestamp.
 */
package com.amap.location.wifi;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.ByteUtils;

import org.json.JSONObject;

public class WifiHandler extends ListenerHandler<JsonSink> {
    public WifiHandler(JsonSink listener, CellRequest request) {
        super(listener, request);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                long timestamp = ByteUtils.combineInts(msg.arg1, msg.arg2);
                JSONObject obj = null;
                if (msg.obj != null)
                    obj = (JSONObject)msg.obj;
                // only deliver when the listener's mask covers every bit of this value
                if ((getListener().getTimestamp() & timestamp) == timestamp) {
                    getListener().writeJson(timestamp, obj);
                }
                break;
        }
    }
}
