/*
 * Keeps recent satellite-status snapshots reported through a Reporter in a bounded list and writes
 * them into FlatBuffers when encode is called. Each snapshot becomes a table holding its wall
 * time, its tickTime and a vector of per-satellite records. The started and resumed flags decide
 * when the listener goes to the dispatcher's two-argument offer (with the handler's looper) and
 * when it goes to the one-argument offer, the same way as the other collectors. The listener adds
 * snapshots under the read lock, and encode drains them under the write lock.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.gnss.model.GnssSatellite;
import com.amap.gather.codec.GnssAccuracyEncoder;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.gather.codec.GnssIonosphereEncoder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.request.CellRequest;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupCollector extends GatherCollector {
    private CollectorInfo config;
    private List<GnssSatellite> groups = new ArrayList();
    private Reporter listener;

    public GroupCollector(CellRequest cell, CollectorInfo info) {
        super(cell);
        this.listener = new Reporter() {
            @Override
            public void reset() {
            }

            @Override
            public void reportCode(int code) {
            }

            @Override
            public void reportWithScore(int code, float qualityScore, List<SatelliteInfo> satellites) {
                // Null or empty satellite lists are dropped, so every stored snapshot has at least
                // one satellite.
                if (satellites != null && satellites.size() > 0) {
                    GroupCollector.this.addGroup(satellites);
                }
            }

            @Override
            public void flush() {
            }
        };
        this.config = info;
    }

    @Override
    public void start() {
        if (!this.started && !this.resumed) {
            // The offer is skipped when resume already made it, so the listener is offered only
            // once while either flag is set.
            SupportRegistry.getComponentProvider().getDispatcher().offer(this.listener, this.handler.getLooper());
        }
        this.started = true;
    }

    @Override
    public void stop() {
        if (this.started && !this.resumed) {
            SupportRegistry.getComponentProvider().getDispatcher().offer(this.listener);
        }
        this.started = false;
    }

    @Override
    public void resume() {
        // Unless config.size is above 1, resume and pause leave both the flag and the listener
        // unchanged.
        if (this.config.size > 1) {
            if (!this.resumed && !this.started) {
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.listener, this.handler.getLooper());
            }
            this.resumed = true;
        }
    }

    @Override
    public void pause() {
        if (this.config.size > 1) {
            if (this.resumed && !this.started) {
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.listener);
            }
            this.resumed = false;
        }
    }

    public int encode(FlatBufferBuilder strTable) {
        this.lock.writeLock().lock();
        try {
            int[] rst = new int[this.groups.size()];
            for (int x = 0; x < this.groups.size(); x++) {
                GnssSatellite group = this.groups.get(x);
                long time = group.unixTimeMillis;
                long start = group.tickTime;
                List<SatelliteInfo> list = group.satelliteList;
                int[] infoDatas = new int[list.size()];
                for (int y = 0; y < infoDatas.length; y++) {
                    SatelliteInfo info = list.get(y);
                    // Each boolean is stored as a byte, 1 for true and 0 for false. The other
                    // satellite fields are passed through unchanged.
                    infoDatas[y] = GnssAccuracyEncoder.encodeAccuracy(strTable, (byte) (info.usedInFix ? 1 : 0), info.svid, info.cn0DbHz, info.elevationDegrees, info.azimuthDegrees, info.constellationType, (byte) (info.hasEphemeris ? 1 : 0), (byte) (info.hasAlmanac ? 1 : 0), info.carrierFrequencyHz);
                }
                // The inner vector of satellite records is built before the snapshot table, as
                // FlatBuffers nesting requires. rst[x] keeps the snapshots in list order, oldest
                // first.
                rst[x] = GnssIonosphereEncoder.encodeIonosphere(strTable, time, start, GnssIonosphereEncoder.writePackedInts(strTable, infoDatas));
            }
            int idx = GnssClockEncoder.writePackedInts3(strTable, rst);
            // The list is cleared only after the outer vector is written. If an exception occurs,
            // the snapshots are kept for the next encode.
            this.groups.clear();
            return idx;
        } catch (Exception e) {
            Logger.debugCause(this.tag, e);
            // -1 tells the caller that nothing usable was written.
            return -1;
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    private void addGroup(List<SatelliteInfo> infos) {
        this.lock.readLock().lock();
        try {
            this.groups.add(new GnssSatellite(infos));
            // This cap keeps at most config.size snapshots by dropping the oldest. With size 5,
            // the sixth report evicts the first.
            if (this.groups.size() > this.config.size) {
                this.groups.remove(0);
            }
        } finally {
            this.lock.readLock().unlock();
        }
    }
}
