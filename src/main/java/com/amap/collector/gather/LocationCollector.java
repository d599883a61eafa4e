/*
 * Buffers raw GNSS measurement batches with their clock, and encodes them into a FlatBuffers
 * vector of per-event tables on flush. The ResultHandler wraps each measurements-and-clock
 * callback in a GnssMeasurementsEvent2 and appends it under the read lock, keeping at most
 * config.size events. start/stop and resume/pause share two flags: the listener is offered with
 * the handler's looper when the first is set, and through the one-argument offer when the last
 * clears. flush holds the write lock, encodes each event's measurements and clock before opening
 * its header table, and empties the buffer on success.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.gnss.model.GnssMeasurementsEvent2;
import com.amap.gather.codec.GnssAlmanacEncoder;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.gather.codec.GnssHeaderEncoder;
import com.amap.gather.codec.GnssOrbitEncoder;
import com.amap.provider.ProviderHolder;
import com.amap.location.support.manager.gnss.ResultHandler;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.LocationUtil;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class LocationCollector extends GatherCollector {
    private List<GnssMeasurementsEvent2> records;
    private CollectorInfo config;
    private ResultHandler listener;

    public LocationCollector(CellRequest cellRequest, CollectorInfo config) {
        super(cellRequest);
        this.records = new ArrayList<>();
        this.listener = new ResultHandler() {
            @Override
            public void handleResult(int status) {
            }

            @Override
            public void handleResults(List<GnssMeasurementInfo> measurements, GnssClockInfo view) {
                GnssMeasurementsEvent2 event = new GnssMeasurementsEvent2(measurements, view);
                addRecord(event);
            }
        };

        this.config = config;
    }

    @Override
    public void start() {
        if (!started && !resumed) {
            ProviderHolder.getProvider().getDispatcher().offer(listener, handler.getLooper());
        }

        started = true;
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
        // A config.size of 0 or 1 turns resume and pause into no-ops.
        if(config.size <= 1) return;
        if (!resumed && !started) {
            ProviderHolder.getProvider().getDispatcher().offer(listener, handler.getLooper());
        }

        this.resumed = true;
    }

    @Override
    public void pause() {
        if(config.size <= 1) return;
        // Hands back the listener only when start does not hold it; otherwise stop does so once
        // resumed is false.
        if (resumed && !started) {
            ProviderHolder.getProvider().getDispatcher().offer(listener);
        }

        this.resumed = false;
    }

    /**
     * Returns the vector offset, or -1 on an exception, in which case the buffer is left intact
     * for the next flush.
     */
    public int flush(FlatBufferBuilder table) {
        lock.writeLock().lock();

        try {
            int size = records.size();
            int[] record = new int[size];

            for (int index = 0; index < size; index++) {
                GnssMeasurementsEvent2 gnss = records.get(index);

                // Both child objects are built before startMessage, because FlatBuffers cannot
                // build one object while another is open.
                int locationindex = encodeLocations(table, gnss.amapGnssMeasurements);
                int cellindex = encodeCellInfo(table, gnss.amapGnssClock);

                GnssHeaderEncoder.startMessage(table);
                GnssHeaderEncoder.writeLongField0(table, gnss.unixTimeMillis);
                GnssHeaderEncoder.writeLongField1(table, gnss.tickTime);
                // A null clock yields 0 and null measurements yield -1, and the > 0 tests drop
                // either field.
                if (cellindex > 0) {
                    GnssHeaderEncoder.writeIntField3(table, cellindex);
                }
                if (locationindex > 0) {
                    GnssHeaderEncoder.writeIntField2(table, locationindex);
                }

                record[index] = GnssHeaderEncoder.finishMessage(table);
            }
            int recordlistIndex = GnssClockEncoder.writePackedInts4(table, record);
            // Cleared after the vector is written, so a later flush does not repeat these events.
            records.clear();
            return recordlistIndex;
        } catch (Exception e) {
            Logger.debugCause(tag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    /**
     * Returns -1 for a null list so the header skips the field; an empty list still gets a vector.
     * Each codeType string is created before its record, with null or empty becoming an empty
     * string.
     */
    private int encodeLocations(FlatBufferBuilder table, List<GnssMeasurementInfo> locations) {
        int index = -1;
        if (locations != null) {
            int infosize = locations.size();
            int[] infoIndex = new int[infosize];
            for (int i = 0; i < infosize; i++) {
                GnssMeasurementInfo info = locations.get(i);
                int sourceIndex = table.createString(LocationUtil.isEmpty(info.codeType) ? "" : info.codeType);
                // 未设置的值以 -9999 写出
                infoIndex[i] = GnssAlmanacEncoder.encodeAlmanac(table,
                        info.svid,
                        info.constellationType,
                        info.timeOffsetNanos,
                        info.snrInDb != Double.MAX_VALUE ? info.snrInDb : -9999,
                        info.carrierFrequencyHz != -1 ? info.carrierFrequencyHz : -9999,
                        info.carrierCycles != Long.MAX_VALUE ? info.carrierCycles : -9999,
                        info.carrierPhase != Double.MAX_VALUE ? info.carrierPhase : -9999,
                        info.carrierPhaseUncertainty != Double.MAX_VALUE ? info.carrierPhaseUncertainty : -9999,
                        info.multipathIndicator,
                        sourceIndex,
                        info.state,
                        (int) info.receivedSvTimeNanos,
                        info.receivedSvTimeUncertaintyNanos,
                        info.cn0DbHz,
                        (long) info.pseudorangeRateMetersPerSecond,
                        (long) info.pseudorangeRateUncertaintyMetersPerSecond,
                        info.automaticGainControlLevelDb != Double.MAX_VALUE ? info.automaticGainControlLevelDb : -9999,
                        info.accumulatedDeltaRangeState,
                        (int) info.accumulatedDeltaRangeMeters,
                        info.accumulatedDeltaRangeUncertaintyMeters);
            }
            index = GnssHeaderEncoder.writePackedInts(table, infoIndex);
        }
        return index;
    }

    /**
     * Returns 0 for a null clock, which flush skips. Sentinels mapped to -9999: Double.MAX_VALUE
     * for bias and drift; -1 for their uncertainties, leap second, time uncertainty and both
     * elapsed-realtime fields; Long.MAX_VALUE for fullBiasNanos. timeNanos is cast to int, and
     * hardwareClockDiscontinuityCount is written unchanged.
     */
    private int encodeCellInfo(FlatBufferBuilder table, GnssClockInfo clock) {
        int metricIndex = 0;
        if (clock != null) {
            metricIndex = GnssOrbitEncoder.encodeOrbit(table,
                    clock.biasNanos != Double.MAX_VALUE? clock.biasNanos : -9999,
                    clock.biasUncertaintyNanos != -1 ? clock.biasUncertaintyNanos : -9999,
                    clock.driftNanosPerSecond != Double.MAX_VALUE? clock.driftNanosPerSecond : -9999,
                    clock.driftUncertaintyNanosPerSecond != -1 ? clock.driftUncertaintyNanosPerSecond : -9999,
                    clock.fullBiasNanos != Long.MAX_VALUE ? clock.fullBiasNanos : -9999,
                    (int) clock.timeNanos,
                    clock.leapSecond != -1 ? clock.leapSecond : -9999,
                    clock.hardwareClockDiscontinuityCount,
                    clock.timeUncertaintyNanos != -1 ? clock.timeUncertaintyNanos : -9999,
                    clock.elapsedRealtimeNanos != -1 ? clock.elapsedRealtimeNanos : -9999,
                    clock.elapsedRealtimeUncertaintyNanos != -1 ? clock.elapsedRealtimeUncertaintyNanos : -9999);
        }
        return metricIndex;
    }

    private void addRecord(GnssMeasurementsEvent2 event) {
        lock.readLock().lock();

        try {
            records.add(event);

            // The oldest event is dropped once the buffer exceeds config.size; with a size of 2,
            // the third event evicts the first.
            if (records.size() > config.size) {
                records.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
