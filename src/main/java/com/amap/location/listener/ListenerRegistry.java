/*
 * Holds the set of handlers, one for each distinct target object, and calls onListenersChanged
 * after each add or removal so subclasses can start, reconfigure or stop their source. dispatch
 * and dispatchWithArgs post a message to every handler, and each handler delivers it later on its
 * own looper. All access to the handler set is synchronized on the registry itself, and that is
 * also the monitor LocationRequestRegistry locks in onListenersChanged.
 */
package com.amap.location.listener;

import com.amap.location.support.request.CellRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * 订阅注册管理，维护订阅列表，提供handler给subclass处理订阅请求结果
 * 确定全局参数，决定全局行为
 *
 * @param <T> 订阅接口定义，每新增一个订阅接口就需要继承一个
 */
public abstract class ListenerRegistry<T> {

    /**
     * 订阅者的列表
     */
    private final Set<ListenerHandler<T>> listeners = new HashSet<>();

    /**
     * 当前是否已经开始请求
     */
    protected volatile boolean started = false;

    /**
     * 订阅
     *
     * @param callback    订阅的目标
     * @param cellRequest 请求参数
     * @return 是否成功
     */
    public boolean register(T callback, CellRequest cellRequest) {
        synchronized (this) {
            boolean addSuccess = false;
            // A null callback returns false without calling onListenersChanged.
            if (callback != null) {
                // A target already present keeps its first handler and CellRequest, and the call
                // returns false.
                if (findHandler(callback) == null) {
                    listeners.add(createHandler(callback, cellRequest));
                    addSuccess = true;
                }
                // This runs even for a duplicate, so registering the same target again makes
                // subclasses recompute values that target may have changed.
                onListenersChanged();
            }
            return addSuccess;
        }
    }

    /**
     * 取消订阅
     *
     * @param callback 要取消订阅的目标
     * @return 是否成功
     */
    public boolean unregister(T callback) {
        synchronized (this) {
            // findHandler returns null for null, so a null or unknown callback falls through and
            // returns false.
            ListenerHandler<T> handler = findHandler(callback);
            if (handler != null) {
                listeners.remove(handler);
                onListenersChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * 获取订阅列表中的所有目标
     *
     * @return 已订阅的所有目标列表
     */
    public Set<T> getTargets() {
        synchronized (this) {
            // A copy is returned so callers can iterate without holding the lock.
            Set<T> targets = new HashSet<>();
            for (ListenerHandler<T> handler : listeners) {
                targets.add(handler.getTarget());
            }
            return targets;
        }
    }

    /**
     * 获取订阅列表元素总数
     */
    public int count() {
        synchronized (this) {
            return listeners.size();
        }
    }

    /**
     * 分发订阅的服务结果到订阅者
     *
     * @param type 结果类型，定义在各个ListenerHandler中，subclass处理
     * @param obj  结果的实际对象，各个类型对应一个对象类
     */
    public void dispatch(int type, Object obj) {
        synchronized (this) {
            // The lock is held only while messages are enqueued; subscriber code runs afterwards
            // on each handler's looper, outside this lock.
            for (ListenerHandler<T> handler : listeners) {
                handler.postMessage(type, obj);
            }
        }
    }

    /**
     * 分发订阅的服务结果到订阅者
     *
     * @param type 结果类型，定义在各个ListenerHandler中，subclass处理
     * @param arg1 额外信息，可自定义用途
     * @param arg2 额外信息，可自定义用途
     * @param obj  结果的实际对象，各个类型对应一个对象类
     */
    public void dispatchWithArgs(int type, int arg1, int arg2, Object obj) {
        synchronized (this) {
            for (ListenerHandler<T> handler : listeners) {
                handler.postMessageWithArgs(type, arg1, arg2, obj);
            }
        }
    }

    /**
     * 创建监听当前管理订阅的handler
     *
     * @param target      订阅的目标
     * @param cellRequest 订阅的request参数
     * @return handler
     */
    public abstract ListenerHandler<T> createHandler(T target, CellRequest cellRequest);

    /**
     * 监听订阅的服务列表变化
     */
    public abstract void onListenersChanged();

    /**
     * 根据目标找对应的handler
     *
     * @param target 订阅目标
     * @return 订阅handler
     */
    private ListenerHandler<T> findHandler(T target) {
        // Called only under the lock by register and unregister.
        if (target == null) {
            return null;
        }
        for (ListenerHandler<T> handler : listeners) {
            // Matches by identity, so two equal but distinct objects count as separate
            // subscribers.
            if (handler.getTarget() == target) {
                return handler;
            }
        }
        return null;
    }

}
