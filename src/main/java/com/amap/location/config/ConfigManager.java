/*
 * Holds the settings and the LocationConfig in static fields and hands out a DownloadConfig that
 * forwards to whichever LocationConfig is current. The delegate reads the static config on every
 * call, so a later setConfig changes what getDefaultConfig's object returns without replacing that
 * object. Until a config is set, each getter falls back to a fixed default.
 */
package com.amap.location.config;

import com.amap.location.core.DownloadConfig;

public class ConfigManager {

    private static Settings settings;

    private static LocationConfig config;

    /**
     * Created once. It copies no values, so it stays in step with setConfig.
     */
    private static DownloadConfig defaultConfig = new DelegatingConfig();

    public static Settings getSettings() {
        return settings;
    }

    public static LocationConfig getConfig() {
        return config;
    }

    public static DownloadConfig getDefaultConfig() {
        return defaultConfig;
    }

    public static void setConfig(LocationConfig locationConfig) {
        // Passing null brings back the built-in defaults for every DelegatingConfig getter.
        config = locationConfig;
    }

    private static class DelegatingConfig implements DownloadConfig {

        @Override
        public boolean isEnabled() {
            // Every getter follows this pattern. For example, getMaxRetries gives 6 and
            // getConfidence 0.95 before setConfig, and the config's own values after it. Of the
            // boolean getters, only isEnabled defaults to true.
            return config != null ? config.isEnabled() : true;
        }

        @Override
        public long getTimeoutMillis() {
            return config != null ? config.getTimeoutMillis() : 0;
        }

        @Override
        public boolean isCacheEnabled() {
            return config != null ? config.isCacheEnabled() : false;
        }

        @Override
        public int getMaxRetries() {
            return config != null ? config.getMaxRetries() : 6;
        }

        @Override
        public int getBatchSize() {
            return config != null ? config.getBatchSize() : 8;
        }

        @Override
        public int getMaxEntries() {
            return config != null ? config.getMaxEntries() : 10;
        }

        @Override
        public int getMinSamples() {
            return config != null ? config.getMinSamples() : 5;
        }

        @Override
        public int getThreshold() {
            return config != null ? config.getThreshold() : 100;
        }

        @Override
        public boolean isFallbackEnabled() {
            return config != null ? config.isFallbackEnabled() : false;
        }

        @Override
        public float getConfidence() {
            return config != null ? config.getConfidence() : 0.95f;
        }

        @Override
        public int getMaxCells() {
            return config != null ? config.getMaxCells() : 100;
        }

        @Override
        public float getMaxDistance() {
            return config != null ? config.getMaxDistance() : 1000.0f;
        }

        @Override
        public int getIntervalSeconds() {
            return config != null ? config.getIntervalSeconds() : 60;
        }

        @Override
        public int getMaxAge() {
            return config != null ? config.getMaxAge() : 16;
        }

        @Override
        public boolean isDebugEnabled() {
            return config != null ? config.isDebugEnabled() : false;
        }

    }

}
