/*
 * Wraps one listener in an Android Handler whose looper comes from SignalThreads for the given
 * request, so that subclasses handle posted messages on that thread and forward them to the
 * listener.
 */
package com.amap.a.a.e.listener;

import android.os.Handler;

import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.request.CellRequest;

/**
 * 带有父类的实现，进行统一的内容处理，保证线程切换
 */
public abstract class CallbackHandler<T> extends Handler
{
    private T target;
    
    public CallbackHandler(T listener, CellRequest cellRequest)
    {
        //根据请求选择回调线程的Looper
        super(SignalThreads.orMainLooper(SignalThreads.getLooper(cellRequest)));
        target = listener;
    }
    
    protected void sendCallback(int id, Object param)
    {
        // This only queues the message, and the subclass's handleMessage runs later on this
        // handler's looper rather than on the caller's thread.
        obtainMessage(id, param).sendToTarget();
    }
    
    protected void sendCallbackWithArgs(int id, int param1, int param2, Object param)
    {
        obtainMessage(id, param1, param2, param).sendToTarget();
    }
    
    public T getTarget()
    {
        return target;
    }
}
