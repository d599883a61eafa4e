/*
 * Lets the schema owner create tables in a new database and migrate them when the stored version
 * differs from the requested one.
 */
package com.amap.location.support.db;

/**
 * Told when a database is created, upgraded or downgraded.
 */
public interface DatabaseCallback {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);

    void onDowngrade(int oldVersion, int newVersion);
}
