/*
 * Registers an empty Listener with ListenerRegistry between start and stop, and reports active
 * when the inherited state equals the targetState given at construction.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.location.support.listener.Listener;
import com.amap.location.support.listener.ListenerRegistry;
import com.amap.location.support.request.CellRequest;

/**
 * 注册监听的策略，状态等于目标状态时生效
 */
public class IntervalStrategy extends GatherStrategy {

    private Listener listener6 = new Listener() {
    };

    /**
     * isActive compares state with this value; a target of -1 matches the initial state.
     */
    private int targetState;

    public IntervalStrategy(CellRequest context, FenceListener listener, int targetState) {
        super(context, listener);
        this.targetState = targetState;
    }

    @Override
    public void start() {
        ListenerRegistry.register(listener6);
    }

    @Override
    public void stop() {
        ListenerRegistry.unregister(listener6);
    }

    @Override
    public boolean isActive() {
        return state == targetState;
    }
}
