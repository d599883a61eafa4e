/*
 * Creates, when absent, a table keyed by row id that holds the BSSID text, a seen count and a
 * time, both defaulting to 0.
 */
package com.amap.location.h.db;

import com.amap.location.support.db.Database;

/**
 * How often each access point was seen: same columns as the cell table CellTable, with the BSSID
 * as originid.
 */
public class ApStatisticsTable {

    public static void create(Database db) {
        db.execSql("CREATE TABLE IF NOT EXISTS AP ( id LONG PRIMARY KEY, originid TEXT, "
                + "frequency INTEGER DEFAULT 0, time LONG DEFAULT 0);");
    }
}
