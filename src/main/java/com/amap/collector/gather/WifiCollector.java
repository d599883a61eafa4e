/*
 * Collects Bluetooth device scan batches and encodes every buffered device into a FlatBuffers
 * vector on flush. start or resume hands resultListener to the component filter with the handler's
 * looper and arms scanTask. scanTask calls acceptsType with the configured scan type and reposts
 * itself every config.scanTime ms. stop or pause hands both back once neither flag still holds
 * them. Non-empty batches are kept under the read lock, at most config.size of them, and flush
 * drains them under the write lock.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.BluetoothColInfo;
import com.amap.plugin.info.CollectorInfo;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.gather.codec.GnssMeasurementEncoder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.bluetooth.BatchSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.LocationUtil;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class WifiCollector extends GatherCollector {
    /**
     * Each element is one callback's device list, oldest first.
     */
    private List<List<BluetoothDevice2>> batches = new ArrayList<>();
    /**
     * Cast from the constructor argument, so a CollectorInfo that is not a BluetoothColInfo throws
     * ClassCastException during construction.
     */
    private BluetoothColInfo config;

    private Runnable scanTask;
    private BatchSink resultListener;

    public WifiCollector(CellRequest cellRequest, CollectorInfo config) {
        super(cellRequest);

        this.scanTask = new Runnable() {
            @Override
            public void run() {
                SupportRegistry.getComponentProvider().getFilter().acceptsType(WifiCollector.this.config.scanType);
                if (handler != null) {
                    // Removing before reposting keeps one pending copy even when start or resume
                    // has already posted one.
                    handler.removeCallbacks(scanTask);
                    handler.postDelayed(scanTask, WifiCollector.this.config.scanTime);
                }
            }
        };

        this.resultListener = new BatchSink() {
            @Override
            public void append(int scanType, List<BluetoothDevice2> devices) {
                // Null or empty device lists are ignored, so they never evict a stored batch.
                if(devices != null && devices.size() > 0) {
                    addBatch(devices);
                }
            }

            @Override
            public int getCapacity() {
                // A fixed capacity of 3 is reported to the filter; this is separate from
                // config.size, which limits how many batches are stored.
                return 3;
            }
        };

        this.config = (BluetoothColInfo) config;
    }

    @Override
    public void start() {
        if (!started && !resumed) {
            SupportRegistry.getComponentProvider().getFilter().acceptsWithConfig(resultListener, handler.getLooper());
            if (handler != null) {
                handler.removeCallbacks(scanTask);
                handler.postDelayed(scanTask, config.scanTime);
            }
        }

        this.started = true;
    }

    @Override
    public void stop() {
        if (started && !resumed) {
            SupportRegistry.getComponentProvider().getFilter().accepts(resultListener);
            handler.removeCallbacks(scanTask);
        }

        this.started = false;
    }

    @Override
    public void resume() {
        // resume and pause do nothing when config.size is 0 or 1.
        if(config.size <= 1) return;
        if (!resumed && !started) {
            SupportRegistry.getComponentProvider().getFilter().acceptsWithConfig(resultListener, handler.getLooper());
            if (handler != null) {
                handler.removeCallbacks(scanTask);
                handler.postDelayed(scanTask, config.scanTime);
            }
        }

        this.resumed = true;
    }

    @Override
    public void pause() {
        if(config.size <= 1) return;
        if (resumed && !started) {
            SupportRegistry.getComponentProvider().getFilter().accepts(resultListener);
            handler.removeCallbacks(scanTask);
        }

        this.resumed = false;
    }

    /**
     * Returns the vector offset, or -1 on an exception.
     */
    public int flush(FlatBufferBuilder table) {
        lock.writeLock().lock();

        try {
            List<BluetoothDevice2> devices = new ArrayList<>();
            // Batches are flattened in arrival order and cleared before encoding, so their devices
            // are lost if encoding later throws.
            for (List<BluetoothDevice2> batch : batches) {
                devices.addAll(batch);
            }

            batches.clear();

            int size = devices.size();
            int[] record = new int[size];

            for (int index = 0; index < size; index++) {
                BluetoothDevice2 device = devices.get(index);
                // Both strings are created before the record because their offsets go into it;
                // null or empty values become empty strings.
                int deviceName = table.createString(LocationUtil.isEmpty(device.name) ? "" : device.name);
                int deviceUUID = table.createString(LocationUtil.isEmpty(device.uuid) ? "" : device.uuid);

                record[index] = GnssMeasurementEncoder.encodeMeasurement(table,
                        deviceName,
                        device.mac,
                        (byte) (device.bonded ? 1 : 0),
                        (byte) (device.connected ? 1 : 0),
                        device.rssi,
                        deviceUUID,
                        device.major,
                        device.minor,
                        device.txPower,
                        device.distance,
                        device.type,
                        device.mainDeviceType,
                        device.subDeviceType,
                        device.lastScanTimestamp,
                        device.interfaceTimestamp);
            }

            return GnssClockEncoder.writePackedInts6(table, record);
        } catch (Exception e) {
            Logger.debugCause(tag, e);
        } finally {
            lock.writeLock().unlock();
        }

        return -1;
    }

    private void addBatch(List<BluetoothDevice2> devices) {
        lock.readLock().lock();

        try {
            batches.add(devices);

            // Keeps the newest config.size batches: with a size of 2, a third batch evicts the
            // first.
            if (batches.size() > config.size) {
                batches.remove(0);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
