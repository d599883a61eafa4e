/*
 * Delivers Wi-Fi JSON updates to one listener on its handler thread, rebuilding the 64-bit flag
 * mask from arg1 and arg2.
 */
package com.amap.a.a.e.wifi;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.util.ByteUtils;

import org.json.JSONObject;

public class WifiHandler extends CallbackHandler<JsonSink> {

    public WifiHandler(JsonSink jsonSink, CellRequest cellRequest) {
        super(jsonSink, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            long flags = ByteUtils.combineInts(msg.arg1, msg.arg2);
            JSONObject wifi = msg.obj != null ? (JSONObject) msg.obj : null;
            // deliver only when the target asked for all of these flags
            if ((getTarget().getTimestamp() & flags) == flags) {
                getTarget().writeJson(flags, wifi);
            }
        }
    }
}
