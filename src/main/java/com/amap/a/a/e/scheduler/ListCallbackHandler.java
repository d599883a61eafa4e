/*
 * Turns messages back into ListCallback.onList calls. A message with what 1 and a non-null obj
 * hands obj as the Wi-Fi list, with arg1 > 0 as the update flag. Any other message is ignored.
 */
package com.amap.a.a.e.scheduler;

import android.os.Message;

import com.amap.location.support.request.CellRequest;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.a.a.e.listener.CallbackHandler;

import java.util.List;

public class ListCallbackHandler extends CallbackHandler<ListCallback> {
    public ListCallbackHandler(ListCallback listener, CellRequest request) {
        super(listener, request);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            boolean isUpdate = msg.arg1 > 0;
            if (msg.obj != null) {
                getTarget().onList((List<WifiInfo2>) msg.obj, isUpdate);
            }
        }
    }
}
