/*
 * Registers itself once with SystemGnssProvider as a ResultHandler while it has at least one
 * listener. It re-posts each upstream callback to every registered listener through that
 * listener's SatelliteHandler.
 */
package com.amap.a.a.e.provider.satellite;

import com.amap.a.a.e.bluetooth.SystemGnssProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.ResultHandler;

import java.util.List;

/**
 * 卫星消息的请求类
 */
public class SatelliteRequest extends ListenerSet<ResultHandler> implements ResultHandler
{
    @Override
    public CallbackHandler<ResultHandler> createHandler(ResultHandler listener, CellRequest cellRequest)
    {
        return new SatelliteHandler(listener, cellRequest);
    }
    
    @Override
    public void updateRegistration()
    {
        // There are no per-listener parameters here, so only moves between zero and some listeners
        // matter, and a failed offer leaves registered false so that the next add retries.
        if (count() > 0 && !registered)
        {
            registered = SystemGnssProvider.getInstance().offer(this, SignalThreads.getCallback());
        }
        else if (count() == 0 && registered)
        {
            registered = false;
            SystemGnssProvider.getInstance().offer(this);
        }
    }
    
    @Override
    public void handleResults(List<GnssMeasurementInfo> list, GnssClockInfo gnssClockInfo)
    {
        // Both values are packed into one array because a message carries a single obj, and
        // SatelliteHandler reads slots 0 and 1.
        dispatch(1, new Object[] {list, gnssClockInfo});
    }
    
    @Override
    public void handleResult(int i)
    {
        //处理方从arg1读取该值
        dispatchWithArgs(2, i, 0, i);
    }
}
