/*
 * Reads boolean switches from the Preferences store named "sp_switch_cloud", which is fetched from
 * the registry's provider on first use and cached in a static field.
 */
package com.amap.location.support.util;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.prefs.Preferences;

public class SwitchPrefs {
    private static Preferences prefs;

    private static Preferences getPrefs() {
        if (prefs == null) {
            prefs = SupportRegistry.getPrefsProvider().getPrefs("sp_switch_cloud");
        }
        return prefs;
    }

    public static boolean isSwitchOn(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}
