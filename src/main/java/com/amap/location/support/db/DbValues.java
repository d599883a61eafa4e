/*
 * Map from column name to value for one row; the map is public so a Database can read it, and
 * clear lets one instance be reused.
 */
package com.amap.location.support.db;

import java.util.HashMap;

/**
 * Column values of one row to insert or update.
 */
public class DbValues {
    public HashMap<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }
}
