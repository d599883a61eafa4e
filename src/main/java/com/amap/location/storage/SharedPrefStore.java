/*
 * Adapts one named private SharedPreferences file to the Preferences interface. Puts collect in a
 * single editor, and apply() passes it to SharedPreferences.Editor.apply. Getters read the file
 * directly and return the caller's default while stale is set or prefs is null. Every method
 * synchronizes on the instance, so puts and apply from different threads do not interleave.
 */
package com.amap.location.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.location.device.ContextHolder;
import com.amap.location.support.prefs.Preferences;

/**
 * 基于sharedpreference的简单工具
 */
public class SharedPrefStore implements Preferences {

    private SharedPreferences prefs;
    /**
     * Checked by every getter; only apply() assigns it, setting it to false.
     */
    private volatile boolean stale;

    /**
     * Created lazily on the first put and then reused. Puts go into this editor, while getters
     * read prefs directly, so pending values are not visible to reads until apply() applies them.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefStore(String name) {
        prefs = ContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void putString(String key, String value) {
        synchronized (this) {
            // If prefs is null no editor is created and the value is dropped without error.
            ensureEditor();
            if (editor != null) {
                editor.putString(key, value);
            }
        }
    }

    @Override
    public void putInt(String key, int value) {
        synchronized (this) {
            ensureEditor();
            if (editor != null) {
                editor.putInt(key, value);
            }
        }
    }

    @Override
    public void putLong(String key, long value) {
        synchronized (this) {
            ensureEditor();
            if (editor != null) {
                editor.putLong(key, value);
            }
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            ensureEditor();
            if (editor != null) {
                editor.putBoolean(key, value);
            }
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        synchronized (this) {
            if (stale || prefs == null) {
                return defaultValue;
            }
            return prefs.getString(key, defaultValue);
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        synchronized (this) {
            if (stale || prefs == null) {
                return defaultValue;
            }
            return prefs.getInt(key, defaultValue);
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        synchronized (this) {
            if (stale || prefs == null) {
                return defaultValue;
            }
            return prefs.getLong(key, defaultValue);
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (this) {
            if (stale || prefs == null) {
                return defaultValue;
            }
            return prefs.getBoolean(key, defaultValue);
        }
    }

    @Override
    public void apply() {
        synchronized (this) {
            if (editor != null) {
                editor.apply();
            }
            stale = false;
        }
    }

    /**
     * Re-entering the instance lock from the put methods works because Java monitors are
     * reentrant.
     */
    private void ensureEditor() {
        synchronized (this) {
            if (editor == null && prefs != null) {
                editor = prefs.edit();
            }
        }
    }

}
