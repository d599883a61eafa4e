/*
 * Keeps recent GNSS navigation messages from an EventCallback in a bounded list and writes them
 * into a FlatBuffers vector when encode is called. start/stop and resume/pause share the inherited
 * started and resumed flags. The listener goes to the dispatcher's two-argument offer (with the
 * handler's looper) only when neither flag was set. It goes to the one-argument offer only when
 * the last set flag clears. The callback adds entries under the read lock, and encode drains them
 * under the write lock.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.gnss.model.GnssNavigation;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.gather.codec.GnssEphemerisEncoder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.manager.gnss.EventCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.request.CellRequest;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class EntryCollector extends GatherCollector {


    private CollectorInfo config;
    private EventCallback listener;
    private List<GnssNavigation> entries = new ArrayList();

    public EntryCollector(CellRequest cell, CollectorInfo info) {
        super(cell);
        this.listener = new EventCallback() {
            @Override
            public void onEvent(int flags) {
            }

            @Override
            public void onRecord(GnssNavigationInfo entry) {
                if (entry != null) {
                    EntryCollector.this.addEntry(entry);
                }
            }
        };
        this.config = info;
    }

    @Override
    public void start() {
        // If resume already made the two-argument offer, start only sets its flag, so the listener
        // is offered once per active period.
        if (!this.started && !this.resumed) {
            SupportRegistry.getComponentProvider().getDispatcher().offer(this.listener, this.handler.getLooper());
        }
        this.started = true;
    }

    @Override
    public void stop() {
        // While resumed stays set, stop leaves the listener in place and only clears started.
        if (this.started && !this.resumed) {
            SupportRegistry.getComponentProvider().getDispatcher().offer(this.listener);
        }
        this.started = false;
    }

    @Override
    public void resume() {
        // A config.size of 0 or 1 makes resume and pause do nothing, so only start and stop affect
        // the listener.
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
        int idx = -1;
        try {
            int[] rst = new int[this.entries.size()];
            for (int i = 0; i < rst.length; i++) {
                // A null element gets -1 instead of an offset, so rst stays the same length as the
                // list.
                int idx2 = this.entries.get(i) != null ? encodeEntry(strTable, this.entries.get(i)) : -1;
                rst[i] = idx2;
            }
            // If anything above throws, the catch logs it and -1 is returned.
            idx = GnssClockEncoder.writePackedInts5(strTable, rst);
            // Clearing happens only after the vector is written, so a failed encode keeps the
            // entries for the next call.
            this.entries.clear();
        } catch (Exception e) {
            Logger.debugCause(this.tag, e);
        } finally {
            this.lock.writeLock().unlock();
        }
        return idx;
    }

    private int encodeEntry(FlatBufferBuilder table, GnssNavigation nv) {
        int idx = -1;
        if (nv != null) {
            GnssNavigationInfo info = nv.gnssNavigation;
            long time = nv.unixTimeMillis;
            // The data bytes are written before the table that refers to them, because FlatBuffers
            // needs nested vectors built before the enclosing table.
            int idxTag = GnssEphemerisEncoder.writePackedBytes(table, info.data);
            idx = GnssEphemerisEncoder.encodeEphemeris(table, time, info.type, info.svid, 0, info.submessageId, info.messageId, info.status, idxTag);
        }
        return idx;
    }

    // Producers add under the read lock; encode drains under the write lock.
    private void addEntry(GnssNavigationInfo entry) {
        this.lock.readLock().lock();
        try {
            this.entries.add(new GnssNavigation(entry));
            // With config.size 3, adding a fourth entry removes index 0, so only the newest three
            // remain.
            if (this.entries.size() > this.config.size) {
                this.entries.remove(0);
            }
        } finally {
            this.lock.readLock().unlock();
        }
    }
}
