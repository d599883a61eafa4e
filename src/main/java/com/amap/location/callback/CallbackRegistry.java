/*
 * Eager singleton whose register hands each location straight to the ResultCache singleton; it
 * keeps no list of its own.
 */
package com.amap.location.callback;

import com.amap.location.result.cache.ResultCache;
import com.amap.location.support.model.location.LocationCallback;

/**
 * Takes each location delivered to the system; the result cache keeps those the next request
 * reports back to the server.
 */
public class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is checked here; a null location goes to ResultCache.insert as it is.
     */
    public void register(LocationCallback location) {
        ResultCache.getInstance().insert(location);
    }
}
