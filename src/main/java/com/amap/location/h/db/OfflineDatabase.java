/*
 * Keeps an on-device cache of AP and cell positions in one database, and per-id lookup counts in a
 * second, statistics database. Lookups read positions from the location database, drop rows that
 * are too old, and mark rows older than a week as stale. Save calls raise frequency counts in the
 * statistics database. The getFrequent methods select often-seen ids whose sync time is over a
 * week old, and the sync methods write the fetched positions back and refresh that time. Both
 * databases share one read/write lock and one capped, per-database recovery path that recreates
 * the tables after a DatabaseException.
 */
package com.amap.location.h.db;

import com.amap.location.core.LocationEngine;
import com.amap.location.h.cache.SampleBatch;
import com.amap.location.h.cache.SampleItem;
import com.amap.location.h.cache.SampleRecord;
import com.amap.location.core.offline.sync.entity.ScanEntry;
import com.amap.location.core.offline.sync.entity.ScanResult;
import com.amap.location.core.stats.StatsReporter;
import com.amap.location.core.util.KeyBuilder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.db.Database;
import com.amap.location.support.db.DatabaseException;
import com.amap.location.support.db.DatabaseCallback;
import com.amap.location.support.db.DbCursor;
import com.amap.location.support.db.DbValues;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide singleton. Each database is opened once, in the constructor, and is reused by every
 * method.
 */
public class OfflineDatabase {
    private static final String LOCATION_DB_NAME = "OffLocation.db";

    /**
     * Caps how many times each database's tables are recreated after errors, counted over the life
     * of the instance.
     */
    private static final int MAX_RETRY_ON_FAIL = 3;

    private static final String STATISTICS_DB_NAME = "OffStatistics.db";

    private static final int STATISTICS_DB_VERSION = 2;

    private static final String TABLE_AP = "AP";

    private static final String TABLE_CL = "CL";

    private static final String TAG = "OfflineDatabase";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OfflineDatabase instance;

    private Database locationDb;

    /**
     * Counts recoveries of the location database. It is only ever incremented, so after three
     * failures later errors are no longer followed by a recovery.
     */
    private int locationRetryCount;

    /**
     * The read lock is held by the save paths and the write lock by syncScanResult, so saves may
     * overlap each other but never a sync.
     */
    private ReadWriteLock lock;

    private Database statisticsDb;

    private int statisticsRetryCount;

    /**
     * Column order matters: readers fetch values by position, for example index 5 is timestamp and
     * index 4 is conf.
     */
    private static final String[] locationColumns = new String[]{
            "id", "lat", "lng",
            "acc", "conf", "timestamp"
    };

    /**
     * Index 1 (originid) is what the getFrequent methods return: as a string for cells and as a
     * long for APs.
     */
    private static final String[] statisticsColumns = new String[]{
            "id", "originid", "frequency"
    };

    /**
     * Double-checked locking: the outer null test avoids taking the class monitor once the
     * instance exists.
     */
    public static OfflineDatabase getInstance() {
        if (instance == null) {
            synchronized (OfflineDatabase.class) {
                if (instance == null) {
                    instance = new OfflineDatabase();
                }
            }
        }
        return instance;
    }

    private OfflineDatabase() {
        // The location database is opened at version 2. Both creation and upgrade rebuild its
        // tables through recoverLocationDb, and a downgrade does nothing.
        this.locationDb = SupportRegistry.getDatabaseFactory().openDatabase(LOCATION_DB_NAME, 2);
        this.locationDb.open(new DatabaseCallback() {
            @Override
            public void onCreate() {
                OfflineDatabase.this.recoverLocationDb();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                OfflineDatabase.this.recoverLocationDb();
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
        // The statistics database gets the same open-and-callback pattern, but its tables are
        // rebuilt through recoverStatisticsDb.
        statisticsDb = SupportRegistry.getDatabaseFactory().openDatabase(STATISTICS_DB_NAME, STATISTICS_DB_VERSION);
        statisticsDb.open(new DatabaseCallback() {
            @Override
            public void onCreate() {
                OfflineDatabase.this.recoverStatisticsDb();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                OfflineDatabase.this.recoverStatisticsDb();
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
        // The lock is created after both databases are opened, so a failure while opening leaves
        // no instance behind.
        this.lock = new ReentrantReadWriteLock();
    }

    /**
     * Creates the AP and cell position tables in the location database. Any exception is logged
     * and swallowed, so callers continue even if creation fails.
     */
    private void recoverLocationDb() {
        try {
            if (this.locationDb != null) {
                ApLocationTable.create(this.locationDb);
                CellLocationTable.create(this.locationDb);
            }
        } catch (Exception e) {
            Logger.debug(TAG, Logger.stackTraceToString(e));
        }
    }

    /**
     * Creates the AP and cell count tables in the statistics database, swallowing and logging any
     * exception.
     */
    private void recoverStatisticsDb() {
        try {
            if (this.statisticsDb != null) {
                ApStatisticsTable.create(this.statisticsDb);
                CellTable.createTable(this.statisticsDb);
            }
        } catch (Exception e) {
            Logger.debug(TAG, Logger.stackTraceToString(e));
        }
    }

    /**
     * Looks up a cell by its numeric originId in the location database. Expired rows are deleted
     * as a side effect of the lookup. The cellId string is only copied into the returned record
     * and is not used as a key.
     */
    public SampleRecord getLocation(String cellId, long originId) {
        SampleRecord result = null;
        DbCursor cursor = null;
        try {
            cursor = this.locationDb.query(TABLE_CL,
                    locationColumns,
                    "id=?",
                    new String[]{String.valueOf(originId)},
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                long timestamp = cursor.getLong(5);
                // cell records older than 180 days are dropped
                if (15552000L + timestamp <= SupportRegistry.getClock().currentTimeMillis() / 1000L) {
                    this.locationDb.delete(TABLE_CL, "id=?", new String[]{String.valueOf(originId)});
                } else {
                    // Column positions 1 to 4 map to lat, lng, acc and conf in the SampleRecord
                    // constructor.
                    result = new SampleRecord(true, cellId, originId,
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4));
                    result.timestamp = timestamp;
                    // older than a week
                    if (timestamp + 604800L < SupportRegistry.getClock().currentTimeMillis() / 1000L) {
                        result.stale = true;
                    }
                }
            }
        } catch (DatabaseException e) {
            onLocationDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }
        // No row, an expired row or any error all yield a record with valid false and conf -1.
        if (result == null) {
            return new SampleRecord(false, cellId, originId, 0, 0, 0, -1);
        }
        return result;
    }

    /**
     * Called from catch blocks that handle a DatabaseException. It recreates the location tables
     * at most MAX_RETRY_ON_FAIL times in total; after that, errors are only swallowed.
     */
    private void onLocationDbError() {
        if (this.locationRetryCount < MAX_RETRY_ON_FAIL) {
            this.locationRetryCount++;
            recoverLocationDb();
        }
    }

    /**
     * Same capped recovery as onLocationDbError, but for the statistics tables.
     */
    private void onStatisticsDbError() {
        if (this.statisticsRetryCount < MAX_RETRY_ON_FAIL) {
            this.statisticsRetryCount++;
            recoverStatisticsDb();
        }
    }

    /**
     * Fills the batch's SampleItems, keyed by id, with stored AP positions. It also builds the tag
     * and label strings from every matched row whose conf is above 60. apSelection must already be
     * a comma-separated id list, because it is pasted straight into the IN clause.
     */
    public void fillApData(String apSelection, SampleBatch batch) {
        DbCursor cursor = null;
        try {
            cursor = this.locationDb.query(TABLE_AP, locationColumns, "id IN (" + apSelection + ")", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long timestamp = cursor.getLong(5);
                    // AP records older than 90 days are dropped
                    if (7776000L + timestamp < SupportRegistry.getClock().currentTimeMillis() / 1000L) {
                        this.locationDb.delete(TABLE_AP, "id=?", new String[]{String.valueOf(id)});
                        cursor.moveToNext();
                    } else {
                        int lat = cursor.getInt(1);
                        int lng = cursor.getInt(2);
                        int acc = cursor.getInt(3);
                        int conf = cursor.getInt(4);
                        // A row whose id has no entry in batch.samples is read but changes
                        // nothing.
                        SampleItem sample = batch.samples.get(id);
                        if (sample != null) {
                            sample.found = true;
                            sample.conf = conf;
                            sample.lat = lat;
                            sample.lng = lng;
                            sample.timestamp = timestamp;
                            sample.acc = acc;
                            // Only rows with conf above 60 add to the index count and to the
                            // strings. For example, originId 7 with lng 100, lat 30, acc 20 and
                            // signal -60 appends "7;" to tag and "100,30,20,-60;" to label.
                            if (conf > 60) {
                                batch.index++;
                                batch.tag.append(sample.originId).append(";");
                                batch.label.append(lng).append(",").append(lat).append(",").append(acc).append(",")
                                        .append(sample.signal).append(";");
                            }
                            if (timestamp + 604800L < SupportRegistry.getClock().currentTimeMillis() / 1000L) {
                                sample.stale = true;
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                // Strips the final ';' from label. The trailing ';' on tag is left in place.
                if (batch.label.length() > 0) {
                    batch.label.deleteCharAt(batch.label.length() - 1);
                }
            }
        } catch (DatabaseException e) {
            onLocationDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }
    }

    /**
     * Returns the originid strings of cell rows counted at least count times and last synced more
     * than 604800 seconds (a week) ago, highest frequency first. lastQueryTime goes in as the last
     * query argument. Errors yield an empty or partial list, never null.
     */
    public List<String> getFrequentCellIds(int count, int lastQueryTime) {
        List<String> results = new ArrayList<>();
        DbCursor cursor = null;
        try {
            // Rows stamped by updateTimestamp during syncScanResult fail the time filter for a
            // week, so the same ids are not returned again within that time.
            cursor = this.statisticsDb.query(TABLE_CL, statisticsColumns,
                    "frequency>=" + count + " AND time<"
                            + (SupportRegistry.getClock().currentTimeMillis() / 1000L - 604800L),
                    null, "frequency DESC", String.valueOf(lastQueryTime));
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    results.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
        } catch (DatabaseException e) {
            onStatisticsDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }

        return results;
    }

    /**
     * The AP version of getFrequentCellIds. originid is read as a long, matching the apId stored
     * by buildRecordValues.
     */
    public List<Long> getFrequentApIds(int count, int lastQueryTime) {
        List<Long> results = new ArrayList<>();
        DbCursor cursor = null;
        try {
            cursor = this.statisticsDb.query(TABLE_AP, statisticsColumns,
                    "frequency>=" + count + " AND time<"
                            + (SupportRegistry.getClock().currentTimeMillis() / 1000L - 604800L),
                    null, "frequency DESC", String.valueOf(lastQueryTime));
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    results.add(Long.valueOf(cursor.getLong(1)));
                    cursor.moveToNext();
                }
            }
        } catch (DatabaseException e) {
            onStatisticsDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }

        return results;
    }

    /**
     * Counts one use of a cell lookup result in the statistics database, under the read lock.
     */
    public void saveLocation(SampleRecord sampleRecord) {
        long originId = sampleRecord.id;
        // The record's id becomes the row key and its cellId the stored string. A record with an
        // empty cellId is not saved at all.
        String cellId = sampleRecord.cellId;
        if (!LocationUtil.isEmpty(cellId)) {
            DbValues values = new DbValues();
            // The read lock keeps this update from interleaving with syncScanResult, which holds
            // the write lock.
            this.lock.readLock().lock();
            try {
                int increase;
                // A valid record came from a stored position, so only its count is raised. A stale
                // one adds getMaxAge() instead of 1, which favours it in getFrequentCellIds.
                if (sampleRecord.valid) {
                    StringBuilder append = new StringBuilder().append("update CL set frequency = frequency + ");
                    if (sampleRecord.stale) {
                        increase = LocationEngine.getInstance().getMaxAge();
                    } else {
                        increase = 1;
                    }
                    this.statisticsDb.execSql(append.append(increase)
                            .append(" where id = ").append(originId).toString());
                } else {
                    // An unknown cell is inserted with frequency 0, and incrementFrequency then
                    // reads the stored value and adds 1. For a new row that takes the count from 0
                    // to 1.
                    values = buildRecordValues(values, originId, cellId, 0L, 0);
                    insertRecord(TABLE_CL, values, true);
                    incrementFrequency(TABLE_CL, originId, values);
                }
            } catch (Throwable th) {
                Logger.debug(TAG, Logger.stackTraceToString(th));
            } finally {
                this.lock.readLock().unlock();
            }
        }
    }

    /**
     * Counts one use of each AP in the batch, all inside a single statistics transaction. An empty
     * or null sample map does nothing and takes no lock.
     */
    public void saveApBatch(SampleBatch wifiBatch) {
        if (wifiBatch.samples != null && wifiBatch.samples.size() > 0) {
            StringBuilder tag = new StringBuilder();
            StringBuilder label = new StringBuilder();
            StringBuilder step = new StringBuilder();
            Iterator<Map.Entry<Long, SampleItem>> it = wifiBatch.samples.entrySet().iterator();
            DbValues values = new DbValues();
            this.lock.readLock().lock();
            try {
                // The transaction is committed only if the loop finishes; any throwable skips
                // setTransactionSuccessful, so endTransaction does not commit the batch.
                this.statisticsDb.beginTransaction();
                while (it.hasNext()) {
                    int increase = 1;
                    SampleItem sample = it.next().getValue();
                    if (sample != null) {
                        // Found APs get a direct SQL increment: 1, or getMaxAge() when stale.
                        // increase is reset to 1 at the start of each pass, so one stale AP does
                        // not raise the step for the rest.
                        if (sample.found) {
                            Database database = this.statisticsDb;
                            StringBuilder append = new StringBuilder().append("update AP set frequency = frequency + ");
                            if (sample.stale) {
                                increase = LocationEngine.getInstance().getMaxAge();
                            }
                            database.execSql(append.append(increase).append(" where id = ").append(sample.id).toString());
                        } else {
                            // For an AP, cellId is null, so originid stores sample.originId as a
                            // number.
                            values = buildRecordValues(values, sample.id, null, sample.originId, 0);
                            insertRecord(TABLE_AP, values, true);
                            incrementFrequency(TABLE_AP, sample.id, values);
                        }
                    }
                }
                this.statisticsDb.setTransactionSuccessful();
            } catch (Throwable th) {
                Logger.debug(TAG, Logger.stackTraceToString(th));
            } finally {
                try {
                    // endTransaction runs before the lock is released. A throw from it is caught,
                    // so the unlock that follows is always reached.
                    this.statisticsDb.endTransaction();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
                this.lock.readLock().unlock();
            }
        }
    }

    /**
     * Sets the cell's stored conf to 0 in the location database, then adds getMaxAge() to its
     * count in the statistics database. The two writes are not in one transaction and take no
     * lock.
     */
    public void increaseCellFrequency(SampleRecord sampleRecord) {
        long originId = sampleRecord.id;
        DbValues values = new DbValues();
        try {
            markUnconfirmed(TABLE_CL, values, originId);
            this.statisticsDb.execSql("update CL set frequency = frequency + " + LocationEngine.getInstance().getMaxAge() + " where id = " + originId);
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        }
    }

    /**
     * The AP version of increaseCellFrequency. Once conf is 0, fillApData no longer adds this AP
     * to tag and label, because that needs conf above 60.
     */
    public void increaseApFrequency(SampleItem sampleItem) {
        DbValues values = new DbValues();
        try {
            markUnconfirmed(TABLE_AP, values, sampleItem.id);
            this.statisticsDb.execSql("update AP set frequency = frequency + " + LocationEngine.getInstance().getMaxAge() + " where id = " + sampleItem.id);
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        }
    }

    /**
     * Reuses and clears the given DbValues. originid takes cellId when it is non-empty and
     * otherwise apId, so one table shape serves both string and numeric origins.
     */
    private DbValues buildRecordValues(DbValues values, long originId, String cellId, long apId, int frequency) {
        values.clear();
        values.put("id", originId);
        if (!LocationUtil.isEmpty(cellId)) {
            values.put("originid", cellId);
        } else {
            values.put("originid", apId);
        }
        values.put("frequency", frequency);
        return values;
    }

    /**
     * Inserts a statistics row, passing conflict mode 4 when insert is true and 5 otherwise. A
     * DatabaseException triggers capped recovery instead of reaching the caller.
     */
    private void insertRecord(String tableName, DbValues values, boolean insert) {
        int conflictAlgorithm = 4;
        try {
            Database database = this.statisticsDb;
            String str = tableName;
            if (!insert) {
                conflictAlgorithm = 5;
            }
            database.insertWithOnConflict(str, null, values, conflictAlgorithm);
        } catch (DatabaseException e) {
            onStatisticsDbError();
        }
    }

    /**
     * Returns the stored frequency for id, or -1 when there is no row or the read fails. Callers
     * use -1 to mean "nothing to update".
     */
    private int queryFrequency(String tableName, long originId) {
        int frequency = -1;
        DbCursor cursor = null;
        try {
            cursor = this.statisticsDb.query(tableName, new String[]{"frequency"}, "id=?", new String[]{String.valueOf(originId)}, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                frequency = cursor.getInt(0);
            }
        } catch (DatabaseException e) {
            onStatisticsDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        }

        return frequency;
    }

    /**
     * Read-modify-write of the count: it returns true once a row was found and its count written
     * back plus one, even if that write failed and went to recovery. It returns false when
     * queryFrequency gave -1.
     */
    private boolean incrementFrequency(String tableName, long originId, DbValues values) {
        boolean z = false;
        int frequency = queryFrequency(tableName, originId);
        if (frequency >= 0) {
            values.clear();
            values.put("frequency", frequency + 1);
            try {
                this.statisticsDb.update(tableName, values, "id=?", new String[]{String.valueOf(originId)});
            } catch (DatabaseException e) {
                onStatisticsDbError();
            }
            z = true;
        }
        return z;
    }

    /**
     * Sets conf to 0 in the location database row only. The position, timestamp and statistics row
     * are untouched.
     */
    private void markUnconfirmed(String tableName, DbValues values, long originId) {
        values.clear();
        values.put("conf", 0);
        try {
            this.locationDb.update(tableName, values, "id=?", new String[]{String.valueOf(originId)});
        } catch (DatabaseException e) {
            onLocationDbError();
        }
    }

    /**
     * Stores fetched positions in the location database without touching statistics or the lock.
     * Entries with conf of 60 or less are skipped, and each stored row is stamped with the current
     * time in seconds.
     */
    public void saveScanResult(ScanResult scanResult) {
        DbValues values = new DbValues();
        try {
            this.locationDb.beginTransaction();
            for (int i = 0; i < scanResult.apCount(); i++) {
                ScanEntry entry = scanResult.getAp(i);
                if (entry != null && entry.getConf() > 60) {
                    values = buildScanValues(values, entry);
                    insertLocationRecord(TABLE_AP, values);
                }
            }
            for (int j = 0; j < scanResult.cellCount(); j++) {
                ScanEntry entry2 = scanResult.getCell(j);
                if (entry2 != null && entry2.getConf() > 60) {
                    values = buildScanValues(values, entry2);
                    insertLocationRecord(TABLE_CL, values);
                }
            }
            this.locationDb.setTransactionSuccessful();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            try {
                this.locationDb.endTransaction();
            } catch (Throwable th) {
                Logger.logError(th);
            }
        }
    }

    /**
     * Merges a fetched scan into both databases under the write lock. Requested ids that come back
     * with conf above 60 get a fresh position and a new sync time. Any requested id that does not
     * come back that way has its statistics row deleted. The function ends by trimming old
     * location rows.
     */
    public void syncScanResult(ScanResult scanResult, List<Long> wifiIds, List<String> cellIds) {
        DbValues values = new DbValues();
        this.lock.writeLock().lock();
        try {
            // Both transactions are committed only after every step below succeeds. Otherwise both
            // end without setTransactionSuccessful.
            this.locationDb.beginTransaction();
            this.statisticsDb.beginTransaction();
            // Requested AP ids are converted with KeyBuilder.wifiKey so they match entry.getId().
            // For example, with requested APs a and b and a returned at conf 80, only b's row
            // remains in the set to delete.
            HashSet<Long> staleApIds = toIdSet(wifiIds);
            for (int i = 0; i < scanResult.apCount(); i++) {
                ScanEntry entry = scanResult.getAp(i);
                if (entry != null && entry.getConf() > 60) {
                    staleApIds.remove(entry.getId());
                    values = buildScanValues(values, entry);
                    insertLocationRecord(TABLE_AP, values);
                    // Writes the time column in the statistics database, which the getFrequent
                    // methods compare against one week ago.
                    updateTimestamp(TABLE_AP, entry.getId(), values);
                }
            }
            HashSet<Long> staleCellIds = toIdSetFromStrings(cellIds);
            for (int j = 0; j < scanResult.cellCount(); j++) {
                ScanEntry entry2 = scanResult.getCell(j);
                if (entry2 != null && entry2.getConf() > 60) {
                    staleCellIds.remove(entry2.getId());
                    values = buildScanValues(values, entry2);
                    insertLocationRecord(TABLE_CL, values);
                    updateTimestamp(TABLE_CL, entry2.getId(), values);
                }
            }
            // Deletes statistics rows for requested ids that had no usable result, so they stop
            // being requested.
            deleteStaleRecords(staleCellIds, staleApIds);
            trimOldRecords();
            this.locationDb.setTransactionSuccessful();
            this.statisticsDb.setTransactionSuccessful();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            // locationDb is ended first. If that throws, statisticsDb.endTransaction is skipped,
            // but the write lock is still released.
            try {
                this.locationDb.endTransaction();
                this.statisticsDb.endTransaction();
            } catch (Throwable th) {
                Logger.logError(th);
            }
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Deletes statistics rows for the given AP and cell ids, using the same id conversion as
     * syncScanResult. It takes no lock and no transaction.
     */
    public void removeRecords(List<Long> wifiIds, List<String> cellIds) {
        try {
            HashSet<Long> staleApIds = toIdSet(wifiIds);
            deleteStaleRecords(toIdSetFromStrings(cellIds), staleApIds);
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        }
    }

    /**
     * Builds a location row from a scan entry. The timestamp is the current time at save, not a
     * time carried by the entry, which restarts the 90- and 180-day expiry.
     */
    private DbValues buildScanValues(DbValues values, ScanEntry entry) {
        values.clear();
        values.put("id", entry.getId());
        values.put("lat", entry.getLat());
        values.put("lng", entry.getLng());
        values.put("acc", entry.getAccuracy());
        values.put("conf", entry.getConf());
        values.put("timestamp", SupportRegistry.getClock().currentTimeMillis() / 1000L);
        return values;
    }

    /**
     * Writes with conflict mode 5 and sends a DatabaseException to capped recovery instead of the
     * caller.
     */
    private void insertLocationRecord(String tableName, DbValues values) {
        try {
            this.locationDb.insertWithOnConflict(tableName, null, values, 5);
        } catch (DatabaseException e) {
            onLocationDbError();
        }
    }

    /**
     * Stamps the statistics row with the current time in seconds. It changes nothing when no row
     * has that id.
     */
    private void updateTimestamp(String tableName, long originId, DbValues values) {
        try {
            values.clear();
            values.put("time", SupportRegistry.getClock().currentTimeMillis() / 1000L);
            this.statisticsDb.update(tableName, values, "id=?", new String[]{String.valueOf(originId)});
        } catch (DatabaseException e) {
            onStatisticsDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        }
    }

    /**
     * Maps each AP id through KeyBuilder.wifiKey. A null list yields an empty set, and duplicates
     * collapse.
     */
    private HashSet<Long> toIdSet(List<Long> ids) {
        HashSet<Long> set = new HashSet<>();
        if (ids != null) {
            for (Long id : ids) {
                set.add(KeyBuilder.wifiKey(id.longValue()));
            }
        }
        return set;
    }

    /**
     * Hashes each cell string to a numeric id. Strings that hash to -1 are dropped, so they are
     * never deleted.
     */
    private HashSet<Long> toIdSetFromStrings(List<String> ids) {
        HashSet<Long> set = new HashSet<>();
        if (ids != null) {
            for (String id : ids) {
                long longId = KeyBuilder.hash(id);
                if (longId != -1L) {
                    set.add(longId);
                }
            }
        }
        return set;
    }

    /**
     * Deletes each id separately, so one failed delete triggers recovery and the loop goes on with
     * the rest.
     */
    private void deleteStaleRecords(HashSet<Long> staleCellIds, HashSet<Long> staleApIds) {
        if (staleCellIds != null) {
            for (Long id : staleCellIds) {
                long cellId = id;
                try {
                    this.statisticsDb.delete(TABLE_CL, "id=?", new String[]{String.valueOf(cellId)});
                } catch (DatabaseException e) {
                    onStatisticsDbError();
                }
            }
        }
        if (staleApIds != null) {
            for (Long id2 : staleApIds) {
                try {
                    this.statisticsDb.delete(TABLE_AP, "id=?", new String[]{String.valueOf(id2)});
                } catch (DatabaseException e2) {
                    onStatisticsDbError();
                }
            }
        }
    }

    /**
     * Reports the row count and the oldest and newest timestamp of each location table as one
     * string. For example, 12 AP rows from 100 to 900 and 3 cell rows from 200 to 800 give
     * "12,100,900*3,200,800".
     */
    private void reportDbStats() {
        DbCursor wifiCursor = null;
        DbCursor bluetoothCursor = null;
        try {
            this.locationDb.beginTransaction();
            StringBuilder result = new StringBuilder();
            wifiCursor = this.locationDb.rawQuery(TABLE_AP, "select min(timestamp) as early_time, max(timestamp) as last_time, count(timestamp) cnt from AP ", null);
            if (wifiCursor != null && wifiCursor.moveToFirst()) {
                long earlyTime = wifiCursor.getLong(0);
                long lastTime = wifiCursor.getLong(1);
                result.append(wifiCursor.getInt(2));
                result.append(",");
                result.append(earlyTime);
                result.append(",");
                result.append(lastTime);
            }
            bluetoothCursor = this.locationDb.rawQuery(TABLE_CL, "select min(timestamp) as early_time, max(timestamp) as last_time, count(timestamp) cnt from CL ", null);
            if (bluetoothCursor != null && bluetoothCursor.moveToFirst()) {
                long earlyTime2 = bluetoothCursor.getLong(0);
                long lastTime2 = bluetoothCursor.getLong(1);
                int count = bluetoothCursor.getInt(2);
                result.append("*");
                result.append(count);
                result.append(",");
                result.append(earlyTime2);
                result.append(",");
                result.append(lastTime2);
            }
            String stats = result.toString();
            // Nothing is reported only when both aggregate cursors gave no row.
            if (!LocationUtil.isEmpty(stats)) {
                StatsReporter.addRecord(100508, stats.getBytes());
            }
            this.locationDb.setTransactionSuccessful();
        } catch (DatabaseException e) {
            onLocationDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            // a failed close skips ending the transaction
            try {
                if (wifiCursor != null) {
                    wifiCursor.close();
                }
                if (bluetoothCursor != null) {
                    bluetoothCursor.close();
                }
                this.locationDb.endTransaction();
            } catch (Throwable th) {
                Logger.logError(th);
            }
        }
    }

    /**
     * Trims the location database: first it deletes rows with a timestamp older than 90 days, then
     * it deletes every row past the 200000 newest in each table. syncScanResult calls it inside
     * its own transaction.
     */
    public void trimOldRecords() {
        DbCursor wifiCursor = null;
        DbCursor bluetoothCursor = null;
        try {
            this.locationDb.beginTransaction();
            // drop records older than 90 days
            long now = SupportRegistry.getClock().currentTimeMillis() / 1000L;
            // The AP and cell cutoffs come from two separate clock reads, so they can differ
            // slightly.
            this.locationDb.delete(TABLE_AP, "timestamp<?", new String[]{String.valueOf(now - 7776000L)});
            long now2 = SupportRegistry.getClock().currentTimeMillis() / 1000L;
            this.locationDb.delete(TABLE_CL, "timestamp<?", new String[]{String.valueOf(now2 - 7776000L)});
            // keep only the newest 200000 rows per table
            wifiCursor = this.locationDb.query(TABLE_AP, new String[]{"id"}, null, null, "timestamp DESC,frequency DESC LIMIT " + 200000 + ", -1", null);
            if (wifiCursor != null && wifiCursor.moveToFirst()) {
                while (!wifiCursor.isAfterLast()) {
                    this.locationDb.delete(TABLE_AP, "id=?", new String[]{String.valueOf(wifiCursor.getLong(0))});
                    wifiCursor.moveToNext();
                }
            }
            bluetoothCursor = this.locationDb.query(TABLE_CL, new String[]{"id"}, null, null, "timestamp DESC,frequency DESC LIMIT " + 200000 + ", -1", null);
            if (bluetoothCursor != null && bluetoothCursor.moveToFirst()) {
                while (!bluetoothCursor.isAfterLast()) {
                    this.locationDb.delete(TABLE_CL, "id=?", new String[]{String.valueOf(bluetoothCursor.getLong(0))});
                    bluetoothCursor.moveToNext();
                }
            }
            this.locationDb.setTransactionSuccessful();
        } catch (DatabaseException e) {
            onLocationDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            try {
                if (wifiCursor != null) {
                    wifiCursor.close();
                }
                if (bluetoothCursor != null) {
                    bluetoothCursor.close();
                }
                this.locationDb.endTransaction();
            } catch (Throwable th) {
                Logger.logError(th);
            }
        }
    }

    /**
     * Trims the statistics database inside one transaction, deleting each row ranked below the
     * 10000 most frequent in each table.
     */
    public void trimLowFrequencyRecords() {
        DbCursor wifiCursor = null;
        DbCursor bluetoothCursor = null;
        try {
            this.statisticsDb.beginTransaction();
            // keep only the 10000 most frequent rows per table
            wifiCursor = this.statisticsDb.query(TABLE_AP, new String[]{"id"}, null, null, "frequency DESC LIMIT 10000, -1", null);
            if (wifiCursor != null && wifiCursor.moveToFirst()) {
                while (!wifiCursor.isAfterLast()) {
                    this.statisticsDb.delete(TABLE_AP, "id=?", new String[]{String.valueOf(wifiCursor.getLong(0))});
                    wifiCursor.moveToNext();
                }
            }
            bluetoothCursor = this.statisticsDb.query(TABLE_CL, new String[]{"id"}, null, null, "frequency DESC LIMIT 10000, -1", null);
            if (bluetoothCursor != null && bluetoothCursor.moveToFirst()) {
                while (!bluetoothCursor.isAfterLast()) {
                    this.statisticsDb.delete(TABLE_CL, "id=?", new String[]{String.valueOf(bluetoothCursor.getLong(0))});
                    bluetoothCursor.moveToNext();
                }
            }
            this.statisticsDb.setTransactionSuccessful();
        } catch (DatabaseException e) {
            onStatisticsDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        } finally {
            try {
                if (wifiCursor != null) {
                    wifiCursor.close();
                }
                if (bluetoothCursor != null) {
                    bluetoothCursor.close();
                }
                this.statisticsDb.endTransaction();
            } catch (Throwable th) {
                Logger.debug(TAG, Logger.stackTraceToString(th));
            }
        }
    }

    /**
     * Empties all four tables. The deletes run in order and outside any transaction, so an
     * exception part way through leaves the earlier tables already empty.
     */
    public void clearAll() {
        try {
            this.locationDb.delete(TABLE_CL, null, null);
            this.locationDb.delete(TABLE_AP, null, null);
            this.statisticsDb.delete(TABLE_CL, null, null);
            this.statisticsDb.delete(TABLE_AP, null, null);
        } catch (DatabaseException e) {
            // It is not tracked which database failed, so both recovery counters are used.
            onLocationDbError();
            onStatisticsDbError();
        } catch (Throwable th) {
            Logger.debug(TAG, Logger.stackTraceToString(th));
        }
    }

    /**
     * Scales every positive count by getScanInterval() and truncates it to an integer. With a
     * factor of 0.5, for example, a count of 5 becomes 2 and 1 becomes 0.
     */
    public void decayFrequencies() {
        try {
            this.statisticsDb.execSql("update AP set frequency = Cast((frequency * " + LocationEngine.getInstance().getScanInterval() + ") as int) where frequency > 0");
            this.statisticsDb.execSql("update CL set frequency = Cast((frequency * " + LocationEngine.getInstance().getScanInterval() + ") as int) where frequency > 0");
        } catch (Throwable th) {
            Logger.error(TAG, th.toString());
        }
        // Reporting runs even when the scaling failed, because the exception above is caught
        // first.
        reportDbStats();
    }
}
