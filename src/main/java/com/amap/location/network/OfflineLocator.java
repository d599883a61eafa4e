/*
 * Ties the offline engine's lifetime to this object: constructing it initialises the shared
 * LocationEngine singleton with the request's config and the default cloud config, and stop
 * releases that same singleton.
 */
package com.amap.location.network;

import com.amap.location.config.ConfigManager;
import com.amap.location.core.LocationEngine;

/**
 * Locating without the location server: runs the offline engine (its database kept up to date by
 * downloads) from start to stop.
 */
public class OfflineLocator {
    public OfflineLocator(NlpRequest request) {
        LocationEngine.getInstance().init(request.locationConfig, ConfigManager.getDefaultConfig());
    }

    public void stop() {
        LocationEngine.getInstance().release();
    }
}
