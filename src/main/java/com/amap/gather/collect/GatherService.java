package com.amap.gather.collect;

import com.amap.location.support.log.Logger;
import com.amap.plugin.PluginManager;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.ice.gather.UploadLimiter;
import com.amap.location.support.SupportRegistry;
import com.amap.provider.ProviderHolder;
import com.amap.a.a.gather.GatherManager;

/**
 * 采集
 */

public class GatherService extends PluginManager {

    private GatherScheduler secondaryGatherer;
    private GatherManager stopGather;
    /**
     * Lets the scheduler end this whole service through stop() once the upload limit is reached.
     */
    private GatherCallback callback = new GatherCallback() {
        @Override
        public void onGatherStop() {
            stop();
        }
    };

    public GatherService() {

    }

    @Override
    protected void onStart() {
        // Without locator there is no request to build the provider or scheduler from, so nothing
        // starts.
        if (locator == null) {
            Logger.debug("GatherCone", "handler is null");
            return;
        }
        // Already over the upload limit: stop before any provider or scheduler is created.
        if (UploadLimiter.exceedsLimit(IceGatherConfig.cooldown)) {
            stop();
            return;
        }
        // The provider the app registered and started: a second one over the same system services
        // would take their one GPS listener slot and move their looper to this plugin thread.
        ProviderHolder.setProvider(SupportRegistry.getComponentProvider());
        secondaryGatherer = new GatherScheduler(locator.getLooper(), callback);

        // A positive strategy type hands the scheduler to GatherManager, which is started in
        // its place.
        if (IceGatherConfig.strategy != null && IceGatherConfig.strategy.type > 0) {
            stopGather = new GatherManager(locator.getLooper(), secondaryGatherer);
            stopGather.start();
        } else {
            secondaryGatherer.start();
        }
    }

    @Override
    protected void onStop() {
        if (stopGather != null) {
            stopGather.stop();
        }
        if (secondaryGatherer != null) {
            // Pause, then stop, then reset: collectors receive pause and stop before reset drops
            // the references.
            secondaryGatherer.pause();
            secondaryGatherer.stop();
            secondaryGatherer.reset();
        }
    }


}
