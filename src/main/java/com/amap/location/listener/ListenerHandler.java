/*
 * Binds one subscriber target to the looper resolved from its CellRequest, so results posted by a
 * registry reach the subscriber on that looper's thread rather than on the thread that dispatched
 * them. Subclasses decode message codes in handleMessage.
 */
package com.amap.location.listener;

import android.os.Handler;
import android.os.Message;

import com.amap.location.system.SignalThreads;
import com.amap.location.support.request.CellRequest;

/**
 * 封装处理订阅的handle
 * subclass定义具体的消息id，实现继承，目的是构造一个用来处理订阅的handle
 *
 * @param <T> 订阅的服务类型定义
 */
public abstract class ListenerHandler<T> extends Handler {

    /**
     * 订阅的服务target
     */
    private T target;

    public ListenerHandler(T target, CellRequest cellRequest) {
        // The looper comes from the SignalThreads lookup for this request, so subscribers with
        // different requests may be called on different threads.
        super(SignalThreads.resolveLooper(SignalThreads.getLooper(cellRequest)));
        this.target = target;
    }

    protected void postMessage(int type, Object obj) {
        // obtainMessage takes a message from Android's pool, and sendToTarget only enqueues it;
        // handleMessage runs later on this handler's looper.
        Message msg = obtainMessage(type, obj);
        msg.sendToTarget();
    }

    protected void postMessageWithArgs(int type, int arg1, int arg2, Object obj) {
        Message msg = obtainMessage(type, arg1, arg2, obj);
        msg.sendToTarget();
    }

    public T getTarget() {
        return target;
    }

}
