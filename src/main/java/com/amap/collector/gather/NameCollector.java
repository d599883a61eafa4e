/*
 * Captures NMEA sentences, filters them against comma-separated keywords from the NmeaColInfo
 * config, and stores them as text records. The listener builds a record
 * "wallTime,timestamp,sentence" for each kept line and adds it to a pending list. When at least
 * one second has passed since the last flush, the pending list is moved as one batch into a
 * bounded list of batches. encode flattens the batches, oldest first, into a FlatBuffers vector of
 * strings. Without keywords, start and resume never offer the listener to the dispatcher.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.plugin.info.NmeaColInfo;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationUtil;
import com.amap.location.support.request.CellRequest;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class NameCollector extends GatherCollector {
    private List<List<String>> batches = new ArrayList();
    private NmeaColInfo config;
    private long lastFlushTime;
    private NmeaListener logger;
    private String[] keywords;
    private List<String> pending = new ArrayList();

    public NameCollector(CellRequest cell, CollectorInfo info) {
        super(cell);
        this.logger = new NmeaListener() {
            // wasMatching becomes true after a non-matching line is recorded, and the next
            // matching line resets it. For lines A(match), B(no), C(no), D(match), E(no), the
            // records kept are A, B, D and E.
            private boolean wasMatching = false;

            // Every matching line is kept; of a run of non-matching lines only the first one.
            @Override
            public void log(long timestamp, String line) {
                if (!LocationUtil.isEmpty(line)) {
                    // The same wall-clock value becomes the record's first field and the time used
                    // for the one-second flush check.
                    long now = SupportRegistry.getClock().currentTimeMillis();
                    if (NameCollector.this.matchesKeyword(line)) {
                        NameCollector.this.appendRecord(now, timestamp, line);
                        this.wasMatching = false;
                    } else if (!this.wasMatching) {
                        NameCollector.this.appendRecord(now, timestamp, line);
                        this.wasMatching = true;
                    }
                }
            }
        };
        this.config = (NmeaColInfo) info;
        // When nmea is empty, keywords stays null, so matchesKeyword always returns false and the
        // listener is never offered.
        if (!LocationUtil.isEmpty(this.config.nmea)) {
            // For example, "GGA,RMC" gives two keywords, and any line containing either one counts
            // as a match.
            this.keywords = this.config.nmea.split(",");
        }
    }

    @Override
    public void start() {
        if (!this.started && !this.resumed) {
            String[] strArr = this.keywords;
            // The flag is still set when there are no keywords, so a later stop still makes its
            // call.
            if (strArr != null && strArr.length > 0) {
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.logger, this.handler.getLooper());
            }
        }
        this.started = true;
    }

    @Override
    public void stop() {
        if (this.started && !this.resumed) {
            SupportRegistry.getComponentProvider().getDispatcher().offer(this.logger);
        }
        this.started = false;
    }

    @Override
    public void resume() {
        if (this.config.size > 1) {
            if (!this.resumed && !this.started) {
                String[] strArr = this.keywords;
                if (strArr != null && strArr.length > 0) {
                    SupportRegistry.getComponentProvider().getDispatcher().offer(this.logger, this.handler.getLooper());
                }
            }
            this.resumed = true;
        }
    }

    @Override
    public void pause() {
        if (this.config.size > 1) {
            if (this.resumed && !this.started) {
                SupportRegistry.getComponentProvider().getDispatcher().offer(this.logger);
            }
            this.resumed = false;
        }
    }

    public int encode(FlatBufferBuilder strTable) {
        this.lock.writeLock().lock();
        int idx = -1;
        try {
            List<String> datas = new ArrayList<>();
            // Batches are joined in the order they were added, so records keep their arrival order
            // across batches.
            for (List<String> b : this.batches) {
                datas.addAll(b);
            }
            // The batches are cleared before the strings are written, so an exception further on
            // still discards them.
            this.batches.clear();
            int[] rst = new int[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                // Empty entries become empty strings, so every index of rst holds a valid string
                // offset.
                if (LocationUtil.isEmpty(datas.get(i))) {
                    rst[i] = strTable.createString("");
                } else {
                    rst[i] = strTable.createString(datas.get(i));
                }
            }
            idx = GnssClockEncoder.writePackedInts2(strTable, rst);
        } catch (Exception e) {
            Logger.debugCause(this.tag, e);
        } finally {
            this.lock.writeLock().unlock();
        }
        return idx;
    }

    /**
     * Returns true as soon as any keyword occurs anywhere in the line as a substring. It returns
     * false when there are no keywords.
     */
    private boolean matchesKeyword(String line) {
        String[] strArr = this.keywords;
        if (strArr != null && strArr.length > 0) {
            String[] strArr2 = strArr;
            int length = strArr2.length;
            int i = 0;
            while (i < length) {
                if (!line.contains(strArr2[i])) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Trace: lastFlushTime starts at 0, so a first record at now=5000 is flushed at once and
     * lastFlushTime becomes 5000. A record at 5400 stays pending. A record at 6000 flushes both
     * together.
     */
    private void appendRecord(long mono, long timestamp, String line) {
        List<String> out = this.pending;
        out.add(mono + "," + timestamp + "," + line);
        if (mono - this.lastFlushTime >= 1000) {
            // The batch is a copy, so clearing pending afterwards leaves the stored batch intact.
            List<String> batch = new ArrayList<>(out);
            out.clear();
            this.lastFlushTime = mono;
            addBatch(batch);
        }
    }

    private void addBatch(List<String> datas) {
        this.lock.readLock().lock();
        try {
            if (datas != null) {
                // Null or empty batches are ignored. A batch that would exceed config.size batches
                // evicts the oldest one.
                if (datas.size() > 0) {
                    this.batches.add(datas);
                    if (this.batches.size() > this.config.size) {
                        this.batches.remove(0);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the read lock is released at the end. Any other Throwable
            // releases the lock first and is then rethrown.
            Logger.logError(e);
        } catch (Throwable th) {
            this.lock.readLock().unlock();
            throw th;
        }
        this.lock.readLock().unlock();
    }
}
