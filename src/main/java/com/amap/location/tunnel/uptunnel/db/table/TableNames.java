/*
 * Builds the CREATE TABLE statement for the given table name: an autoincrement ID plus type, value
 * blob and time columns, skipped if the table already exists.
 */
package com.amap.location.tunnel.uptunnel.db.table;

/**
 * Schema of the up-tunnel record tables (log, event, key_log, data_block): one row per write, with
 * the same columns as the count table.
 */
public class TableNames {

    public static String createSql(String table) {
        return "create table if not exists " + table
                + " (ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, type integer, value blob, time long)";
    }
}
