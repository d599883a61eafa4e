/*
 * Unpacks GnssStatusRequest messages on one Listener's handler thread. Code 1 carries a CellBase
 * list, code 2 an int triple, and code 3 a start signal with no payload.
 */
package com.amap.a.a.e.status;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.cell.Listener;

import java.util.List;

/**
 * 将回调结果分发给监听器
 */
public class GnssStatusHandler extends CallbackHandler<Listener>
{
    
    public GnssStatusHandler(Listener listener, CellRequest cellRequest)
    {
        super(listener, cellRequest);
    }
    
    @Override
    public void handleMessage(Message message)
    {
        if (message.what == 1)
        {
            if (message.obj != null)
            {
                // A null list is dropped rather than forwarded.
                getTarget().onBatch((List<CellBase>) message.obj);
            }
        }
        else if (message.what == 2)
        {
            if (message.obj == null)
            {
                return;
            }
            int[] array = (int[]) message.obj;
            
            // Arrays shorter than three are ignored, and GnssStatusRequest always sends exactly
            // three values.
            if (array.length >= 3)
            {
                getTarget().onUpdate(array[0], array[1], array[2]);
            }
        }
        else if (message.what == 3)
        {
            getTarget().onStart();
        }
    }
}
