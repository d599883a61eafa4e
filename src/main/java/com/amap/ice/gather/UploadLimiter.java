/*
 * Counts uploads per day in persistent preferences, storing the day of year next to the count.
 * Reads treat a stored day that differs from today as a count of zero, and increments restart the
 * count at 1 on a new day.
 */
package com.amap.ice.gather;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.prefs.Preferences;

import java.util.Calendar;

public class UploadLimiter {
    private static Preferences prefs;
    private static String prefsName = "location_icecream";
    private static String uploadDateKey = "upload_today";
    private static String uploadCountKey = "upload_times";

    /**
     * Prefs are fetched on first use and then reused.
     */
    private static void ensurePrefs() {
        if (prefs == null) {
            prefs = SupportRegistry.getPrefsProvider().getPrefs(prefsName);
        }
    }

    public static long getTodayUploadCount() {
        ensurePrefs();
        int savedDate = prefs.getInt(uploadDateKey, 0);
        int count = prefs.getInt(uploadCountKey, 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (savedDate == today) {
            return count;
        }
        return 0L;
    }

    public static void incrementUploadCount() {
        ensurePrefs();
        int savedDate = prefs.getInt(uploadDateKey, 0);
        int count = prefs.getInt(uploadCountKey, 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        long newCount;
        if (savedDate == today) {
            // For example, stored day 120 with count 4 gives 5 on day 120 and 1 on day 121.
            newCount = count + 1L;
        } else {
            newCount = 1L;
        }
        prefs.putInt(uploadDateKey, today);
        prefs.putInt(uploadCountKey, (int) newCount);
        prefs.apply();
    }

    public static boolean exceedsLimit(int limit) {
        // Strictly greater: with limit 5, a count of 5 passes and a count of 6 exceeds.
        return getTodayUploadCount() > ((long) limit);
    }
}
