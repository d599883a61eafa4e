/*
 * Sets state to 1 when a valid GNSS fix either changes speed sharply from the previous valid fix
 * or reaches an absolute speed threshold, and to 0 otherwise. The listener fires only when that
 * state flips. Both limits are given at construction.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.ice.gather.GpsValidator;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.request.CellRequest;

/**
 * GNSS速度策略
 */
public class GnssSpeedStrategy extends GatherStrategy {
    private Record listener4 = new Record("Gather_GnssSpeedJumpStgy") {
        @Override
        public void process(LocationResult hitResult) {
            if (!GpsValidator.isValidGps(hitResult)) {
                return;
            }
            if (isSpeedJump(hitResult)) {
                state = 1;
            } else {
                state = 0;
            }
            //有状态变化才出回调
            if (lastState != state) {
                listener.onTrigger();
            }
            lastState = state;
            // lastLocation moves only on fixes that pass GpsValidator.
            lastLocation = hitResult;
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

    /**
     * speedDelta is the change in speed between consecutive valid fixes, and speedThreshold is the
     * absolute speed; reaching either one sets state to 1.
     */
    private float speedDelta;
    private float speedThreshold;

    //上次位置
    private LocationResult lastLocation;

    public GnssSpeedStrategy(CellRequest context, FenceListener listener, float speedDelta, float speedThreshold) {
        super(context, listener);
        this.speedDelta = speedDelta;
        this.speedThreshold = speedThreshold;
    }

    @Override
    public void start() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(listener4, context);
    }

    @Override
    public void stop() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(listener4);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

    /**
     * Either test alone is enough. With speedDelta 5 and threshold 30, a change from 10 to 16
     * gives 1 through the delta test, while a steady 31 gives 1 through the threshold test. The
     * delta test needs both fixes to pass LocationResult.isValid.
     */
    private boolean isSpeedJump(LocationResult locationResult) {
        //计算与上次的速度差
        if (LocationResult.isValid(lastLocation)
                && LocationResult.isValid(locationResult)
                && Math.abs(locationResult.getSpeed() - lastLocation.getSpeed()) >= speedDelta) {
            return true;
        }
        //当前速度大于阈值
        if (LocationResult.isValid(locationResult)
                && locationResult.getSpeed() >= speedThreshold) {
            return true;
        }
        return false;
    }
}
