/*
 * Returns a Preferences store by name; SwitchPrefs requests one here.
 */
package com.amap.location.support.prefs;

public interface PrefsProvider {
    Preferences getPrefs(String name);
}
