/*
 * Buffers validated location fixes delivered to a dispatcher listener, and encodes them into a
 * FlatBuffers vector on flush. start/stop and resume/pause drive two flags. The listener is
 * offered with the handler's looper when the first flag becomes set, and passed to the
 * one-argument offer when the last one clears. Callbacks append under the read lock into a list
 * capped at config.size, and flush drains it under the write lock.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.gnss.model.GnssLocation;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.gather.codec.GnssTimeCorrectionEncoder;
import com.amap.provider.ProviderHolder;
import com.amap.a.a.e.cell.SignalInfo;
import com.amap.ice.gather.GpsValidator;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.LocationUtil;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class GnssCollector extends GatherCollector {
    /**
     * Oldest-first buffer of fixes, bounded by config.size in addRecord and emptied by a
     * successful flush.
     */
    private List<GnssLocation> records;
    private CollectorInfo config;
    private Record listener;

    public GnssCollector(CellRequest cellRequest, CollectorInfo config) {
        super(cellRequest);
        this.records = new ArrayList<>();
        this.listener = new Record("Gather_GnssCollector") {
            @Override
            public void process(LocationResult result) {
                // Fixes that fail GpsValidator are dropped before they reach the buffer.
                if(GpsValidator.isValidGps(result)) {
                    addRecord(result);
                }
            }

            @Override
            public void update(String var, int value) {}

            @Override
            public void appendTag(String var) {}

            @Override
            public void setName(String name) {}
        };

        this.config = config;
    }

    @Override
    public void start() {
        if (!started && !resumed) {
            ProviderHolder.getProvider().getDispatcher().offer(listener, handler.getLooper());
        }

        this.started = true;
    }

    @Override
    public void stop() {
        if (started && !resumed) {
            ProviderHolder.getProvider().getDispatcher().offer(listener);
        }

        this.started = false;
    }

    @Override
    public void resume() {
        // With config.size of 0 or 1, resume and pause do nothing, so only start and stop control
        // the listener.
        if(config.size <= 1) return;
        if (!started && !resumed) {
            ProviderHolder.getProvider().getDispatcher().offer(listener, handler.getLooper());
        }

        this.resumed = true;
    }

    @Override
    public void pause() {
        if(config.size <= 1) return;
        // While started is set, the listener stays with the dispatcher; stop passes it to the
        // one-argument offer once resumed is false.
        if (resumed && !started) {
            ProviderHolder.getProvider().getDispatcher().offer(listener);
        }

        this.resumed = false;
    }

    /**
     * Returns the vector offset, or -1 on an exception. On an exception the buffer is not cleared,
     * so its records are encoded again at the next flush.
     */
    public int flush(FlatBufferBuilder table) {
        lock.writeLock().lock();

        try {
            int size = records.size();
            int[] record = new int[size];

            for (int index = 0; index < size; index++) {
                GnssLocation location = records.get(index);
                LocationResult gps = location.amapLocation;
                long timestamp = location.unixTimeMillis;
                long nanos = location.tickTime;

                // A null fix leaves record[index] at 0 in the vector.
                if (gps != null) {
                    int hiddenError = -1;
                    // hiddenError stays -1 unless the fix is a SignalInfo, in which case its
                    // source type is written instead.
                    if (gps instanceof SignalInfo) {
                        hiddenError = ((SignalInfo) gps).getSourceType();
                    }

                    // The string is created before the record because its offset is an argument; a
                    // null or empty provider becomes an empty string.
                    int providerIndex = table.createString(LocationUtil.isEmpty(gps.getProvider()) ? "" : gps.getProvider());

                    record[index] = GnssTimeCorrectionEncoder.encodeTimeCorrection(table, timestamp, nanos,
                            gps.getTime(),
                            providerIndex,
                            gps.getLatitude(),
                            gps.getLongitude(),
                            gps.getAltitude(),
                            gps.getAccuracy(),
                            gps.getSpeed(),
                            gps.getBearing(),
                            gps.getSatellites(),
                            hiddenError);
                }
            }

            int recordlistIndex = GnssClockEncoder.writePackedInts1(table, record);
            // Cleared only after the vector is built, so a flushed fix is not encoded twice.
            records.clear();
            return recordlistIndex;
        } catch (Exception e) {
            Logger.debugCause(tag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    private void addRecord(LocationResult location) {
        lock.readLock().lock();

        try {
            records.add(new GnssLocation(location));

            // Keeps the newest config.size fixes: with a size of 3, the fourth add removes the
            // first.
            if (records.size() > config.size) {
                records.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
