/*
 * Merges all Record listeners for one provider name into a single proxy Record that is registered
 * with SystemGnssProvider, then fans that proxy's callbacks back out to every listener. Each add
 * or remove recomputes the smallest timestamp and score and ORs the active flags. It re-registers
 * only when those minimums change or nothing is registered yet. The "gps" instance registers
 * through offer and any other name through revoke. Fan-out uses dispatch codes 1 to 4, which
 * GnssRequestHandler maps back to Record methods and filters per listener.
 */
package com.amap.a.a.e.provider.gnss;

import com.amap.a.a.e.bluetooth.SystemGnssProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.log.Logger;

/**
 * 功能:
 * <p>管理注册监听器的集合，仅进行管理</p>
 * <p>在里面重写了注册的方法，实现注册的处理</p>
 */
public class GnssRequest extends ListenerSet<Record>
{
    private String providerName, logTag = "";
    
    /**
     * These are the minimums last sent upstream. MAX_VALUE is the reset state: before the first
     * registration, after a failed registration, and after the last listener leaves.
     */
    private long minTime = Long.MAX_VALUE;
    
    private double minDistance = Double.MAX_VALUE;
    
    /**
     * This is the proxy that all listeners share, and each of its callbacks becomes one message
     * per registered listener.
     */
    private Record gnssListener;
    
    private StringBuilder logBuffer = new StringBuilder();
    
    public GnssRequest(String provider)
    {
        providerName = provider;
        
        logTag = provider + logTag;
        
        //系统定位回调统一转发给所有已注册的监听器
        gnssListener = new Record("GnssLocationManager")
        {
            @Override
            public void process(LocationResult location)
            {
                dispatch(1, location);
            }
            
            @Override
            public void update(String provider, int status)
            {
                // The status travels in arg1 and the provider name in obj, which matches case 2 of
                // GnssRequestHandler.
                dispatchWithArgs(2, status, 0, provider);
            }
            
            @Override
            public void setName(String name)
            {
                dispatch(3, name);
            }
            
            @Override
            public void appendTag(String tag)
            {
                dispatch(4, tag);
            }
        };
    }
    
    @Override
    public CallbackHandler<Record> createHandler(Record listener, CellRequest cellRequest)
    {
        return new GnssRequestHandler(listener, cellRequest);
    }
    
    @Override
    public void updateRegistration()
    {
        // This locks the same monitor that addListener and removeListener already hold, so it
        // re-enters when called from them.
        synchronized (this)
        {
            logRequestInfo();
            //根据监听器的数量决定注册否
            if (count() > 0)
            {
                long minTime = Long.MAX_VALUE;
                double minDistance = Double.MAX_VALUE;
                boolean active = false;
                // A missing or failed registration forces an attempt even when the minimums have
                // not changed.
                boolean needUpdate = !registered;
                //遍历所有的监听器，取最严格的条件
                for (Record listener : getListeners())
                {
                    // Example: listeners with timestamps 1000 and 5000 and scores 5 and 1 give
                    // 1000 and 1 upstream, and the proxy is active if any listener is active.
                    minTime = Math.min(minTime, listener.getTimestamp());
                    minDistance = Math.min(minDistance, listener.getScore());
                    active |= listener.isActive();
                }
                
                if (this.minTime != minTime || this.minDistance != minDistance)
                {
                    //条件变化时需要重新注册
                    this.minTime = minTime;
                    this.minDistance = minDistance;
                    needUpdate = true;
                }
    
                gnssListener.setActive(active);
                gnssListener.setScore(this.minDistance);
                gnssListener.setTimestamp(this.minTime);
                //进行所有监听器的最优的更新
                if (needUpdate)
                {
                    if (registered)
                    {
                        // The old registration is removed before the proxy is registered again
                        // with the new minimums.
                        unregister();
                    }
                    
                    if ("gps".equals(providerName))
                    {
                        registered = SystemGnssProvider.getInstance().offer(gnssListener,
                                SignalThreads.getCallback());
                    }
                    else
                    {
                        registered = SystemGnssProvider.getInstance().revoke(gnssListener,
                                SignalThreads.getCallback());
                    }
    
                    if (!registered)
                    {
                        //如果没有注册成功，置为最大值，再次处理时注册
                        this.minTime = Long.MAX_VALUE;
                        this.minDistance = Double.MAX_VALUE;
                    }
                }
            }
    
            else if (count() == 0 && registered)
            {
                registered = false;
                this.minTime = Long.MAX_VALUE;
                this.minDistance = Double.MAX_VALUE;
                //如果已经注册了的，直接取消
                unregister();
            }
        }
    }
    
    private void unregister()
    {
        if ("gps".equals(providerName))
        {
            SystemGnssProvider.getInstance().offer(gnssListener);
        }
        else
        {
            SystemGnssProvider.getInstance().revoke(gnssListener);
        }
    }
    
    /**
     * 打印请求信息
     */
    private void logRequestInfo()
    {
        // The buffer is a reused field, so it is cleared first, and its only caller holds the
        // lock, so uses never overlap.
        logBuffer.setLength(0);
        logBuffer.append(providerName).append(" req info ").append(minTime).append(",").append(minDistance).append(",")
                .append(registered)
                .append(",").append(count()).append("[");
        for (Record listener : getListeners())
        {
            if (listener == null)
            {
                continue;
            }
            logBuffer.append(listener.getName()).append(",").append(listener.toString()).append(",")
                    .append(listener.getTimestamp())
                    .append(",").append(listener.getScore()).append(",").append(listener.isActive()).append("*");
        }
        logBuffer.append("]");
        Logger.info(logTag, logBuffer.toString());
    }
}
