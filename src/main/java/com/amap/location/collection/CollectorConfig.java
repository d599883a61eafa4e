/*
 * Holds the switches as volatile fields in three inner groups, plus a top-level active flag. Every
 * setter stores its value and then calls changed(), which runs the single listener
 * LocationCollector installs. So every change, even setting the same value again, triggers a
 * re-evaluation; nothing is combined here.
 */
package com.amap.location.collection;

/**
 * Switches of the location collector. The app sets them at start and as the provider's schedule
 * changes; LocationCollector re-reads them on every change. Collection runs while the collector
 * is active (cloud "c") and its state is enabled, active and not paused.
 */
public class CollectorConfig {
    /**
     * Whether samples are uploaded over https; cloud key "collectionhttps".
     */
    public static boolean collectionHttps = true;

    private final Switch scanner = new Switch();
    private final State state = new State();
    private final Settings settings = new Settings();
    /**
     * The top-level switch, fed by cloud "c" enable. It starts false, so collection is off until
     * it is set.
     */
    private volatile boolean active;
    /**
     * Holds one listener at a time; a later setListener replaces the earlier one.
     */
    private volatile Runnable listener;

    /**
     * The Wi-Fi scanner: enabled lets the sampler ask for scans itself.
     */
    public Switch getScanner() {
        return scanner;
    }

    public State getState() {
        return state;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setActive(boolean active) {
        this.active = active;
        changed();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Package-private, so only classes in this package, such as LocationCollector, can hook in.
     */
    void setListener(Runnable listener) {
        this.listener = listener;
    }

    private void changed() {
        // Read once into a local so a concurrent setListener cannot swap it between the null check
        // and the call.
        Runnable current = listener;
        if (current != null) {
            current.run();
        }
    }

    /**
     * Inner, non-static classes so their setters can reach the outer changed(); each instance
     * belongs to one CollectorConfig.
     */
    public class Switch {
        private volatile boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            changed();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public class State {
        /**
         * All three state flags start false, so a fresh config cannot run until both enabled and
         * active are set.
         */
        private volatile boolean enabled;
        private volatile boolean paused;
        private volatile boolean active;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            changed();
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
            changed();
        }

        /**
         * The app turns this on while network location is enabled.
         */
        public void setActive(boolean active) {
            this.active = active;
            changed();
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isActive() {
            return active;
        }
    }

    public class Settings {
        private volatile boolean filter;
        private volatile boolean sensor;
        /**
         * Defaults to 20 seconds, which LocationCollector turns into a scan spacing of 20 000 ms.
         */
        private volatile int interval = 20;

        /**
         * Whether the cell sampler may reuse a recent cell list; the provider turns it off while
         * the screen is off.
         */
        public void setFilter(boolean filter) {
            this.filter = filter;
            changed();
        }

        public void setSensor(boolean sensor) {
            this.sensor = sensor;
            changed();
        }

        /**
         * Seconds between the sampler's Wi-Fi scans.
         */
        public void setInterval(int interval) {
            // Not range-checked: the value is taken as given and multiplied by 1000 when the
            // sampler options are built.
            this.interval = interval;
            changed();
        }

        public boolean isFilter() {
            return filter;
        }

        public boolean isSensor() {
            return sensor;
        }

        public int getInterval() {
            return interval;
        }
    }
}
