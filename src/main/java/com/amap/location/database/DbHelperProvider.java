/*
 * Returns one shared DatabaseHelper per database name, caching it in a static map so later
 * requests for that name reuse it.
 */
package com.amap.location.database;

import com.amap.location.support.db.Database;
import com.amap.location.support.db.DatabaseFactory;

import java.util.HashMap;
import java.util.Map;

public class DbHelperProvider
  implements DatabaseFactory
{
  private static Map<String, Database> helpers = new HashMap<>();

  @Override
  public Database openDatabase(String paramString, int paramInt)
  {
    // A cached helper is returned whatever version is requested; the version only counts on the
    // first call.
    if (helpers.containsKey(paramString))
      return helpers.get(paramString);
    DatabaseHelper localDatabaseHelper = new DatabaseHelper(paramString, paramInt);
    helpers.put(paramString, localDatabaseHelper);
    return localDatabaseHelper;
  }
}
