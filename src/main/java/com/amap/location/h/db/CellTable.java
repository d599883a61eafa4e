/*
 * Names the columns of the CL table and creates it: a long id primary key, a text origin id, and
 * frequency and time columns defaulting to 0; IF NOT EXISTS makes repeated calls harmless.
 */
package com.amap.location.h.db;

import com.amap.location.support.db.Database;

public class CellTable {

    public static String idColumn = "id";

    public static String originIdColumn = "originid";

    public static String frequencyColumn = "frequency";

    public static String timeColumn = "time";

    private static final String createSql =
            "CREATE TABLE IF NOT EXISTS CL ( " + idColumn + " LONG PRIMARY KEY, " +
                    originIdColumn + " TEXT, " +
                    frequencyColumn + " INTEGER DEFAULT 0, " +
                    timeColumn + " LONG DEFAULT 0);";

    public static void createTable(Database db) {
        db.execSql(createSql);
    }
}
