/*
 * Gives one engine run its tuning by reading through to a DownloadConfig. Each getter only
 * forwards, so its results change as soon as the config does.
 */
package com.amap.location.core;

import com.amap.location.config.ConfigManager;

/**
 * Tuning of one engine run between init and release, read from its download config.
 */
public class EngineSession {
    /**
     * Public and mutable: assign another config before use and every getter follows it.
     */
    public DownloadConfig downloadConfig = ConfigManager.getDefaultConfig();

    public boolean isAvailable() {
        return downloadConfig.isEnabled();
    }

    public int getWifiThreshold() {
        return downloadConfig.getBatchSize();
    }

    public float getScanInterval() {
        return downloadConfig.getConfidence();
    }

    public int getMaxAge() {
        return downloadConfig.getMaxCells();
    }

    public int getMinSignal() {
        return downloadConfig.getIntervalSeconds();
    }

    public int getMaxCount() {
        return downloadConfig.getMaxAge();
    }
}
