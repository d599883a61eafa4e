/*
 * Runs on one ResultHandler's handler thread and unpacks SatelliteRequest messages. Code 1 carries
 * a two-slot array holding a measurement list and clock info, and code 2 carries an integer in
 * arg1.
 */
package com.amap.a.a.e.provider.satellite;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.ResultHandler;
import com.amap.location.support.log.Logger;

import java.util.List;

/**
 * 将回调结果分发给监听器
 */
public class SatelliteHandler extends CallbackHandler<ResultHandler>
{
    
    public SatelliteHandler(ResultHandler listener, CellRequest cellRequest)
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
                try
                {
                    // This expects the two-slot array built by SatelliteRequest.handleResults, and
                    // either slot may be null and is passed on as null.
                    Object[] infos = (Object[]) message.obj;
                    List<GnssMeasurementInfo> measurements = null;
                    if (infos[0] != null)
                    {
                        measurements = (List<GnssMeasurementInfo>) infos[0];
                    }
                    GnssClockInfo gnssClockInfo = null;
                    if (infos[1] != null)
                    {
                        gnssClockInfo = (GnssClockInfo) infos[1];
                    }
                    getTarget().handleResults(measurements, gnssClockInfo);
                }
                catch (Exception e)
                {
                    // A wrong array shape or object type, or an exception thrown by the listener,
                    // is logged and swallowed, so the handler thread keeps processing messages.
                    Logger.logError(e);
                }
            }
        }
        else if (message.what == 2)
        {
            getTarget().handleResult(message.arg1);
        }
    }
}
