/*
 * Delivers GnssRequest messages to one Record on its handler thread. Location updates are
 * throttled by that listener's own timestamp and score, while status, name and tag messages pass
 * straight through.
 */
package com.amap.a.a.e.provider.gnss;

import android.os.Message;

import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Record;

/**
 * 请求分发处理类
 */
public class GnssRequestHandler extends CallbackHandler<Record>
{
    
    /** 上次进行更新的时间 */
    private long lastTime;
    
    /** 上次回调的位置 */
    private LocationResult lastLocation;
    
    public GnssRequestHandler(Record listener, CellRequest cellRequest)
    {
        super(listener, cellRequest);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            //位置变化
            case 1:
                if (msg.obj == null)
                {
                    return;
                }
                LocationResult location = (LocationResult) msg.obj;
                // Mock fixes are dropped only for listeners flagged as active.
                if (getTarget().isActive() && location.isMock())
                {
                    return;
                }
                //时间和距离要求都很低时直接回调
                if (getTarget().getTimestamp() <= 1000 && getTarget().getScore() <= 1)
                {
                    // This fast path also leaves lastTime and lastLocation untouched, so no
                    // throttling baseline is recorded.
                    getTarget().process(location);
                    return;
                }
                //若满足时间和距离的要求，直接进行回调
                if (location.distanceTo(lastLocation) > getTarget().getScore()
                        || SupportRegistry.getClock().currentTimeMillis() - lastTime > getTarget().getTimestamp())
                {
                    // Example: with timestamp 5000 and score 10, a fix 3000 ms after the last
                    // delivered one and 4 away is dropped. One 12 away, or 6000 ms later, is
                    // delivered and becomes the new baseline.
                    lastTime = SupportRegistry.getClock().currentTimeMillis();
                    lastLocation = location;
                    getTarget().process(location);
                }
                break;
            case 2:
                // The status comes from arg1 and the provider name from obj, as packed by
                // GnssRequest.
                getTarget().update((String) msg.obj, msg.arg1);
                break;
            case 3:
                getTarget().setName((String) msg.obj);
                break;
            case 4:
                getTarget().appendTag((String) msg.obj);
                break;
            default:
        }
    }
}
