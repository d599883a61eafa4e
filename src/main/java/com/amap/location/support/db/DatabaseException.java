/*
 * Checked, so every throwing Database call must be caught or declared.
 */
package com.amap.location.support.db;

/**
 * A database call failed.
 */
public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }
}
