/*
 * Registered through SupportRegistry.register and read back with getDatabaseFactory; version
 * drives the DatabaseCallback calls.
 */
package com.amap.location.support.db;

/**
 * Opens databases by file name and schema version.
 */
public interface DatabaseFactory {
    Database openDatabase(String name, int version);
}
