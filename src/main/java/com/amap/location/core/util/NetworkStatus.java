/*
 * Reports whether the active network is metered and keeps the offline downloader's day counters
 * and once-only marks in one lazily opened preference file. Each count is tied to a stored day
 * number: a read on another day sees zero, and the next countDownload writes the new day, so no
 * reset step is needed. Every preference method is synchronized on the class, so read-then-write
 * steps never interleave.
 */
package com.amap.location.core.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.prefs.Preferences;

/**
 * Network facts and the day-by-day bookkeeping of the offline download, kept in preferences:
 * downloads made today (all, and on mobile data), the last decay and the last clear mark.
 */
public class NetworkStatus {
    private static final long DAY_MILLIS = 86400000L;
    private static Preferences prefs;

    /**
     * Whether the active network is metered, such as a phone's hotspot.
     */
    public static boolean isLimited() {
        ConnectivityManager manager = (ConnectivityManager) SupportRegistry.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the network counts as unmetered.
        return manager != null && manager.isActiveNetworkMetered();
    }

    public static synchronized boolean isWithinQuota(int quota) {
        // A quota of 0 or less is never met, so no download is allowed.
        return countToday("downloads") < quota;
    }

    public static synchronized boolean isWithinMobileQuota(int quota) {
        return countToday("mobile_downloads") < quota;
    }

    /**
     * Counts one download against today's quotas; network type 1 is mobile data.
     */
    public static synchronized void countDownload(int networkType) {
        // Example: the stored day is today, with 3 downloads, 1 of them on mobile; a mobile
        // download then writes 4 and 2. If the stored day is an older one, both counts start from
        // 0 and become 1 and 1.
        int downloads = countToday("downloads") + 1;
        int mobile = countToday("mobile_downloads") + (networkType == 1 ? 1 : 0);
        prefs().putLong("day", today());
        prefs().putInt("downloads", downloads);
        prefs().putInt("mobile_downloads", mobile);
        prefs().apply();
    }

    /**
     * True once for each clear mark newer than the last one seen.
     */
    public static synchronized boolean isClearDue(long mark) {
        // The stored mark starts at 0, so a mark of 0 or less is never due, and a repeated mark is
        // due only once.
        if (mark <= prefs().getLong("clear_mark", 0L)) {
            return false;
        }
        prefs().putLong("clear_mark", mark);
        prefs().apply();
        return true;
    }

    /**
     * True at most once a day.
     */
    public static synchronized boolean isDecayDue() {
        long now = SupportRegistry.getClock().currentTimeMillis();
        // Measured from the last time it was due, not by calendar day: it is due again 24 hours
        // after it last returned true.
        if (now - prefs().getLong("decay_time", 0L) < DAY_MILLIS) {
            return false;
        }
        prefs().putLong("decay_time", now);
        prefs().apply();
        return true;
    }

    private static int countToday(String key) {
        return prefs().getLong("day", -1L) == today() ? prefs().getInt(key, 0) : 0;
    }

    private static long today() {
        // Whole days since the epoch, so the counters roll over at UTC midnight, not local
        // midnight.
        return SupportRegistry.getClock().currentTimeMillis() / DAY_MILLIS;
    }

    private static Preferences prefs() {
        // Opened once, on first use, then reused.
        if (prefs == null) {
            prefs = SupportRegistry.getPrefsProvider().getPrefs("sp_offline_status");
        }
        return prefs;
    }
}
