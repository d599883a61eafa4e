/*
 * Static facade over Tunnel. start installs the channel configuration and routes every LogFacade
 * call to the matching Tunnel write. recordLocation and recordRequest post status codes only after
 * setEnabled(true), while report forwards cloud commands whatever the switch says. Each of the
 * five channels gets a ChannelSettings that answers with the same fixed values, so all channels
 * are configured alike.
 */
package com.amap.android.location.nlp;

import com.amap.location.settings.IntSettings;
import com.amap.location.settings.LongSettings;
import com.amap.location.support.logging.LogFacade;
import com.amap.location.support.logging.LogSink;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.tunnel.Tunnel;
import com.amap.location.tunnel.TunnelInfo;

import org.json.JSONObject;

/**
 * The app's reports through the up-tunnel: start sets up the tunnel's channels and makes it the
 * sink of the engine's log facade; requests and delivered locations are counted (and the
 * requesting packages recorded) while reporting is enabled.
 */
public class DataReporter {
    /**
     * Starts false, so nothing is recorded until setEnabled(true). Volatile so a recorder running
     * on another thread sees the change.
     */
    private static volatile boolean enabled;

    public static void start() {
        TunnelInfo info = new TunnelInfo();
        info.first = new ChannelSettings();
        info.primary = new ChannelSettings();
        info.secondary = new ChannelSettings();
        info.tertiary = new ChannelSettings();
        info.quaternary = new ChannelSettings();
        Tunnel.setConfig(info);
        // Each sink method maps one-to-one onto a Tunnel call and passes the level unchanged;
        // logLevel only posts the level as a status.
        LogFacade.setSink(new LogSink() {
            @Override
            public void logLevel(int level) {
                Tunnel.notifyStatus(level);
            }

            @Override
            public void logBytes(int level, byte[] data) {
                Tunnel.writeBytes(level, data);
            }

            @Override
            public void logBinary(int level, byte[] data) {
                Tunnel.writeEncodedBytes(level, data);
            }

            @Override
            public void logMessage(int level, String message) {
                Tunnel.writeString(level, message);
            }

            // Nothing to flush: every sink method writes straight to Tunnel and the sink holds no
            // buffer.
            @Override
            public void flush() {
            }
        });
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void recordLocation(LocationCallback location) {
        // Null locations are ignored. Only the status code is posted; no location data is written.
        if (enabled && location != null) {
            Tunnel.notifyStatus(300015);
        }
    }

    /**
     * pkg names the requesting packages, intervals their intervals ("[1000,5000]").
     */
    public static void recordRequest(String pkg, String intervals) {
        if (enabled) {
            // The status is posted first, then the text is written under the same code. pkg and
            // intervals are joined with no separator: "a,b" and "[1000,5000]" give
            // "a,b[1000,5000]".
            Tunnel.notifyStatus(300013);
            Tunnel.writeString(300013, pkg + intervals);
        }
    }

    /**
     * Cloud "uptunnel": a command for the tunnel (e.g. a channel switch).
     */
    public static void report(JSONObject uptunnel) {
        // Not gated by enabled, so cloud commands reach the tunnel even while recording is off.
        Tunnel.upload(uptunnel);
    }

    /**
     * One channel: on every network, batches of up to 100 rows or 100 000 bytes, the first upload
     * a minute after start, a failed one retried a minute later.
     */
    private static class ChannelSettings implements IntSettings, LongSettings {
        @Override
        public int getIntValue() {
            return 100;
        }

        @Override
        public long getLongValue() {
            return 100;
        }

        @Override
        public long getIntervalFor(int networkType) {
            return 60000;
        }

        @Override
        public long getWaitTime() {
            return 60000;
        }

        @Override
        public long getMinInterval() {
            return 60000;
        }

        @Override
        public long getMaxInterval() {
            // Upper bound of 3 600 000 ms (one hour), against the 60 000 ms minimum.
            return 3600000;
        }

        @Override
        public long getStartTime() {
            return 60000;
        }

        @Override
        public long getTimeout() {
            // A timeout of 10 000 ms, that is ten seconds.
            return 10000;
        }

        @Override
        public long getLimitFor(int networkType) {
            return 100000;
        }

        @Override
        public boolean isEnabledFor(int networkType) {
            return true;
        }

        @Override
        public boolean isWifiOnly() {
            return false;
        }

        @Override
        public long getRetryDelay() {
            return 60000;
        }

        /**
         * The charging flag and the network type are fixed answers that never follow the device's
         * actual state.
         */
        @Override
        public boolean isCharging() {
            return false;
        }

        @Override
        public int getNetworkType() {
            return 0;
        }

        /**
         * reset has nothing to clear because every value is a constant.
         */
        @Override
        public void reset() {
        }
    }
}
