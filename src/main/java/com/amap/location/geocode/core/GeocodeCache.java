/*
 * SQLite cache in geo.db that stores reverse-geocode results keyed by geohash plus language. get
 * returns an entry only if it is younger than 30 days. It deletes a stale row and stamps
 * last_used_time on a fresh hit. put evicts the least-recently-used rows once 1000 are stored,
 * then inserts. Both methods share one lock and close the database before returning. Errors are
 * logged and swallowed, so callers see only a null entry or a missing row.
 */
package com.amap.location.geocode.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.amap.location.support.log.Logger;
import com.amap.location.support.util.IoUtils;

/**
 * 基于数据库的地址解析编码的缓存实现
 */
public class GeocodeCache {

  private static final String logTag = "c";

  private CacheDbHelper dbHelper = null;
  private SQLiteDatabase database = null;
  /**
   * Serializes get and put, which both reassign and then close the shared database field.
   */
  private Object lock = new Object();

  /**
   * Holds the UTF-8-decoded result and its stored source; only the result has a getter.
   */
  public static class CacheEntry {
    private int source;
    private String result;

    CacheEntry(int s, String r) {
      source = s;
      result = r;
    }

    public String getResult() {
      return result;
    }
  }

  private static class CacheDbHelper extends SQLiteOpenHelper {
    private CacheDbHelper(Context ctx) {
      super(ctx, "geo.db", null, 3);
    }

    public void onCreate(SQLiteDatabase db) {
      createTables(db);
    }

    /**
     * Only creates what is missing, since both statements use IF NOT EXISTS, so rows from older
     * versions are kept.
     */
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
      createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      try {
        db.execSQL("DROP TABLE IF EXISTS geocode");
        onCreate(db);
      } catch (Exception e) {
      }
    }

    private void createTables(SQLiteDatabase db) {
      try {
        db.execSQL("CREATE TABLE IF NOT EXISTS geocode(geohash TEXT, langauge TEXT, source INTEGER, "
                + "result BLOB, creation_time INTEGER, last_used_time INTEGER, "
                + "PRIMARY KEY(geohash,langauge))");
        db.execSQL("CREATE INDEX IF NOT EXISTS "
                + "index_last_used_time ON geocode(last_used_time)");
      } catch (Exception e) {
      }
    }
  }

  public GeocodeCache(Context context) {
    dbHelper = new CacheDbHelper(context);
  }


  private static final String[] readColumns = new String[]{"result", "creation_time", "source"};
  private static final String[] countColumns = new String[]{"COUNT (*)"};

  public CacheEntry get(String locationHash, String locale) {
    synchronized (lock) {
      byte[] data = null;
      Cursor c = null;
      int needDelete = 0;
      CacheEntry entry = null;
      String[] params = new String[]{locationHash, locale};
      try {
        database = dbHelper.getWritableDatabase();
        c = database.query("geocode", readColumns,
                "geohash=? AND langauge=?", params, null, null, null);
        if (c.moveToFirst()) {
          data = c.getBlob(0);
          long createTime = c.getLong(1);
          long source = c.getLong(2);
          // 2592000000 ms is 30 days (30 × 86400000); e.g. a row created 31 days ago sets
          // needDelete, so entry stays null.
          needDelete = System.currentTimeMillis() - createTime >= 2592000000L/**时间期限，超过了期限就删除**/ ? 1 : 0;
          if (needDelete == 0) {
            String address2 = new String(data, "UTF-8");
            entry = new CacheEntry((int) source, address2);
          }
        }
      } catch (Exception e) {
        Logger.debugWithCause(logTag, e.toString(), e);
      } finally {
        IoUtils.closeQuietly(c);
        try {
          // Runs after the cursor is closed: an expired row is deleted, and a fresh hit gets
          // last_used_time set to now, which the eviction in put orders by. If the query threw,
          // data is null and nothing is written.
          if (needDelete != 0) {
            database.delete("geocode", "geohash=? AND langauge=?", params);
          } else if (data != null) {
            ContentValues cv = new ContentValues();
            cv.put("last_used_time", System.currentTimeMillis());
            database.update("geocode", cv, "geohash=? AND langauge=?", params);
          }
        } catch (Exception e) {
          Logger.debugWithCause(logTag, e.toString(), e);
        }
      }
      closeDatabase();
      return entry;
    }
  }

  public void put(String locationHash, String result, String locale, int source) {
    synchronized (lock) {
      Cursor c = null;
      try {
        int total = 0;
        database = dbHelper.getWritableDatabase();
        c = database.query("geocode", countColumns, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
          total = c.getInt(0);
        }
        // At 1000 or more rows, deletes every row that shares the oldest last_used_time, which can
        // be several rows on ties.
        if (total >= 1000) {
          database.execSQL("DELETE FROM geocode WHERE last_used_time="
                  + "(Select Min(last_used_time) From geocode)");
        }
        // Both time columns get the same timestamp; inserting a geohash and language pair that
        // already exists violates the primary key and is only logged by the catch.
        SQLiteStatement stmt = database.compileStatement("INSERT INTO geocode"
                + "(geohash,result,creation_time,last_used_time,langauge,source)"
                + " VALUES(?,?,?,?,?,?)");
        stmt.bindString(1, locationHash);
        stmt.bindBlob(2, result.getBytes("UTF-8"));
        long timestamp = System.currentTimeMillis();
        stmt.bindLong(3, timestamp);
        stmt.bindLong(4, timestamp);
        stmt.bindString(5, locale);
        stmt.bindLong(6, source);
        stmt.executeInsert();
      } catch (Exception e) {
        Logger.debugWithCause(logTag, e.toString(), e);
      } finally {
        IoUtils.closeQuietly(c);
        closeDatabase();
      }
    }
  }

  /**
   * Nulls the field even if close throws; the next get or put reopens through getWritableDatabase.
   */
  private void closeDatabase() {
    try {
      if (database != null)
        database.close();
    } catch (Exception e) {
    }
    database = null;
  }
}
