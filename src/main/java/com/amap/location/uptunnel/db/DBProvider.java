/*
 * Holds one lazily created database for the upload tunnel and wraps its count, query, update,
 * insert, delete, batch insert and raw query calls. The file name is the app id plus an
 * _uptunnel.db suffix, opened at version 2, and both creation and upgrade run createTables. Each
 * wrapper catches DatabaseException, logs it, calls recover to rebuild the tables, and returns 0
 * or null instead of throwing, so callers must treat those values as possible failures.
 */
package com.amap.location.uptunnel.db;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.db.DatabaseException;
import com.amap.location.support.db.DatabaseCallback;
import com.amap.location.support.db.DbCursor;
import com.amap.location.support.db.DbValues;
import com.amap.location.support.db.Database;
import com.amap.location.support.log.Logger;
import com.amap.location.tunnel.uptunnel.db.table.TableNames;

import java.util.List;

public class DBProvider {

    private Database database;
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DBProvider instance;
    private static Object instanceLock = new Object();

    private DBProvider() {
        open();
    }

    public static DBProvider getInstance() {
        try {
            if (instance == null) {
                synchronized (instanceLock) {
                    if (instance == null) {
                        instance = new DBProvider();
                    }
                }
            }
        } catch (Throwable e) {
            // If opening the database throws, the error is logged and instance stays null, so this
            // call returns null and the next call tries again.
            Logger.debugWithCause("DBProvider", "uptunnel database error:", e);
        }
        return instance;
    }

    protected void open() {
        database = SupportRegistry.getDatabaseFactory().openDatabase(DeviceInfo.getAppId() + "_uptunnel.db", 2);
        database.open(new DatabaseCallback() {
            @Override
            public void onCreate() {
                createTables();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                // An upgrade reuses createTables, and the count table is created with if not
                // exists, so existing count rows are kept.
                createTables();
            }

            // A downgrade runs nothing and leaves the existing tables as they are.
            @Override
            public void onDowngrade(int oldVersion, int newVersion) {

            }
        });
    }

    private void createTables() {
        // Locked on this instance, so the open callback and recover calls never create tables at
        // the same time.
        synchronized (this) {
            try {
                // All five statements share one try block, so a failure in any of them skips the
                // ones after it.
                if (database != null) {
                    database.execSql("create table if not exists count (ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, type integer, value integer, time long)");
                    database.execSql(TableNames.createSql("event"));
                    database.execSql(TableNames.createSql("key_log"));
                    database.execSql(TableNames.createSql("log"));
                    database.execSql(TableNames.createSql("data_block"));
                }
            } catch (Exception e) {
                Logger.debugWithCause("DBProvider", "create uptunnel table error:", e);
            }
        }
    }

    public long execute(String sql) {
        try {
            // Returns whatever Database.count gives for the statement; on failure it returns 0,
            // which looks the same as a real count of zero.
            return database.count(sql);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
        return 0;
    }

    public DbCursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having) {
        try {
            return database.query(table, columns, selection, selectionArgs, groupBy, having);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
        // A null cursor means the query threw.
        return null;
    }

    public int update(String table, DbValues values, String whereClause, String[] whereArgs) {
        try {
            return database.update(table, values, whereClause, whereArgs);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
        return 0;
    }

    public long insert(String table, DbValues values) {
        try {
            return database.insert(table, values);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
        return 0;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return database.delete(table, whereClause, whereArgs);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
        return 0;
    }

    public <T> void insertAll(String table, List<T> values) {
        try {
            database.insertAll(table, values);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
    }

    public DbCursor rawQuery(String sql, String selection, String[] selectionArgs) {
        try {
            return database.rawQuery(sql, selection, selectionArgs);
        } catch (DatabaseException e) {
            Logger.debugWithCause("DBProvider", e.getMessage(), e);
            recover();
        }
        return null;
    }

    public void clearTable(String table) {
        // Unlike the other calls, errors here are not caught and recover is not run.
        database.dropTable(table);
    }

    /**
     * Counts recoveries over the life of the instance and is never reset, so after three
     * recoveries later errors are only logged.
     */
    private int retryCount;

    // Re-creates the tables after a database error, at most three times.
    private void recover() {
        if (retryCount < 3) {
            retryCount++;
            createTables();
        }
    }

}
