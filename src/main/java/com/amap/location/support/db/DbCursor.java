/*
 * Positional cursor: move to a row, find a column's index by name, read typed values at that
 * index, and close the cursor when done.
 */
package com.amap.location.support.db;

/**
 * Rows of a query result.
 */
public interface DbCursor {
    boolean moveToFirst();

    boolean moveToNext();

    boolean isAfterLast();

    int getCount();

    int getColumnIndex(String name);

    int getInt(int index);

    long getLong(int index);

    String getString(int index);

    byte[] getBlob(int index);

    void close();
}
