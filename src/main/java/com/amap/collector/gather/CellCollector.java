/*
 * Collects cell-tower data and a second list of WifiInfo2 entries on the base class handler, and
 * writes both into a FlatBuffers table when flush is called. start hands cellListener and
 * gpsListener, with the handler's looper, to the provider's collector and the component list
 * manager, and arms refreshTask; stop hands them back through the single-argument calls.
 * cellListener keeps cachedCells up to date, and getCells adds a 45-second freshness rule on top.
 * gpsListener stores the WifiInfo2 list and keeps postponing refreshTask. flush encodes the cell
 * list and the WifiInfo2 group first, then the enclosing table that points to both.
 */
package com.amap.collector.gather;

import com.amap.plugin.info.CollectorInfo;
import com.amap.gather.codec.CellRecordEncoder;
import com.amap.gather.codec.GnssEpochEncoder;
import com.amap.gather.codec.GnssSatelliteEncoder;
import com.amap.gather.codec.GnssSatelliteIdEncoder;
import com.amap.gather.codec.GnssTimeEncoder;
import com.amap.gather.codec.IntArrayRecordEncoder;
import com.amap.gather.codec.LocationRecordEncoder;
import com.amap.gather.codec.SensorRecordEncoder;
import com.amap.gather.codec.TimestampRecordEncoder;
import com.amap.gather.codec.WifiRecordEncoder;
import com.amap.provider.ProviderHolder;
import com.amap.a.a.e.cell.CellNrInfo;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.manager.cell.Listener;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.cell.CdmaCellData;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellCdma;
import com.amap.location.support.model.cell.CellGsm;
import com.amap.location.support.model.cell.CellNr;
import com.amap.location.support.model.cell.CellWcdma;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.LocationUtil;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.List;

public class CellCollector extends GatherCollector {
    /**
     * elapsedRealtime of the last cell query or batch. getCells treats cachedCells as stale once
     * more than 45000 ms have passed since this value.
     */
    private long lastQueryMillis; // 上次扫描时间
    /**
     * Wall-clock time of the last current list from gpsListener; refreshTask compares it against a
     * 5000 ms limit.
     */
    private long lastScanMillis;

    /**
     * Latest list delivered to gpsListener with isCurrentCell set. flush encodes it as the list
     * part of the cell group, and a null list leaves that field out.
     */
    private List<WifiInfo2> cells;
    private CollectorInfo config;

    /**
     * Cell list kept by cellListener; getCells returns it while it is non-null and fresh.
     */
    private List<CellBase> cachedCells;

    private Runnable refreshTask;
    private Listener cellListener;
    private ListCallback gpsListener;

    public CellCollector(CellRequest cellRequest, CollectorInfo config) {
        super(cellRequest);

        this.cellListener = new Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(int cellType, int misc, int cellProvider) {
                // Passing true makes getCells query the provider even when the cache is fresh, so
                // each update notification replaces the cache with a newly fetched list.
                cachedCells = getCells(true);
            }

            @Override
            public void onBatch(List<CellBase> cells) {
                // Stores the delivered batch unchanged and restarts the 45000 ms freshness window,
                // so getCells(false) reuses it instead of querying again.
                cachedCells = cells;
                lastQueryMillis = SupportRegistry.getClock().elapsedRealtime();
            }
        };

        this.gpsListener = new ListCallback() {
            @Override
            public void onList(List<WifiInfo2> cells, boolean isCurrentCell) {
                try {
                    if (isCurrentCell) {
                        // Both fields are written while holding the read lock. flush's write lock
                        // excludes every read-lock holder, so these fields cannot change while
                        // flush encodes.
                        lock.readLock().lock();

                        try {
                            lastScanMillis = SupportRegistry.getClock().currentTimeMillis();
                            CellCollector.this.cells = cells;
                        } finally {
                            lock.readLock().unlock();
                        }
                    }

                    // This runs for every callback, current or not. Cancelling and reposting
                    // pushes refreshTask to 5000 ms after the latest callback, so it fires only
                    // after five seconds without one.
                    if (handler != null) {
                        handler.removeCallbacks(refreshTask);
                        handler.postDelayed(refreshTask, 5000);
                    }
                } catch (Throwable t) {
                    Logger.logError(t);
                }
            }
        };

        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                // Example: last list at 10000 ms and now 15001 ms gives 5001 > 5000, so the list
                // manager's isEmpty is called and its result is discarded. At exactly 5000 ms
                // nothing is called.
                if ((SupportRegistry.getClock().currentTimeMillis() - lastScanMillis) > 5000L) {
                    SupportRegistry.getComponentProvider().getListManager().isEmpty();
                }

                // The task reposts itself, so the check repeats every 5000 ms until stop removes
                // it or a callback postpones it.
                if (CellCollector.this.handler != null) {
                    CellCollector.this.handler.postDelayed(refreshTask, 5000L);
                }
            }
        };

        this.config = config;
    }

    @Override
    public void start() {
        // Only the first start with a non-null handler hands over the listeners. started is set
        // even when the handler is null, so later starts do nothing. resumed stays false in this
        // class because resume and pause are empty. Removing refreshTask before posting leaves a
        // single pending copy.
        if (!started && !resumed && handler != null) {
            ProviderHolder.getProvider().getCollector().collectWithConfig(cellListener, handler.getLooper());
            SupportRegistry.getComponentProvider().getListManager().readWithConfig(gpsListener, handler.getLooper());

            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 5000);
        }

        this.started = true;
    }

    @Override
    public void stop() {
        // Removes the pending refreshTask before the listeners are handed back, so no queued copy
        // fires after stop.
        if (started && !resumed && handler != null) {
            handler.removeCallbacks(refreshTask);

            SupportRegistry.getComponentProvider().getListManager().read(gpsListener);
            ProviderHolder.getProvider().getCollector().collect(cellListener);
        }

        this.started = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    /**
     * Returns the offset of the finished table, or -1 if any step throws. The write lock keeps
     * listener writes out while cells is read.
     */
    public int flush(FlatBufferBuilder table) {
        lock.writeLock().lock();

        try {
            // Passing false still refreshes when the cache is null or older than 45000 ms. A null
            // result throws at cells.size() in encodeCellList and ends in the catch.
            List<CellBase> cellbases = getCells(false);
            int cellsIndex = encodeCellList(table, cellbases);
            // The cell list and the group are built before encodeTime starts the enclosing table,
            // because FlatBuffers cannot build one object while another is open. A -1 from
            // encodeCellList is passed on unchanged.
            return GnssTimeEncoder.encodeTime(table, cellsIndex,
                    encodeCellGroup(table, SupportRegistry.getComponentProvider().getListManager().getFirst(), cells));
        } catch (Exception e) {
            Logger.debugCause(tag, e);
        } finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    /**
     * Passing true for fromCache forces a query. Example: last query at 100000 ms and now 140000
     * ms gives 40000, which is not above 45000, so the cached list is returned; at 146000 ms the
     * provider is queried. A fetched list is returned but not stored here; only onUpdate saves it
     * to cachedCells, while lastQueryMillis is updated in this method.
     */
    List<CellBase> getCells(boolean fromCache) {
        List<CellBase> cells = cachedCells;
        long currentMillis = SupportRegistry.getClock().elapsedRealtime();
        // 缓存过期或主动触发时触发扫描
        if (cells == null || fromCache || ((currentMillis - lastQueryMillis) > 45000L)) {
            // On SDK 29 and above, isReady is called on the collector before getItems, and its
            // return value is ignored.
            if (DeviceInfo.getSdkInt() >= 29) {//Q
                ProviderHolder.getProvider().getCollector().isReady();
            }
            cells = ProviderHolder.getProvider().getCollector().getItems();
            lastQueryMillis = currentMillis;
        }
        return cells;
    }

    /**
     * Both serving entries and the list vector are written before startRecord, because their
     * offsets must exist before the record opens. A -1 from a null entry or null list leaves that
     * field out.
     */
    private int encodeCellGroup(FlatBufferBuilder table, WifiInfo2 current, List<WifiInfo2> cells) {
        int currentIndex = -1;
        int cellsIndex = -1;

        currentIndex = encodeServingCell(table, current);

        if(cells != null) {
            int[] celllistIndex = new int[cells.size()];
            for (int i = 0; i < cells.size(); i++) {
                celllistIndex[i] = encodeServingCell(table, cells.get(i));
            }
            cellsIndex = IntArrayRecordEncoder.writeIntArray(table, celllistIndex);
        }
        IntArrayRecordEncoder.startRecord(table);

        if(currentIndex > 0) {
            IntArrayRecordEncoder.writeIntTag0(table, currentIndex);
        }

        if(cellsIndex > 0) {
            IntArrayRecordEncoder.writeIntTag1(table, cellsIndex);
        }

        return IntArrayRecordEncoder.finishRecord(table);
    }

    /**
     * Returns -1 for null so encodeCellGroup skips the field. The ssid string is created first,
     * with null or empty written as an empty string, because its offset is passed into the record.
     */
    private int encodeServingCell(FlatBufferBuilder table, WifiInfo2 cell) {
        if(cell != null) {
            int thirdParty = table.createString(LocationUtil.isEmpty(cell.ssid) ? "" : cell.ssid);
            return TimestampRecordEncoder.encodeRecord(table, cell.bssid, cell.frequency, thirdParty, cell.rssi, cell.timestamp);
        }

        return -1;
    }

    /**
     * Type codes are GSM 1, LTE 2, CDMA 3, WCDMA 4 and NR 5, and each record repeats its
     * code as a byte. Any other cell class, or an NR cell below SDK 29, leaves infoIndex at -1,
     * and the whole list then returns -1.
     */
    private int encodeCellList(FlatBufferBuilder table, List<CellBase> cells) {
        int index = -1;
        int cellListSize = cells.size();
        int[] cellsIndex = new int[cellListSize];

        for(int i = 0; i < cellListSize; i++) {
            CellBase cellbase = cells.get(i);

            int type = 0;
            int infoIndex = -1;

            if(cellbase instanceof CellGsm) {
                type = 1;
                CellGsm gsmCell = (CellGsm) cellbase;
                byte valid = (byte)( gsmCell.isValid() ? 1 : 0 );
                byte registered = (byte)(gsmCell.main ? 1 : 0 );

                infoIndex = WifiRecordEncoder.encodeRecord(table,
                        registered,
                        (byte) 1,
                        valid,
                        gsmCell.getMcc(),
                        gsmCell.getMnc(),
                        gsmCell.age,
                        gsmCell.lac,
                        gsmCell.signalStrength,
                        gsmCell.cid,
                        gsmCell.arfcn,
                        gsmCell.asuLevel,
                        gsmCell.bsic,
                        gsmCell.timingAdvance);
            } else if(cellbase instanceof CdmaCellData) {
                type = 3;
                CdmaCellData cdmaCell = (CdmaCellData)cellbase;

                infoIndex = CellRecordEncoder.encodeRecord(table,
                        (byte) 3,
                        (byte) (cdmaCell.isValid() ? 1 : 0),
                        cdmaCell.getMcc(),
                        cdmaCell.getMnc(),
                        cdmaCell.age,
                        cdmaCell.sid,
                        cdmaCell.nid,
                        cdmaCell.signalStrength,
                        cdmaCell.bid,
                        cdmaCell.asuLevel,
                        // The CDMA model carries no Ec/Io: written as unset.
                        Integer.MAX_VALUE);
            } else if(cellbase instanceof CellCdma) {
                // This branch is tested after CdmaCellData, so any object that is a CdmaCellData
                // takes the code 3 branch before reaching this one.
                type = 2;
                CellCdma cellData = (CellCdma)cellbase;
                byte valid = (byte) (cellData.isValid() ? 1 : 0);
                byte registered = (byte) (cellData.main ? 1 : 0);

                infoIndex = GnssSatelliteEncoder.encodeSatellite(table,
                        registered,
                        (byte) 2,
                        valid,
                        cellData.getMcc(),
                        cellData.getMnc(),
                        cellData.age,
                        cellData.tac,
                        cellData.pci,
                        cellData.ci,
                        cellData.earfcn,
                        cellData.signalStrength,
                        cellData.asuLevel);
            } else if(cellbase instanceof CellWcdma) {
                type = 4;
                CellWcdma wcdmaCell = (CellWcdma)cellbase;

                infoIndex = SensorRecordEncoder.encodeRecord(table,
                        (byte) 4,
                        (byte) (wcdmaCell.isValid() ? 1 : 0),
                        wcdmaCell.getMcc(),
                        wcdmaCell.getMnc(),
                        wcdmaCell.age,
                        wcdmaCell.lac,
                        wcdmaCell.cid,
                        wcdmaCell.signalStrength,
                        wcdmaCell.psc,
                        wcdmaCell.asuLevel);
            } else if (DeviceInfo.getSdkInt() >= 29) {//Q
                if (cellbase instanceof CellNr) {
                    type = 5;
                    CellNrInfo nrCell = (CellNrInfo) cellbase;
                    infoIndex = LocationRecordEncoder.encodeRecord(table,
                        (byte)5,
                        (byte)(nrCell.isValid() ? 1 : 0),
                        nrCell.getMcc(),
                        nrCell.getMnc(),
                        nrCell.tac,
                        nrCell.pci,
                        nrCell.nci,
                        nrCell.signalStrength,
                        nrCell.asuLevel,
                        nrCell.nrarfcn,
                        nrCell.age);
                }
            }

            // One unsupported cell aborts the whole list. Records already written for earlier
            // cells stay in the builder, with nothing referring to them.
            if(infoIndex == -1) return -1;
            // Wraps each record together with its type byte, pairing the code set above with the
            // record offset.
            cellsIndex[i] = GnssEpochEncoder.encodeEpoch(table, (byte)type, infoIndex);
        }

        // The vector of wrapped cells is built before startMessage, and the field is written only
        // when that offset is positive.
        index = GnssSatelliteIdEncoder.writePackedInts(table, cellsIndex);
        GnssSatelliteIdEncoder.startMessage(table);
        if(index > 0) {
            GnssSatelliteIdEncoder.writeIntField0(table, index);
        }

        return GnssSatelliteIdEncoder.finishMessage(table);
    }
}
