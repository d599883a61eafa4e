/*
 * Creates the CL table when absent, reusing ApLocationTable's column list so cell rows and access
 * point rows share one shape.
 */
package com.amap.location.h.db;

import com.amap.location.support.db.Database;

/**
 * Downloaded cell positions, with the same columns as ApLocationTable.
 */
public class CellLocationTable {

    public static void create(Database db) {
        db.execSql("CREATE TABLE IF NOT EXISTS CL" + ApLocationTable.COLUMNS);
    }
}
