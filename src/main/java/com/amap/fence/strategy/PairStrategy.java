/*
 * Registers an empty Listener with ListenerRegistry between start and stop, and reports active
 * when the inherited state equals 1.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.location.support.listener.Listener;
import com.amap.location.support.listener.ListenerRegistry;
import com.amap.location.support.request.CellRequest;

/**
 * 配对策略
 */
public class PairStrategy extends GatherStrategy {

    private Listener listener2 = new Listener() {
    };

    //配对表
    private static int[][] pairTable = {{3, 1}, {6, 4}, {9, 2},
            {12, 35}, {15, 16}, {18, 14},
            {21, 9}, {24, 11}, {27, 20},
            {30, 6}, {33, 5}, {36, 8}};

    public PairStrategy(CellRequest context, FenceListener listener) {
        super(context, listener);
    }

    @Override
    public void start() {
        ListenerRegistry.register(listener2);
    }

    @Override
    public void stop() {
        ListenerRegistry.unregister(listener2);
    }

    @Override
    public boolean isActive() {
        // state starts at -1 in GatherStrategy, so isActive is false until state is set to 1.
        return state == 1;
    }
}
