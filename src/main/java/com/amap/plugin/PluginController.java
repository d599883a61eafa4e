/*
 * Starts and stops a GatherService collection plugin in response to configuration callbacks.
 * onData parses the JSON into IceGatherConfig, optionally checks battery charge, and starts the
 * manager, while onComplete stops it. The started flag makes onData act only once until onComplete
 * clears it.
 */
package com.amap.plugin;

import android.content.Context;
import android.os.BatteryManager;

import com.amap.gather.collect.GatherService;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.listener.ConfigCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.logging.LogFacade;

import org.json.JSONObject;

public class PluginController implements ConfigCallback {

    private boolean started;
    private PluginManager manager;

    public PluginController() {
        LogFacade.logLevel(190100);
        manager = new GatherService();
    }

    @Override
    public void onData(JSONObject data) {
        if (!started) {
            boolean passed = IceGatherConfig.parseConfig(data);

            //低电量不启动
            if (IceGatherConfig.useBattery) {
                try {
                    BatteryManager batteryManager = (BatteryManager) SupportRegistry.getContext().getSystemService(Context.BATTERY_SERVICE);
                    int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    // Below 50% capacity the plugin stays off. Returning before started is set
                    // means a later onData call tries again, and onComplete here has nothing to
                    // stop.
                    if (currentLevel < 50) {
                        onComplete();
                        return;
                    }
                } catch (Exception e) {
                    // If the battery level cannot be read, startup goes on as if the charge were
                    // sufficient.
                    Logger.logError(e);
                }
            }

            if (passed && manager != null) {
                manager.start();
            } else {
                Logger.info(IceGatherConfig.getGatherKey(), "start fail:" + passed);
                onComplete();
            }
        }
        // This is set even after a failed start, so later configs are ignored until onComplete
        // runs again.
        started = true;

    }

    @Override
    public void onComplete() {
        if (started && manager != null) {
            manager.stop();
        }
        started = false;
    }
}
