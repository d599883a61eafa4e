/*
 * Returns a new SharedPrefStore on each call, so two calls with one name share no editor or
 * pending puts.
 */
package com.amap.location.storage;

import com.amap.location.support.prefs.PrefsProvider;
import com.amap.location.support.prefs.Preferences;

/**
 * sharedpreference 实现类
 */
public class PrefStoreFactory implements PrefsProvider {

    @Override
    public Preferences getPrefs(String name) {
        return new SharedPrefStore(name);
    }
}
