/*
 * Records sensor samples as packed little-endian binary records on a dedicated worker thread and
 * keeps about one second of data per chunk. It stores at most config.size chunks, which encode
 * joins into one FlatBuffers byte vector. The constructor starts the worker. Once the worker runs,
 * ReadyCallback creates the handler queue, builds one SensorChannel per configured sensor whose
 * metadata loads, and posts any lifecycle tasks that post parked before the queue existed. Every
 * lifecycle call runs on that queue, as do all writes to the byte buffer. The chunk list is shared
 * with encode under the inherited lock.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.plugin.info.SensorColInfo;
import com.amap.plugin.info.SensorInfo;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.sensor.SensorAdapter;
import com.amap.location.support.manager.sensor.VectorSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.thread.WorkThread;
import com.amap.location.support.handler.HandlerWrapper;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorCollector extends GatherCollector {
    private SensorAdapter batchListener;
    private Map<Integer, SensorChannel> channels;
    private SensorColInfo config;
    private long lastFlushTime;
    private VectorSink sensorListener;
    private HandlerWrapper taskQueue;
    private final List<Runnable> pendingTasks;
    private ByteArrayOutputStream buffer;
    private List<byte[]> batches;
    private WorkThread worker;
    private boolean released;

    /**
     * Runs on the worker thread once it starts, so the channels map and the queue are both built
     * there.
     */
    private final class ReadyCallback implements ThreadStartListener {
        volatile boolean ready;

        private ReadyCallback() {
            this.ready = false;
        }

        @Override
        public void onThreadStarted(CellRequest cell) {
            HandlerWrapper queue = SupportRegistry.getThreadManager().newHandler(cell, null);
            for (int i = 0; i < SensorCollector.this.config.colSensorList.size(); i++) {
                SensorInfo sensor = SensorCollector.this.config.colSensorList.get(i);
                com.amap.location.support.model.sensor.SensorInfo sensorInfo = SupportRegistry.getComponentProvider().getStorage().loadEntry(sensor.sensorType);
                // Sensor types with no loaded metadata get no channel, so lifecycle tasks skip
                // them.
                if (sensorInfo != null) {
                    SensorChannel channel = new SensorChannel(sensorInfo, sensor);
                    SensorCollector.this.channels.put(Integer.valueOf(sensor.sensorType), channel);
                }
            }
            // Run the tasks that were posted before the queue existed.
            synchronized (SensorCollector.this.pendingTasks) {
                // When release ran before the worker was ready, the worker quits here and
                // taskQueue stays null. onSensorData then drops every later sample.
                if (SensorCollector.this.released) {
                    SensorCollector.this.worker.quit();
                    return;
                }
                // The queue is published under the same monitor that post uses. Every task is
                // therefore either parked and posted here, or posted directly, and none is lost in
                // between. Parked tasks run in the order they were added.
                SensorCollector.this.taskQueue = queue;
                if (SensorCollector.this.pendingTasks.size() > 0) {
                    for (Runnable runnable : SensorCollector.this.pendingTasks) {
                        SensorCollector.this.taskQueue.post(runnable);
                    }
                    SensorCollector.this.pendingTasks.clear();
                }
            }
        }
    }

    /**
     * Tracks two flags per sensor: started, for start/stop, and background, for the cached period
     * between resume and pause. A storage call that begins delivery is made only when going from
     * neither flag set to one set. The matching ending call is made only when the last set flag
     * clears. Sensors with event 0 use batchListener through saveRange (with the rate and the task
     * queue) and saveEntry. Other sensors use sensorListener through removeEntry and hasEntry.
     */
    class SensorChannel {
        private boolean background;
        private SensorInfo config;
        private int rate;
        private com.amap.location.support.model.sensor.SensorInfo sensor;
        private boolean started;

        SensorChannel(com.amap.location.support.model.sensor.SensorInfo sensorInfo, SensorInfo config2) {
            this.sensor = sensorInfo;
            this.config = config2;
            // The rate comes from the configured frequency and is passed unchanged to saveRange.
            this.rate = config2.frequency;
        }

        void start() {
            // If background already made the call, start only sets its flag.
            if (!this.started && !this.background) {
                if (this.config.event == 0) {
                    SupportRegistry.getComponentProvider().getStorage().saveRange(SensorCollector.this.batchListener, this.sensor.type, this.rate, 0, SensorCollector.this.taskQueue);
                } else {
                    SupportRegistry.getComponentProvider().getStorage().removeEntry(SensorCollector.this.sensorListener, this.sensor.type);
                }
            }
            this.started = true;
        }

        void stop() {
            if (this.started && !this.background) {
                if (this.config.event == 0) {
                    SupportRegistry.getComponentProvider().getStorage().saveEntry(SensorCollector.this.batchListener, this.sensor.type);
                } else {
                    SupportRegistry.getComponentProvider().getStorage().hasEntry(SensorCollector.this.sensorListener, this.sensor.type);
                }
            }
            this.started = false;
        }

        void enterBackground() {
            // The check on started keeps a running sensor from getting a second call when the
            // cached period begins.
            if (!this.background && !this.started) {
                if (this.config.event == 0) {
                    SupportRegistry.getComponentProvider().getStorage().saveRange(SensorCollector.this.batchListener, this.sensor.type, this.rate, 0, SensorCollector.this.taskQueue);
                } else {
                    SupportRegistry.getComponentProvider().getStorage().removeEntry(SensorCollector.this.sensorListener, this.sensor.type);
                }
            }
            this.background = true;
        }

        void exitBackground() {
            if (this.background && !this.started) {
                if (this.config.event == 0) {
                    SupportRegistry.getComponentProvider().getStorage().saveEntry(SensorCollector.this.batchListener, this.sensor.type);
                } else {
                    SupportRegistry.getComponentProvider().getStorage().hasEntry(SensorCollector.this.sensorListener, this.sensor.type);
                }
            }
            this.background = false;
        }
    }

    public SensorCollector(CellRequest cell, CollectorInfo info) {
        super(cell);
        this.channels = new HashMap();
        this.pendingTasks = new ArrayList();
        this.buffer = new ByteArrayOutputStream(10240);
        this.batches = new ArrayList(20);
        this.lastFlushTime = 0;
        // Each vector is recorded first. Then removeEntry is called again for the same type, the
        // same call SensorChannel.start makes for event sensors.
        this.sensorListener = new VectorSink() {
            @Override
            public void onVector(int type, long time, float[] datas) {
                SensorCollector.this.onSensorData(type, time, datas);
                SupportRegistry.getComponentProvider().getStorage().removeEntry(SensorCollector.this.sensorListener, type);
            }
        };
        this.batchListener = new SensorAdapter() {
            @Override
            public void onSampleRange(int sensorType, int accuracy) {
            }

            @Override
            public void onSample(int sensorType, int count, long timestamp, float[] datas) {
                SensorCollector.this.onSensorData(sensorType, timestamp, datas);
            }
        };
        // The config is assigned before the worker starts, because ReadyCallback reads
        // colSensorList as soon as the thread runs.
        this.config = (SensorColInfo) info;
        ReadyCallback s = new ReadyCallback();
        this.worker = SupportRegistry.getThreadManager().newThread("senorcol", 10, s);
        this.worker.start();
    }

    /**
     * Before the queue exists, tasks are parked. After that, they go straight to the queue. Either
     * way, lifecycle work runs in the order it was requested.
     */
    private void post(Runnable r) {
        synchronized (this.pendingTasks) {
            if (this.taskQueue == null) {
                this.pendingTasks.add(r);
            } else {
                this.taskQueue.post(r);
            }
        }
    }

    @Override
    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorChannel ch : SensorCollector.this.channels.values()) {
                    ch.start();
                }
            }
        });
    }

    @Override
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorChannel ch : SensorCollector.this.channels.values()) {
                    ch.stop();
                }
            }
        });
    }

    /**
     * Only channels marked isCache enter the background state. Resume and pause have no effect on
     * the others.
     */
    @Override
    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorChannel ch : SensorCollector.this.channels.values()) {
                    if (ch.config.isCache) {
                        ch.enterBackground();
                    }
                }
            }
        });
    }

    @Override
    public void pause() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SensorChannel ch : SensorCollector.this.channels.values()) {
                    if (ch.config.isCache) {
                        ch.exitBackground();
                    }
                }
            }
        });
    }

    /**
     * Before the queue exists, parked tasks are dropped and the worker quits once ready. Otherwise
     * pending callbacks are removed before the worker quits.
     */
    public void release() {
        synchronized (this.pendingTasks) {
            this.released = true;
            this.pendingTasks.clear();
            // When the queue does not exist yet, only the flag and the cleared list matter here.
            // The worker then quits inside ReadyCallback.
            if (this.worker != null && this.taskQueue != null) {
                this.taskQueue.removeCallbacksAndMessages((Object) null);
                this.worker.quit();
            }
        }
    }

    public int encode(FlatBufferBuilder strTable) {
        this.lock.writeLock().lock();
        int idx = -1;
        try {
            idx = encodeBatches(strTable, this.batches);
            // Chunks are cleared only after a successful write. If the write fails, they stay for
            // the next call, which returns -1.
            this.batches.clear();
        } catch (Exception e) {
            Logger.debugCause("ice_gather", e);
        } finally {
            this.lock.writeLock().unlock();
        }
        return idx;
    }

    /**
     * Chunks are joined in stored order. For example, chunks of 100, 200 and 50 bytes give one
     * 350-byte vector. An empty list writes nothing and returns -1.
     */
    private int encodeBatches(FlatBufferBuilder strTable, List<byte[]> li) {
        int size = li.size();
        if (size > 0) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(102400);
            for (int i = 0; i < size; i++) {
                byte[] data = li.get(i);
                stream.write(data, 0, data.length);
            }
            return GnssClockEncoder.writePackedBytes(strTable, stream.toByteArray());
        }
        return -1;
    }

    private void flushBuffer() {
        // The buffer is copied and reset before the lock is taken. Only the worker thread writes
        // to the buffer, so the lock protects just the chunk list.
        byte[] data = this.buffer.toByteArray();
        this.buffer.reset();
        this.lock.readLock().lock();
        try {
            // An empty copy is skipped. A chunk beyond config.size evicts the oldest, so the
            // stored data covers roughly the last config.size seconds.
            if (data.length > 0) {
                this.batches.add(data);
                if (this.batches.size() > this.config.size) {
                    this.batches.remove(0);
                }
            }
        } finally {
            this.lock.readLock().unlock();
        }
    }

    // Record layout: type (2 bytes), wall time, event time, value count (1 byte), float values.
    private void onSensorData(final int type, final long time, final float[] datas) {
        // Samples that arrive before the queue exists, or after release when the worker never got
        // ready, are dropped.
        if (this.taskQueue != null) {
            this.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A record takes 2+8+8+1+4n bytes, so a three-value sample uses 31 bytes.
                        long unixTimeMillis = SupportRegistry.getClock().currentTimeMillis();
                        SensorCollector.this.writeInt(type, 2);
                        SensorCollector.this.writeLong(unixTimeMillis);
                        SensorCollector.this.writeLong(time);
                        // Only the low byte of the count is stored. For example, 300 values would
                        // record a count of 44.
                        SensorCollector.this.writeInt(datas.length, 1);
                        for (float f : datas) {
                            SensorCollector.this.writeFloat(f);
                        }
                        long mono = SupportRegistry.getClock().elapsedRealtime();
                        // Flushing uses elapsedRealtime, but the record stores wall time.
                        // lastFlushTime starts at 0, so the first sample normally flushes at once.
                        if (mono - SensorCollector.this.lastFlushTime >= 1000) {
                            SensorCollector.this.flushBuffer();
                            SensorCollector.this.lastFlushTime = mono;
                        }
                    } catch (Exception e) {
                        Logger.debugCause("ice_gather", e);
                    }
                }
            });
        }
    }

    // Little-endian, lowest `width` bytes.
    private void writeInt(int d, int width) {
        byte[] buf = new byte[width];
        for (int i = 0; i < width; i++) {
            buf[i] = (byte) ((d >> (i * 8)) & 255);
        }
        this.buffer.write(buf, 0, width);
    }

    /**
     * Writes all eight bytes, least significant first, the same order writeInt uses.
     */
    private void writeLong(long d) {
        byte[] buf = new byte[8];
        for (int i = 0; i < 8; i++) {
            buf[i] = (byte) ((int) ((d >> (i * 8)) & 255));
        }
        this.buffer.write(buf, 0, 8);
    }

    private void writeFloat(float d) {
        // floatToIntBits gives the IEEE 754 bit pattern, which is stored as four little-endian
        // bytes. Every NaN comes out as the single canonical NaN pattern.
        writeInt(Float.floatToIntBits(d), 4);
    }
}
