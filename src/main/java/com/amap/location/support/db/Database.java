/*
 * One database handed out by DatabaseFactory. Call open with the schema callback before anything
 * else, then run raw SQL, typed queries and row writes. The transaction methods follow Android's
 * SQLiteDatabase pattern: beginTransaction, setTransactionSuccessful, then endTransaction.
 */
package com.amap.location.support.db;

import java.util.List;

/**
 * One SQLite database. Calls that touch a table throw DatabaseException when the table does not
 * exist.
 */
public interface Database {
    /**
     * The callback's methods are chosen against the version given to DatabaseFactory.openDatabase.
     */
    void open(DatabaseCallback callback);

    void execSql(String sql);

    void execSqlStatement(String sql);

    void dropTable(String table);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    /**
     * Cursors returned here and by query must be closed with DbCursor.close.
     */
    DbCursor rawQuery(String table, String sql, String[] selectionArgs) throws DatabaseException;

    DbCursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having) throws DatabaseException;

    long insert(String table, DbValues values) throws DatabaseException;

    long insertWithOnConflict(String table, String nullColumnHack, DbValues values, int conflictAlgorithm)
            throws DatabaseException;

    int update(String table, DbValues values, String whereClause, String[] whereArgs) throws DatabaseException;

    int delete(String table, String whereClause, String[] whereArgs) throws DatabaseException;

    /**
     * Takes a full SQL string, not a table name.
     */
    long count(String sql) throws DatabaseException;

    <T> void insertAll(String table, List<T> rows) throws DatabaseException;
}
