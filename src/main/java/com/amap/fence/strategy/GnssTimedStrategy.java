/*
 * Tracks whether valid GNSS fixes keep arriving. Each valid fix sets state to 0 and re-arms a
 * timeout on the strategy's handler; if intervalMs passes with none, the timeout sets state to 1.
 * isActive compares state with targetState, so a target of 0 is active while fixes flow and a
 * target of 1 is active after a gap.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.ice.gather.GpsValidator;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.request.CellRequest;

/**
 * GPS定时策略
 */
public class GnssTimedStrategy extends GatherStrategy {

    //超过该时长（ms）没有收到gps，状态置为1
    private int intervalMs = 5000;
    //策略生效时的目标状态
    private int targetState = -1;

    public GnssTimedStrategy(CellRequest context, FenceListener listener, int intervalMs, int targetState) {
        super(context, listener);
        this.intervalMs = intervalMs;
        this.targetState = targetState;
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            state = 1;
            //有状态变化才出回调
            if (lastState != state) {
                listener.onTrigger();
            }
            lastState = state;
        }
    };

    private Record listener5 = new Record("Gather_GnssStgy") {
        @Override
        public void process(LocationResult hitResult) {
            if (!GpsValidator.isValidGps(hitResult)) {
                return;
            }
            state = 0;
            //有状态变化才出回调
            if (lastState != state) {
                listener.onTrigger();
            }
            lastState = state;
            // Removing before posting keeps a single pending timeout. With intervalMs 5000, fixes
            // every second keep pushing the deadline forward, so state stays 0. No timeout is
            // posted before the first valid fix, so state stays -1 until then.
            if (scheduler != null) {
                //超时任务更新
                scheduler.removeCallbacks(timeoutTask);
                scheduler.postDelayed(timeoutTask, intervalMs);
            }
        }

        @Override
        public void setName(String provider) {
        }

        @Override
        public void update(String provider, int status) {
        }

        @Override
        public void appendTag(String provider) {
        }

    };

    @Override
    public void start() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(listener5, context);
    }

    @Override
    public void stop() {
        // Cancels a pending timeout so it does not fire after stop.
        scheduler.removeCallbacks(timeoutTask);
        SupportRegistry.getComponentProvider().getDispatcher().offer(listener5);
    }

    @Override
    public boolean isActive() {
        return state == targetState;
    }
}
