/*
 * Builds gathering strategies from IceGatherConfig bit masks and turns their combined activity
 * into start, stop, pause and resume calls on a GatherScheduler. The constructor makes a handler
 * from the request, and initCollectors builds each selected strategy on that handler's looper with
 * one shared FenceListener. start and stop are forwarded to every built strategy, and stop also
 * cancels a pending delayed stop. On each trigger the listener first checks the active subset to
 * pause or resume reporting. It then checks all strategies to start reporting, or to stop it
 * either at once or after continueColTime.
 */
package com.amap.a.a.gather;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.logging.LogFacade;
import com.amap.gather.collect.GatherScheduler;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.fence.callback.FenceListener;
import com.amap.fence.strategy.FenceStrategy;
import com.amap.fence.strategy.GatherStrategy;
import com.amap.fence.strategy.GnssJumpStrategy;
import com.amap.fence.strategy.GnssSpeedStrategy;
import com.amap.fence.strategy.GnssTimedStrategy;
import com.amap.fence.strategy.IntervalStrategy;
import com.amap.fence.strategy.PairStrategy;

import java.util.ArrayList;
import java.util.List;

public class GatherManager {

    /**
     * Overwritten by every constructor call with the gather key from config.
     */
    private static String TAG = "ice_gather";
    private List<GatherStrategy> allCollectors = new ArrayList<>();
    private List<GatherStrategy> enabledCollectors = new ArrayList<>();
    /**
     * False from the moment updateActiveState starts reporting until it schedules a delayed stop.
     * While it is true, a trigger with some strategy inactive leaves the reporter alone.
     */
    private boolean started = true;

    private GatherScheduler reporter;
    private HandlerWrapper locationClient;

    /**
     * stateListener and flushTask are field initializers, which run before this body, so they are
     * already set when initCollectors hands stateListener to the strategies. The set of strategies
     * is fixed here; later config changes do not alter it.
     */
    public GatherManager(CellRequest request, GatherScheduler reporter) {
        TAG = IceGatherConfig.getGatherKey();
        this.locationClient = SupportRegistry.getThreadManager().newHandler(request, null);
        this.reporter = reporter;
        initCollectors();
    }

    // type 中的位决定创建哪些采集策略，useStrategy 中的位决定哪些策略参与暂停/恢复判断
    private void initCollectors() {
        // Bits: 1 GnssTimed, 2 Interval, 4 Fence, 8 Pair, 0x20 GnssJump, 0x40 GnssSpeed. For
        // example, type 0x05 with cacheType 0x04 creates GnssTimed and Fence, but only Fence
        // gates pause and resume. An active bit without its type bit has no effect.
        int type = IceGatherConfig.strategy.type;
        int useStrategy = IceGatherConfig.strategy.cacheType;

        // Strategies are added in bit order, which fixes the order that start, stop and the
        // isActive scans visit them.
        if ((type & 1) == 1) {
            GatherStrategy gatherStrategy = new GnssTimedStrategy(locationClient.getLooper(), stateListener,
                    IceGatherConfig.strategy.gpsLoseTime, IceGatherConfig.strategy.gpsCheckType);
            allCollectors.add(gatherStrategy);

            if ((useStrategy & 1) == 1) {
                enabledCollectors.add(gatherStrategy);
            }
        }

        if ((type & 2) == 2) {
            GatherStrategy gatherStrategy = new IntervalStrategy(locationClient.getLooper(), stateListener,
                    IceGatherConfig.strategy.scene);
            allCollectors.add(gatherStrategy);

            if ((useStrategy & 2) == 2) {
                enabledCollectors.add(gatherStrategy);
            }
        }

        if ((type & 4) == 4) {
            GatherStrategy gatherStrategy = new FenceStrategy(locationClient.getLooper(), stateListener,
                    IceGatherConfig.strategy.hasCity, IceGatherConfig.strategy.areaInfo);
            allCollectors.add(gatherStrategy);

            if ((useStrategy & 4) == 4) {
                enabledCollectors.add(gatherStrategy);
            }
        }

        if ((type & 8) == 8) {
            GatherStrategy gatherStrategy = new PairStrategy(locationClient.getLooper(), stateListener);
            allCollectors.add(gatherStrategy);

            if ((useStrategy & 8) == 8) {
                enabledCollectors.add(gatherStrategy);
            }
        }

        if ((type & 0x20) == 0x20) {
            GatherStrategy gatherStrategy = new GnssJumpStrategy(locationClient.getLooper(), stateListener);
            allCollectors.add(gatherStrategy);

            if ((useStrategy & 0x20) == 0x20) {
                enabledCollectors.add(gatherStrategy);
            }
        }

        if ((type & 0x40) == 0x40) {
            GatherStrategy gatherStrategy = new GnssSpeedStrategy(locationClient.getLooper(), stateListener,
                    IceGatherConfig.strategy.mutationSpeed, IceGatherConfig.strategy.mutationMaxSpeed);
            allCollectors.add(gatherStrategy);

            if ((useStrategy & 0x40) == 0x40) {
                enabledCollectors.add(gatherStrategy);
            }
        }
    }

    /**
     * Starts only the strategies; the reporter is started from updateActiveState once every
     * strategy is active.
     */
    public void start() {
        for (GatherStrategy gatherStrategy : allCollectors) {
            gatherStrategy.start();
        }
    }

    /**
     * Removing flushTask drops any pending delayed stop, so that stop will not run later; the
     * reporter itself is not stopped here.
     */
    public void stop() {
        for (GatherStrategy gatherStrategy : allCollectors) {
            gatherStrategy.stop();
        }
        if (locationClient != null) {
            locationClient.removeCallbacks(flushTask);
        }
    }

    /**
     * Resumes the reporter only if every strategy in the active subset is active, and pauses it
     * otherwise; the scan stops at the first inactive one. With an empty subset it does nothing.
     * For example, with Fence and Pair in the subset and Pair inactive, pause is called.
     */
    private void reportEnabledState() {
        if (enabledCollectors.size() <= 0) {
            return;
        }
        boolean isFence = false;
        for (GatherStrategy gatherStrategy : enabledCollectors) {
            isFence = gatherStrategy.isActive();
            if (!isFence) {
                break;
            }
        }
        if (isFence) {
            reporter.resume();
            LogFacade.logLevel(190102);
        } else {
            reporter.pause();
        }
    }

    /**
     * Considers every built strategy and returns early if there are none. When all are active it
     * cancels any delayed stop, clears started and starts the reporter. Otherwise it stops the
     * reporter after continueColTime ms when that is positive, or at once. Example: with
     * continueColTime 5000 and reporting started, one inactive trigger posts flushTask for 5000
     * ms, and an all-active trigger before then removes it.
     */
    private void updateActiveState() {
        if (allCollectors.size() <= 0) {
            return;
        }
        boolean isFence = false;
        for (GatherStrategy gatherStrategy : allCollectors) {
            isFence = gatherStrategy.isActive();
            if (!isFence) {
                break;
            }
        }
        if (isFence) {
            started = false;
            if (locationClient != null) {
                locationClient.removeCallbacks(flushTask);
            }
            reporter.start();
            LogFacade.logLevel(190101);
        } else if (IceGatherConfig.strategy.continueColTime > 0 && !started) {
            // 延迟停止上报
            started = true;
            // Setting started here means later inactive triggers during the delay neither repost
            // nor push the stop back.
            if (locationClient != null) {
                locationClient.removeCallbacks(flushTask);
                // Removing before posting keeps at most one flushTask queued.
                locationClient.postDelayed(flushTask, IceGatherConfig.strategy.continueColTime);
            }
        } else if (!started) {
            // Reached when continueColTime is zero or less; started stays false, so each later
            // inactive trigger calls stop again.
            reporter.stop();
        }
    }

    /**
     * Runs on the handler's looper as the delayed stop; stop() and updateActiveState remove it
     * when it is no longer wanted.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            reporter.stop();
        }
    };

    /**
     * Shared by all strategies. On each trigger the subset check runs before the full check, so
     * pause or resume reaches the reporter before start or stop.
     */
    private FenceListener stateListener = new FenceListener() {
        @Override
        public void onTrigger() {
            reportEnabledState();
            updateActiveState();
        }
    };


}
