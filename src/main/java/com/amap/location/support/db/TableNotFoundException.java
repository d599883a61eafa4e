/*
 * A DatabaseException whose message is the table name, so callers can catch a missing table apart
 * from other failures.
 */
package com.amap.location.support.db;

/**
 * The named table does not exist.
 */
public class TableNotFoundException extends DatabaseException {
    public TableNotFoundException(String table) {
        super(table);
    }
}
