/*
 * Adapts an Android SQLiteDatabase to the Database interface. open() stores the callback in the
 * nested OpenHelper and then obtains the writable database; OpenHelper's create, upgrade and
 * downgrade hooks call setDatabase before invoking the callback, so the callback can already use
 * this helper's methods. Most operations first check isDatabaseReady and send failures to
 * handleError, which logs a full disk once and turns "no such table" errors into
 * TableNotFoundException. insertAll builds one parameterised insert from @Column annotations and
 * binds each element reflectively inside a single transaction.
 */
package com.amap.location.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.amap.location.device.ContextHolder;
import com.amap.location.support.db.Database;
import com.amap.location.support.db.DatabaseCallback;
import com.amap.location.support.db.DbCursor;
import com.amap.location.support.db.DbValues;
import com.amap.location.support.db.TableNotFoundException;
import com.amap.location.support.db.annotation.Column;
import com.amap.location.support.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class DatabaseHelper
  implements Database
{
  /**
   * Set by open() or by the OpenHelper hooks through setDatabase; methods that check
   * isDatabaseReady do nothing while it is null or closed.
   */
  private SQLiteDatabase database;
  // A full disk is only logged once
  private volatile boolean diskFull = false;
  private OpenHelper openHelper;

  public DatabaseHelper(String paramString, int paramInt)
  {
    // Passing this lets OpenHelper's hooks install the database here while getWritableDatabase is
    // still running.
    this.openHelper = new OpenHelper(this, paramString, paramInt);
  }

  @Override
  public void beginTransaction()
  {
    try
    {
      if (isDatabaseReady())
        this.database.beginTransaction();
      return;
    }
    catch (Exception localException)
    {
      // Errors are only logged, never passed to handleError, so this method never throws
      // TableNotFoundException.
      Logger.errorWithCause("LocationDbHelper", localException);
    }
  }

  @Override
  public void open(DatabaseCallback paramCallback)
  {
    try
    {
      // The callback must be stored first, because getWritableDatabase may run onCreate, onUpgrade
      // or onDowngrade, and each of those calls it.
      this.openHelper.setCallback(paramCallback);
      this.database = this.openHelper.getWritableDatabase();
      return;
    }
    catch (Exception localException)
    {
      // On failure the field keeps its previous value (null on a first open), so later
      // ready-checked calls quietly do nothing.
      Logger.infoWithCause("LocationDbHelper", "数据库打开失败", localException);
    }
  }

  @Override
  public void execSql(String paramString)
  {
    try
    {
      if (isDatabaseReady())
        this.database.execSQL(paramString);
      return;
    }
    catch (Exception localException1)
    {
      try
      {
        // No table name is known for arbitrary SQL, so a TableNotFoundException would carry null;
        // the inner catch swallows it, so execSql never throws.
        handleError(localException1, null);
        return;
      }
      catch (Exception localException2)
      {
      }
    }
  }

  @Override
  public <T> void insertAll(String paramString, List<T> paramList)
    throws TableNotFoundException
  {
    // A null or empty list returns before any transaction is started.
    if ((paramList == null) || (paramList.size() == 0))
      return;
    try
    {
      // Columns are taken from the first element's class only; every element is then bound by its
      // own @Column indexes against this one statement.
      String str = buildInsertSql(paramString, buildColumnMap(paramList.get(0).getClass()));
      // One transaction covers the whole batch: if any element fails, setTransactionSuccessful is
      // skipped and the finally block rolls back every row.
      this.database.beginTransaction();
      SQLiteStatement localSQLiteStatement = this.database.compileStatement(str);
      for (T localObject : paramList)
      {
        bindValues(localSQLiteStatement, localObject);
      }
      this.database.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      // handleError may throw TableNotFoundException out of insertAll, but only after the finally
      // block has ended the transaction.
      handleError(localException, paramString);
    }
    finally
    {
      // Runs on both paths: after setTransactionSuccessful this commits, otherwise it rolls back.
      SQLiteDatabase localSQLiteDatabase = this.database;
      if (localSQLiteDatabase != null)
      {
        try
        {
          localSQLiteDatabase.endTransaction();
        }
        catch (Exception localException1)
        {
          Logger.errorWithCause("LocationDbHelper", localException1);
        }
      }
    }
  }

  @Override
  public void setTransactionSuccessful()
  {
    try
    {
      if (isDatabaseReady())
        this.database.setTransactionSuccessful();
      return;
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("LocationDbHelper", localException);
    }
  }

  @Override
  public void dropTable(String paramString)
  {
    try
    {
      // IF EXISTS makes dropping a missing table a no-op; the name is concatenated into the SQL
      // unescaped.
      if (isDatabaseReady())
        this.database.execSQL("DROP TABLE IF EXISTS " + paramString);
      return;
    }
    catch (Exception localException1)
    {
      try
      {
        handleError(localException1, paramString);
        return;
      }
      catch (Exception localException2)
      {
      }
    }
  }

  @Override
  public DbCursor rawQuery(String paramString1, String paramString2, String[] paramArrayOfString)
    throws TableNotFoundException
  {
    DbCursor localCursorWrapper = null;
    try
    {
      // Returns null when the database is not ready or the query fails, so callers must check for
      // null.
      if (isDatabaseReady())
      {
        Cursor localCursor = this.database.rawQuery(paramString2, paramArrayOfString);
        localCursorWrapper = new CursorProxy(localCursor);
      }
      return localCursorWrapper;
    }
    catch (Exception localException)
    {
      // paramString1 only names the table for TableNotFoundException; the SQL itself is
      // paramString2.
      handleError(localException, paramString1);
    }
    return null;
  }

  @Override
  public void endTransaction()
  {
    try
    {
      if (isDatabaseReady())
        this.database.endTransaction();
      return;
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("LocationDbHelper", localException);
    }
  }

  @Override
  public void execSqlStatement(String paramString)
  {
    try
    {
      if (isDatabaseReady())
        this.database.execSQL(paramString);
      return;
    }
    catch (Exception localException1)
    {
      try
      {
        // Unlike execSql, only TableNotFoundException from handleError is caught here.
        handleError(localException1, null);
        return;
      }
      catch (TableNotFoundException localTableNotFoundException)
      {
      }
    }
  }

  @Override
  public long count(String paramString)
    throws TableNotFoundException
  {
    // -1 signals "not ready" or "failed"; any real count is zero or more.
    long l = -1L;
    Cursor localCursor = null;
    try
    {
      if (isDatabaseReady())
      {
        localCursor = this.database.rawQuery("select count(*) from " + paramString, null);
        // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
        // count.
        localCursor.moveToFirst();
        l = localCursor.getLong(0);
      }
      return l;
    }
    catch (Exception localException)
    {
      handleError(localException, paramString);
      return -1L;
    }
    finally
    {
      // The cursor is closed on every path, including when handleError throws.
      if (localCursor != null)
        localCursor.close();
    }
  }

  @Override
  public long insert(String paramString, DbValues paramValues)
    throws TableNotFoundException
  {
    try
    {
      if (isDatabaseReady())
      {
        // SQLiteDatabase.insert returns the new row id, or -1 on its own failure; -1 is also
        // returned here when not ready or after an exception.
        return this.database.insert(paramString, null, toContentValues(paramValues));
      }
    }
    catch (Exception localException)
    {
      handleError(localException, paramString);
    }
    return -1L;
  }

  @Override
  public long insertWithOnConflict(String paramString1, String paramString2, DbValues paramValues, int paramInt)
    throws TableNotFoundException
  {
    try
    {
      if (isDatabaseReady())
      {
        // paramString2 is the null-column hack and paramInt one of SQLiteDatabase's CONFLICT_*
        // algorithms.
        return this.database.insertWithOnConflict(paramString1, paramString2, toContentValues(paramValues), paramInt);
      }
    }
    catch (Exception localException)
    {
      handleError(localException, paramString1);
    }
    return -1L;
  }

  @Override
  public int update(String paramString, DbValues paramValues, String paramString1, String[] paramArrayOfString)
    throws TableNotFoundException
  {
    try
    {
      if (isDatabaseReady())
      {
        return this.database.update(paramString, toContentValues(paramValues), paramString1, paramArrayOfString);
      }
    }
    catch (Exception localException)
    {
      handleError(localException, paramString);
    }
    // -1 separates failure from a successful update that matched zero rows.
    return -1;
  }

  @Override
  public int delete(String paramString1, String paramString2, String[] paramArrayOfString)
  {
    try
    {
      if (isDatabaseReady())
      {
        return this.database.delete(paramString1, paramString2, paramArrayOfString);
      }
    }
    catch (Exception localException1)
    {
      try
      {
        // Any TableNotFoundException is swallowed, so delete never throws it despite calling
        // handleError.
        handleError(localException1, paramString1);
      }
      catch (Exception localException2)
      {
      }
    }
    return -1;
  }

  @Override
  public DbCursor query(String paramString1, String[] paramArrayOfString1, String paramString2, String[] paramArrayOfString2, String paramString3, String paramString4)
    throws TableNotFoundException
  {
    try
    {
      if (isDatabaseReady())
      {
        // GROUP BY and HAVING are always null; paramString3 is the ORDER BY clause and
        // paramString4 the LIMIT.
        Cursor localCursor = this.database.query(paramString1, paramArrayOfString1, paramString2, paramArrayOfString2, null, null, paramString3, paramString4);
        return new CursorProxy(localCursor);
      }
    }
    catch (Exception localException)
    {
      handleError(localException, paramString1);
    }
    return null;
  }

  public void setDatabase(SQLiteDatabase paramSQLiteDatabase)
  {
    // Called by OpenHelper's hooks with the database passed to them, before open() itself has
    // assigned the field.
    this.database = paramSQLiteDatabase;
  }

  // Binds every @Column field of the object by its declared type, then executes the insert
  private <T> void bindValues(SQLiteStatement paramSQLiteStatement, T paramT)
  {
    // A null element binds nothing and executes no insert, and the batch continues.
    if (paramT == null)
      return;
    try
    {
      // getDeclaredFields excludes inherited fields, matching buildColumnMap, so @Column fields of
      // superclasses are neither listed nor bound.
      Field[] arrayOfField = paramT.getClass().getDeclaredFields();
      int i = arrayOfField.length;
      for (int j = 0; j < i; j++)
      {
        Field localField = arrayOfField[j];
        if (localField.getAnnotation(Column.class) == null)
          continue;
        int k;
        localField.setAccessible(true);
        // The annotation index is used directly as the 1-based bind position; placeholders follow
        // ascending index order, so values land in the right columns only when indexes run 1, 2,
        // ... n.
        int m = localField.getAnnotation(Column.class).index();
        Object localObject = localField.get(paramT);
        String str = localField.getType().getSimpleName();
        // Maps the field's simple type name to a code; the second switch groups codes by the bind
        // call they need.
        switch (str)
        {
        case "boolean":
          k = 0;
          break;
        case "Boolean":
          k = 1;
          break;
        case "byte":
          k = 2;
          break;
        case "Byte":
          k = 3;
          break;
        case "int":
          k = 4;
          break;
        case "Integer":
          k = 5;
          break;
        case "long":
          k = 6;
          break;
        case "Long":
          k = 7;
          break;
        case "short":
          k = 8;
          break;
        case "Short":
          k = 9;
          break;
        case "double":
          k = 10;
          break;
        case "Double":
          k = 11;
          break;
        case "float":
          k = 12;
          break;
        case "Float":
          k = 13;
          break;
        case "byte[]":
          k = 14;
          break;
        case "Byte[]":
          k = 15;
          break;
        case "String":
          k = 16;
          break;
        default:
          k = -1;
          break;
        }
        switch (k)
        {
        case 0:
        case 1:
          // A null Boolean throws here; the exception is rethrown below and aborts the whole
          // batch.
          paramSQLiteStatement.bindLong(m, ((Boolean)localObject).booleanValue() ? 1L : 0L);
          break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
          // Integral values go through their text form, e.g. a Short 7 becomes "7" and then 7L.
          paramSQLiteStatement.bindLong(m, Long.parseLong(localObject.toString()));
          break;
        case 10:
        case 11:
        case 12:
        case 13:
          // Going through toString keeps the decimal form: 0.1f becomes "0.1" and binds as 0.1,
          // not 0.10000000149 as a widening cast would give.
          paramSQLiteStatement.bindDouble(m, Double.parseDouble(localObject.toString()));
          break;
        case 14:
        case 15:
          paramSQLiteStatement.bindBlob(m, (byte[])localObject);
          break;
        case 16:
          paramSQLiteStatement.bindString(m, (String)localObject);
          break;
        // Fields of any other type are skipped, leaving their position without a value bound here.
        default:
          break;
        }
      }
      // Executes once per object, after all its fields have been bound.
      paramSQLiteStatement.executeInsert();
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("LocationDbHelper", localException);
      // Rethrowing unchecked makes insertAll's catch run, which skips setTransactionSuccessful and
      // rolls the batch back.
      if (localException instanceof RuntimeException)
        throw (RuntimeException)localException;
      throw new RuntimeException(localException);
    }
  }

  private TreeMap<Integer, String> buildColumnMap(Class paramClass)
  {
    // A TreeMap keyed by index yields column names in ascending index order; with duplicate
    // indexes the later field in getDeclaredFields order wins.
    TreeMap<Integer, String> localTreeMap = new TreeMap<>();
    boolean bool = false;
    try
    {
      Field[] arrayOfField = paramClass.getDeclaredFields();
      int i = arrayOfField.length;
      for (int j = 0; j < i; j++)
      {
        Field localField = arrayOfField[j];
        Column localColumn = localField.getAnnotation(Column.class);
        if (localColumn != null)
        {
          localTreeMap.put(localColumn.index(), localColumn.name());
          bool = true;
        }
      }
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("LocationDbHelper", localException);
      return localTreeMap;
    }
    if (!bool)
      Logger.debug("LocationDbHelper", "批量插入数据需要使用Column注解");
    return localTreeMap;
  }

  private String buildInsertSql(String paramString, TreeMap<Integer, String> paramTreeMap)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    try
    {
      StringBuffer localStringBuffer1 = new StringBuffer();
      localStringBuffer.append("insert into ");
      localStringBuffer.append(paramString);
      localStringBuffer.append("(");
      // For table t and map {1:"a", 2:"b"} this builds "insert into t(a,b) values (?,?)".
      for (String str : paramTreeMap.values())
      {
        localStringBuffer.append(str);
        localStringBuffer.append(",");
        localStringBuffer1.append("?,");
      }
      // Removes the trailing comma left by the loop in each buffer.
      localStringBuffer.deleteCharAt(-1 + localStringBuffer.length());
      localStringBuffer1.deleteCharAt(-1 + localStringBuffer1.length());
      localStringBuffer.append(") values (");
      localStringBuffer.append(localStringBuffer1);
      localStringBuffer.append(")");
      return localStringBuffer.toString();
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("LocationDbHelper", localException);
    }
    return localStringBuffer.toString();
  }

  private boolean isDatabaseReady()
  {
    try
    {
      SQLiteDatabase localSQLiteDatabase = this.database;
      if (localSQLiteDatabase == null)
      {
        // The stack trace is logged so the caller that hit an unopened database can be identified.
        Logger.debug("LocationDbHelper", Logger.stackTraceToString(new Exception("database is null")));
        return false;
      }
      if (localSQLiteDatabase.isOpen())
        return true;
      Logger.debug("LocationDbHelper", Logger.stackTraceToString(new Exception("database not open")));
      return false;
    }
    catch (Exception localException)
    {
      return false;
    }
  }

  private void handleError(Exception paramException, String paramString)
    throws TableNotFoundException
  {
    // A full disk is logged but not thrown, so the caller falls through to its -1 or null result.
    if ((paramException instanceof SQLiteFullException))
    {
      if (!this.diskFull)
      {
        this.diskFull = true;
        Logger.errorWithCause("LocationDbHelper", paramException);
      }
    }
    else
    {
      // A missing table is recognised only from the message text, and is reported with paramString
      // as the table name.
      if (((paramException instanceof SQLiteException)) && (paramException.getMessage().contains("no such table")))
      {
        Logger.errorWithCause("LocationDbHelper", paramException);
        throw new TableNotFoundException(paramString);
      }
      // Every other error is logged and swallowed, and the caller returns its sentinel.
      Logger.errorWithCause("LocationDbHelper", paramException);
    }
  }

  private ContentValues toContentValues(DbValues paramValues)
  {
    ContentValues localContentValues;
    try
    {
      // Wrap the backing map directly through the hidden ContentValues(HashMap) constructor
      Constructor<ContentValues> localConstructor = ContentValues.class.getDeclaredConstructor(HashMap.class);
      // Needed because the HashMap constructor is not public.
      localConstructor.setAccessible(true);
      localContentValues = localConstructor.newInstance(paramValues.values);
    }
    catch (Exception localException)
    {
      Logger.errorWithCause("LocationDbHelper", localException);
      // If the fallback also fails part way, the partly filled ContentValues is returned; a null
      // DbValues yields an empty one.
      localContentValues = null;
      try
      {
        // Fall back to copying every non-null entry by its runtime type
        localContentValues = new ContentValues();
        for (String str : paramValues.values.keySet())
        {
          Object localObject = paramValues.values.get(str);
          // Null entries are dropped, so those columns are left out rather than written as NULL.
          if (localObject == null)
            continue;
          switch (localObject.getClass().getSimpleName())
          {
          case "byte[]":
            localContentValues.put(str, (byte[])localObject);
            break;
          case "Boolean":
            localContentValues.put(str, (Boolean)localObject);
            break;
          case "Byte":
            localContentValues.put(str, (Byte)localObject);
            break;
          case "Double":
            localContentValues.put(str, (Double)localObject);
            break;
          case "Float":
            localContentValues.put(str, (Float)localObject);
            break;
          case "Integer":
            localContentValues.put(str, (Integer)localObject);
            break;
          case "Long":
            localContentValues.put(str, (Long)localObject);
            break;
          case "Short":
            localContentValues.put(str, (Short)localObject);
            break;
          case "String":
            localContentValues.put(str, (String)localObject);
            break;
          // Values of any other runtime type, such as Character, are silently left out.
          default:
            break;
          }
        }
      }
      catch (Exception localException2)
      {
        Logger.debug("LocationDbHelper", Logger.stackTraceToString(localException2));
      }
    }
    return localContentValues;
  }

  public static class OpenHelper extends SQLiteOpenHelper
  {
    private DatabaseCallback callback;
    /**
     * Back-reference that each hook updates through setDatabase before running the callback.
     */
    public DatabaseHelper dbHelper;

    public OpenHelper(DatabaseHelper paramDatabaseHelper, String paramString, int paramInt)
    {
      // Uses the application context from ContextHolder and the default cursor factory.
      super(ContextHolder.getContext(), paramString, null, paramInt);
      this.dbHelper = paramDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
      try
      {
        this.dbHelper.setDatabase(paramSQLiteDatabase);
        // Callback exceptions are only logged, so getWritableDatabase still completes and records
        // the new version.
        this.callback.onCreate();
        return;
      }
      catch (Exception localException)
      {
        Logger.debug("LocationDbHelper", Logger.stackTraceToString(localException));
      }
    }

    @Override
    public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
      try
      {
        this.dbHelper.setDatabase(paramSQLiteDatabase);
        // Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws,
        // with the callback.
        this.callback.onDowngrade(paramInt1, paramInt2);
        return;
      }
      catch (Exception localException)
      {
        Logger.debug("LocationDbHelper", Logger.stackTraceToString(localException));
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
      try
      {
        this.dbHelper.setDatabase(paramSQLiteDatabase);
        this.callback.onUpgrade(paramInt1, paramInt2);
        return;
      }
      catch (Exception localException)
      {
        Logger.debug("LocationDbHelper", Logger.stackTraceToString(localException));
      }
    }

    public void setCallback(DatabaseCallback paramCallback)
    {
      this.callback = paramCallback;
    }
  }
}
