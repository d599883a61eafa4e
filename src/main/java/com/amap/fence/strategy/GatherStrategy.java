/*
 * Base for the gather strategies. After start, each subclass computes an int state from its input
 * and calls the FenceListener when state differs from lastState, while isActive compares state
 * with its target. Both fields start at -1, so the first computed state always fires.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;

/**
 * 采集策略
 */
public abstract class GatherStrategy {

    public static String TAG = "ice_gather";

    /**
     * context
     */
    CellRequest context;

    /**
     * scheduler
     */
    HandlerWrapper scheduler;

    /**
     * listener
     */
    FenceListener listener;

    /**
     * 状态
     */
    int state = -1;

    /**
     * 上次状态
     */
    int lastState = -1;

    /**
     * Every construction overwrites the shared static TAG with the gather key and creates a
     * handler bound to this request.
     */
    GatherStrategy(CellRequest context, FenceListener listener) {
        TAG = IceGatherConfig.getGatherKey();
        this.context = context;
        scheduler = SupportRegistry.getThreadManager().newHandler(context, null);
        this.listener = listener;
    }

    /**
     * 开启策略
     */
    public abstract void start();

    /**
     * 终止策略
     */
    public abstract void stop();

    /**
     * 策略是否生效
     *
     * @return 是否生效
     */
    public abstract boolean isActive();

}
