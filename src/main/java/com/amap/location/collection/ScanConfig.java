/*
 * Holder class for Options, an immutable trio of the sampler's auto-scan flag, scan spacing and
 * cache flag. LocationCollector compares the three field by field to decide whether a running
 * sampler must be rebuilt.
 */
package com.amap.location.collection;

/**
 * How the collection samplers scan: LocationCollector builds the options from its CollectorConfig.
 */
public class ScanConfig {

    /**
     * No equals is defined, so comparisons must go through the getters, as refresh does.
     */
    public static class Options {
        private final boolean autoScan;
        private final int scanCount;
        private final boolean cacheEnabled;

        public Options(boolean autoScan, int scanCount, boolean cacheEnabled) {
            this.autoScan = autoScan;
            this.scanCount = scanCount;
            this.cacheEnabled = cacheEnabled;
        }

        /**
         * Whether the Wi-Fi sampler asks for scans itself.
         */
        public boolean isAutoScan() {
            return autoScan;
        }

        /**
         * Milliseconds between the sampler's Wi-Fi scans.
         */
        public int getScanCount() {
            // refresh passes the settings interval times 1000, so an interval of 20 gives 20 000.
            return scanCount;
        }

        /**
         * Whether the cell sampler may reuse a cell list up to 15 s old.
         */
        public boolean isCacheEnabled() {
            return cacheEnabled;
        }
    }
}
