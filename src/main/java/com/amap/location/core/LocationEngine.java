/*
 * Keeps one process-wide offline location engine. init stores a config and a session and starts an
 * OfflineLocator. locate and prefetch send fingerprints to it through locateWith, report passes a
 * result to it for correction, and release drops everything. Every state change and lookup locks
 * the singleton, and locateWith and report check isReady first, so calls made before init or after
 * release return null or do nothing.
 */
package com.amap.location.core;

import com.amap.location.core.offline.OfflineLocator;
import com.amap.location.core.stats.StatsReporter;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.location.LocationCallback;

public class LocationEngine {
    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built engine to
     * other threads.
     */
    private static volatile LocationEngine instance;
    private LocationConfig config;
    private OfflineLocator engine;
    private EngineSession session;

    public static LocationEngine getInstance() {
        if (instance == null) {
            synchronized (LocationEngine.class) {
                if (instance == null) {
                    instance = new LocationEngine();
                }
            }
        }
        return instance;
    }

    private LocationEngine() {
    }

    /**
     * Config and session are kept from the first init until release, so a second init with new
     * arguments keeps the old ones; only the OfflineLocator is stopped and rebuilt. A null config
     * falls back to a default LocationConfig, and null options leave the new session's
     * downloadConfig unchanged.
     */
    public void init(LocationConfig config, DownloadConfig options) {
        synchronized (this) {
            if (this.config == null) {
                if (config != null) {
                    this.config = config;
                } else {
                    this.config = new LocationConfig();
                }
            }
            if (this.session == null) {
                this.session = new EngineSession();
                if (options != null) {
                    this.session.downloadConfig = options;
                }
            }
            if (this.engine != null) {
                this.engine.stop();
            }
            createEngine();
        }
    }

    /**
     * Clearing config and session makes isReady false, so locate, prefetch and report do nothing
     * until init runs again.
     */
    public void release() {
        synchronized (this) {
            this.config = null;
            this.session = null;
            if (this.engine != null) {
                this.engine.stop();
                this.engine = null;
            }
        }
    }

    /**
     * Ready only after init, with offlineEnabled set in the config and a session that reports
     * itself available.
     */
    public boolean isReady() {
        boolean ready;
        synchronized (this) {
            ready = this.config != null && this.config.offlineEnabled && this.session != null && this.session.isAvailable();
        }
        return ready;
    }

    public LocationCallback locate(Fingerprint fingerprint, boolean isUserInput, LocationCallback result) {
        LocationCallback callback;
        synchronized (this) {
            // For user-input calls this is the session's wifi threshold, and zero otherwise. It
            // becomes OfflineLocator.locate's second argument, where a positive value drops
            // cell-only results whose provider is "file".
            int callerType = 0;
            if (isUserInput && this.session != null) {
                callerType = this.session.getWifiThreshold();
            }
            if (isUserInput) {
                StatsReporter.addCount(100033);
                StatsReporter.addCount(100081);
            } else {
                StatsReporter.addCount(100034);
                StatsReporter.addCount(100082);
            }

            LocationCallback lc = callback = locateWith(fingerprint, callerType, false);

            if (callback != null && callback.isValid()) {
                if (isUserInput) {
                    StatsReporter.addCount(100083);
                } else {
                    StatsReporter.addCount(100084);
                }
            } else {
                if (isUserInput) {
                    StatsReporter.addCount(100085);
                } else {
                    StatsReporter.addCount(100086);
                }
            }
            // Copies address fields from the caller's result into the engine's result, and only
            // when the caller's result is at most 60 seconds old; with a null engine result
            // nothing is copied.
            copyLocation(lc, result);
        }

        return callback;
    }

    /**
     * Locks are reentrant, so isReady can lock again inside this block. The engine is rebuilt here
     * if it is null while ready.
     */
    protected LocationCallback locateWith(Fingerprint fingerprint, int i, boolean b) {
        synchronized (this) {
            if (!isReady()) {
                return null;
            }
            if (this.engine == null) {
                createEngine();
            }
            return this.engine.locate(fingerprint, i, b);
        }
    }

    public void prefetch(Fingerprint fingerprint) {
        synchronized (this) {
            // Passing true makes the locator only look up and cache the cell and wifi data,
            // without resolving a location.
            locateWith(fingerprint, 0, true);
        }
    }

    public void report(Fingerprint fingerprint, LocationCallback result, String s) {
        synchronized (this) {
            if (!isReady()) {
                return;
            }
            if (this.engine == null) {
                createEngine();
            } else {
                this.engine.correctResult(fingerprint, result, s);
            }
        }
    }

    private void createEngine() {
        this.engine = new OfflineLocator(this.config, this.session.downloadConfig);
        this.engine.start();
    }

    /**
     * Copies the details of a source result at most one minute old into the target.
     */
    public void copyLocation(LocationCallback target, LocationCallback source) {
        if (source == null || target == null) {
            return;
        }
        // Example: a source stamped 61 seconds ago is more than 60000 ms old and is skipped; one
        // stamped 30 seconds ago is copied.
        if (SupportRegistry.getClock().currentTimeMillis() - source.getTime() > 60000L) {
            return;
        }

        // An exception stops the copy part way and is ignored, so the target may hold only some of
        // the source's fields.
        try {
            target.setCountry(source.getCountry());
            target.setProvince(source.getProvince());
            target.setCity(source.getCity());
            target.setDistrict(source.getDistrict());
            target.setStreet(source.getStreet());
            target.setStreetNumber(source.getStreetNumber());
            target.setCityCode(source.getCityCode());
            target.setAdCode(source.getAdCode());
            target.setPoiName(source.getPoiName());
            target.setAoiName(source.getAoiName());
            target.setAddress(source.getAddress());
            target.setDescription(source.getDescription());
            target.setRoad(source.getRoad());
        } catch (Exception e) {
        }
    }

    /**
     * These getters read the session without locking and need a prior init; collectWifis uses
     * getMaxCount as its wifi age limit in seconds.
     */
    public float getScanInterval() {
        return this.session.getScanInterval();
    }

    public int getMaxAge() {
        return this.session.getMaxAge();
    }

    public int getMinSignal() {
        return this.session.getMinSignal();
    }

    public int getMaxCount() {
        return this.session.getMaxCount();
    }
}
