/*
 * Persists two confirmation flags: confirmNlp as a boolean in the private "nlp-prefs" file, and
 * "user-confirmed" as an int, 1 or 0, in the app's default shared preferences.
 */
package com.amap.android.location.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NlpPreferences {
    private static final String PREFS_FILE = "nlp-prefs";
    private static final String KEY_CONFIRMED = "confirmNlp";

    public static boolean isNlpConfirmed(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // A missing key counts as confirmed.
        return prefs.getBoolean(KEY_CONFIRMED, true);
    }

    public static void setNlpConfirmed(Context context, boolean confirmed) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_CONFIRMED, confirmed).apply();
    }

    /**
     * Any non-zero stored value counts as confirmed; a missing key reads as 0, which is
     * unconfirmed.
     */
    public static boolean isUserConfirmed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("user-confirmed", 0) != 0;
    }

    /**
     * Returns whether the stored value changed: with 0 stored, passing true writes 1 and returns
     * true. commit writes synchronously, unlike apply in setNlpConfirmed.
     */
    public static boolean updateUserConfirmed(Context context, boolean confirmed) {
        boolean value = isUserConfirmed(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("user-confirmed", confirmed ? 1 : 0);
        editor.commit();
        return (value != confirmed);
    }
}
