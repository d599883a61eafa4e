/*
 * Typed key-value store for strings, booleans, ints and longs, with puts, getters that take a
 * default value, and an apply step.
 */
package com.amap.location.support.prefs;

public interface Preferences {
    void apply();

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);
}
