/*
 * Holds one process-wide LocationCollector and its CollectorConfig, created lazily by
 * initSwitches. Every setter and applyConfig takes the class lock and does nothing until
 * initSwitches has run, so earlier calls are dropped, not queued.
 */
package com.amap.android.location.nlp;

import com.amap.location.collection.CollectorConfig;
import com.amap.location.collection.LocationCollector;

import org.json.JSONObject;

public class NlpSwitches {
    static volatile LocationCollector locationCollector = null;

    static volatile CollectorConfig collectorConfig = null;

    public static void initSwitches() {
        synchronized (NlpSwitches.class) {
            // The lock lets only one caller create the pair, and collectorConfig is assigned in
            // the same step as the collector.
            if (locationCollector == null) {
                locationCollector = new LocationCollector();
                collectorConfig = new CollectorConfig();
                // Defaults are applied before setConfig, so the collector first receives the
                // defaulted config.
                applyDefaults();
                locationCollector.setConfig(collectorConfig);
            }
        }
    }

    /**
     * Needs collectorConfig to exist, so call it only after initSwitches has created it; unlike
     * the setters, it does not take the class lock itself.
     */
    public static void applyDefaults() {
        collectorConfig.getScanner().setEnabled(true);
        collectorConfig.getState().setEnabled(true);
        collectorConfig.getState().setPaused(false);
        // This is the config-level active flag; setCollectorActive changes the separate flag on
        // getState().
        collectorConfig.setActive(false);
        collectorConfig.getSettings().setFilter(false);
    }

    public static void setCollectorActive(boolean state) {
        synchronized (NlpSwitches.class) {
            if (collectorConfig != null) {
                collectorConfig.getState().setActive(state);
            }
        }
    }

    public static void setSensorEnabled(boolean enabled) {
        synchronized (NlpSwitches.class) {
            if (collectorConfig != null) {
                collectorConfig.getSettings().setSensor(enabled);
            }
        }
    }

    public static void setFilterEnabled(boolean enabled) {
        synchronized (NlpSwitches.class) {
            if (collectorConfig != null) {
                collectorConfig.getSettings().setFilter(enabled);
            }
        }
    }

    public static void setCollectInterval(int interval) {
        synchronized (NlpSwitches.class) {
            if (collectorConfig != null) {
                collectorConfig.getSettings().setInterval(interval);
            }
        }
    }

    public static void applyConfig(JSONObject json) {
        synchronized (NlpSwitches.class) {
            if (locationCollector != null) {
                // Receives the whole cloud document from CloudConfigManager, not only its c
                // section.
                locationCollector.updateConfig(json);
            }
        }
    }

    public static String getCollectorInfo() {
        synchronized (NlpSwitches.class) {
            // getInfo is static and does not use the collector instance, so it returns even before
            // initSwitches.
            return LocationCollector.getInfo();
        }
    }
}
