/*
 * Keeps a locked set of listeners, each wrapped in a CallbackHandler that the subclass creates,
 * and fans messages out to all of them. A non-null add and any successful remove call
 * updateRegistration while the set's lock is still held, so subclasses can register or drop their
 * upstream source as the count crosses zero. Dispatch only enqueues messages, and each listener is
 * called later on its own handler's thread.
 */
package com.amap.a.a.e.listener;

import com.amap.location.support.request.CellRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理注册监听器的集合
 */
public abstract class ListenerSet<T>
{
    
    /** 监听器集合 */
    private final Set<CallbackHandler<T>> listeners = new HashSet<>();
    
    /**
     * Subclasses set this in updateRegistration, and it is volatile so that reads outside the lock
     * see the latest value.
     */
    protected volatile boolean registered = false;
    
    public abstract CallbackHandler<T> createHandler(T listener, CellRequest cellRequest);
    
    public abstract void updateRegistration();
    
    /**
     * 添加监听者
     */
    public boolean addListener(T listener, CellRequest cellRequest)
    {
        boolean success = false;
        synchronized (this)
        {
            if (listener != null)
            {
                if (null == findListener(listener))
                {
                    listeners.add(createHandler(listener, cellRequest));
                    success = true;
                }
                // This runs even when the listener was already present, so a duplicate add still
                // refreshes the registration but returns false.
                updateRegistration();
            }
        }
        return success;
    }
    
    /**
     * 移除监听器
     */
    public boolean removeListener(T listener)
    {
        synchronized (this)
        {
            CallbackHandler<T> handler = findListener(listener);
            if (handler != null)
            {
                listeners.remove(handler);
                updateRegistration();
            }
            else
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 获取监听器列表
     */
    public Set<T> getListeners()
    {
        synchronized (this)
        {
            // The method returns a new set, so callers can iterate over it without holding the
            // lock.
            Set<T> tSet = new HashSet<>();
            for (CallbackHandler<T> handler : listeners)
            {
                tSet.add(handler.getTarget());
            }
            return tSet;
        }
    }
    
    /**
     * 获取已注册监听数量
     */
    public int count()
    {
        synchronized (this)
        {
            return listeners.size();
        }
    }
    
    /**
     * 向所有监听器分发消息
     */
    public void dispatch(int id, Object param)
    {
        synchronized (this)
        {
            for (CallbackHandler<T> handler : listeners)
            {
                handler.sendCallback(id, param);
            }
        }
    }
    
    public void dispatchWithArgs(int id, int param1, int param2, Object param)
    {
        synchronized (this)
        {
            for (CallbackHandler<T> handler : listeners)
            {
                handler.sendCallbackWithArgs(id, param1, param2, param);
            }
        }
    }
    
    /**
     * 查找监听器
     */
    private CallbackHandler<T> findListener(T listener)
    {
        if (listener == null)
        {
            return null;
        }
        
        for (CallbackHandler<T> handler : listeners)
        {
            // Matching is by identity, not equals, so two equal but distinct listener objects are
            // both kept.
            if (handler.getTarget() == listener)
            {
                return handler;
            }
        }
        return null;
    }
}
