/*
 * Defines the access point position table. IF NOT EXISTS makes create safe to call on every start.
 */
package com.amap.location.h.db;

import com.amap.location.support.db.Database;

/**
 * Downloaded access point positions; timestamp is in seconds.
 */
public class ApLocationTable {

    /**
     * Shared with CellLocationTable so both tables keep the same columns; timestamp and frequency
     * default to 0.
     */
    static final String COLUMNS = " ( id LONG PRIMARY KEY, lat INTEGER, lng INTEGER, acc INTEGER, conf INTEGER, "
            + "timestamp LONG DEFAULT 0, frequency INTEGER DEFAULT 0);";

    public static void create(Database db) {
        db.execSql("CREATE TABLE IF NOT EXISTS AP" + COLUMNS);
    }
}
