/*
 * Acts as a Collector that passes its size, priority, key, readiness, item and signal queries
 * straight to the SysCellProvider singleton. Listeners added through collectWithConfig are kept in
 * the inherited set. While any exist, this object registers itself with the provider as a single
 * Listener. Its onBatch, onUpdate and onStart callbacks are then fanned out as messages 1, 2 and 3
 * to each listener's GnssStatusHandler.
 */
package com.amap.a.a.e.status;

import com.amap.a.a.e.bluetooth.SysCellProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.cell.Listener;

import java.util.List;

/**
 * 监听接口实现，进行订阅的管理
 */
public class GnssStatusRequest extends ListenerSet implements Listener, Collector
{
    /**
     * Because the class extends the raw ListenerSet type, the parameter is an Object, and the cast
     * needs a Listener.
     */
    @Override
    public CallbackHandler createHandler(Object o, CellRequest cellRequest)
    {
        return wrapListener((Listener) o, cellRequest);
    }
    
    @Override
    public List<CellBase> getItems()
    {
        return SysCellProvider.getInstance().getItems();
    }
    
    @Override
    public boolean collectWithConfig(Listener cellListener, CellRequest cellRequest)
    {
        // This returns false for a null or already-present listener, just as
        // ListenerSet.addListener does.
        return addListener(cellListener, cellRequest);
    }
    
    @Override
    public boolean collect(Listener cellListener)
    {
        return removeListener(cellListener);
    }
    
    @Override
    public boolean isReady()
    {
        return SysCellProvider.getInstance().isReady();
    }
    
    @Override
    public int getSize()
    {
        return SysCellProvider.getInstance().getSize();
    }
    
    @Override
    public int getMaxSize()
    {
        return SysCellProvider.getInstance().getMaxSize();
    }
    
    @Override
    public int getPriority()
    {
        return SysCellProvider.getInstance().getPriority();
    }
    
    /**
     * 为监听器创建带处理线程的handler
     */
    public CallbackHandler<Listener> wrapListener(Listener listener, CellRequest cellRequest)
    {
        return new GnssStatusHandler(listener, cellRequest);
    }
    
    @Override
    public void updateRegistration()
    {
        if (count() > 0 && !registered)
        {
            //有Listener，直接注册
            registered = SysCellProvider.getInstance().collectWithConfig(this,
                    SignalThreads.getCallback());
        }
        else if (count() == 0 && registered)
        {
            //Listener已清空，取消注册
            registered = false;
            // The flag is cleared before unregistering, and the provider's return value is not
            // checked.
            SysCellProvider.getInstance().collect(this);
        }
    }
    
    @Override
    public String getKey()
    {
        return SysCellProvider.getInstance().getKey();
    }
    
    @Override
    public int getSignalStrength()
    {
        return SysCellProvider.getInstance().getSignalStrength();
    }
    
    @Override
    public long getLastUpdate()
    {
        return SysCellProvider.getInstance().getLastUpdate();
    }
    
    @Override
    public void onBatch(List<CellBase> list)
    {
        dispatch(1, list);
    }
    
    @Override
    public void onUpdate(int first, int second, int third)
    {
        // The values are packed in order, so GnssStatusHandler can call onUpdate with array[0],
        // array[1] and array[2].
        dispatch(2, new int[] {first, second, third});
    }
    
    @Override
    public void onStart()
    {
        // There is no payload, so handlers receive a null obj, and only code 3 accepts that.
        dispatch(3, null);
    }
}
