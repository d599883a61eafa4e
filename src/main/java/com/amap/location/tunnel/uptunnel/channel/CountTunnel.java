/*
 * Counts keys in memory between flushes. save writes each key's count as one stored row and clears
 * the map; it runs before each inherited tick asks for an upload and before stop shuts the
 * controller down. Limits and switches come from a LongSettings instead of the parent's
 * IntSettings, so every settings hook is overridden.
 */
package com.amap.location.tunnel.uptunnel.channel;

import com.amap.location.settings.LongSettings;
import com.amap.location.support.request.CellRequest;
import com.amap.location.uptunnel.TunnelClock;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The count channel: counts each status key in memory and, on every tick and at stop, stores one
 * row per key with its count (4 bytes, big-endian) in the count table, which uploads like the other
 * channels.
 */
public class CountTunnel extends DataTunnel {

    private LongSettings settings;
    private final HashMap<Integer, Integer> counts = new HashMap<>();

    public void init(TunnelClock clock, LongSettings settings, CellRequest session) {
        this.settings = settings;
        // dataType 1 selects the count table in DataTunnel.
        start(clock, 1, session, settings.getStartTime());
    }

    public void increment(int key) {
        Integer count = counts.get(key);
        // Example: three increment(7) calls give {7=3}; save then stores one row with key 7 and
        // bytes 00 00 00 03.
        counts.put(key, count == null ? 1 : count + 1);
    }

    @Override
    public void tick(int now) {
        // Saving first means the upload this tick asks for includes the counts just written.
        save();
        super.tick(now);
    }

    @Override
    public void stop() {
        save();
        super.stop();
    }

    private void save() {
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            write(entry.getKey(), ByteBuffer.allocate(4).putInt(entry.getValue()).array());
        }
        counts.clear();
    }

    @Override
    boolean allows(int networkType) {
        return settings.isEnabledFor(networkType) && (!settings.isWifiOnly() || networkType == 2);
    }

    @Override
    long limitFor(int networkType) {
        return settings.getLimitFor(networkType);
    }

    @Override
    long batchSize() {
        return settings.getLongValue();
    }

    @Override
    long timeout() {
        return settings.getTimeout();
    }

    @Override
    long retryDelay() {
        return settings.getRetryDelay();
    }

    @Override
    boolean needsCharging() {
        return settings.isCharging();
    }
}
