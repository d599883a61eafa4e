/*
 * Stores per-scene peak-time settings in a preferences file and tells whether a moment falls
 * inside a peak window. Peak windows arrive as Base64 text of semicolon-separated begin,end pairs.
 * savePeakTimes stores and parses that text, getPeakTimes parses the stored copy again, and
 * isPeakTime checks a time against the parsed rows. A per-scene count and a random-delay helper
 * use the same class-wide lock, and that lock also guards the preferences, which are opened
 * lazily.
 */
package com.amap.location.support.util;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.prefs.Preferences;
import android.util.Base64;

import java.util.Random;

public class PeakTimeManager {

    /**
     * Opened on first use by getCache. Every caller holds the class lock, which stops two threads
     * from opening it at once.
     */
    private static Preferences cache = null;
    private static Random random = new Random();


    private static Preferences getCache() {
        if (cache == null) {
            cache = SupportRegistry.getPrefsProvider().getPrefs("sp_picktimes_cloud");
        }

        return cache;
    }

    public static void savePeakCount(String sceneType, int count) {
        synchronized(PeakTimeManager.class) {
            getCache().putInt(sceneType, count);
            getCache().apply();
        }
    }

    public static int getPeakCount(String sceneType) {
        synchronized(PeakTimeManager.class) {
            return getCache().getInt(sceneType, 0);
        }
    }

    /**
     * Returns milliseconds. A positive maxDelay gives a whole number of seconds from 1 to
     * maxDelay, so maxDelay 5 yields 1000 to 5000. Zero or a negative value yields 0.
     */
    public static int randomDelay(int maxDelay) {
        synchronized(PeakTimeManager.class) {
            int seconds = maxDelay > 0 ? 1 + random.nextInt(maxDelay) : 0;
            return seconds * 1000;
        }
    }

    public static int[][] getPeakTimes(String sceneType) {
        synchronized(PeakTimeManager.class) {
            return loadPeakTimes(sceneType, getCache().getString(sceneType, ""), false);
        }
    }

    public static int[][] savePeakTimes(String sceneType, String peakTimesString) {
        synchronized(PeakTimeManager.class) {
            return loadPeakTimes(sceneType, peakTimesString, true);
        }
    }

    /**
     * Parses the Base64 text into rows of {begin, end}. When isSave is true the raw text is stored
     * first, whether or not it parses. Returns null for empty input, or when decoding fails before
     * any rows are built (for example, bad Base64).
     */
    private static int[][] loadPeakTimes(String sceneType, String peakTimesString, boolean isSave) {
        synchronized(PeakTimeManager.class) {
            if (isSave) {
                getCache().putString(sceneType, peakTimesString);
                getCache().apply();
            }
            if (!LocationUtil.isEmpty(peakTimesString)) {
                try {
                    byte[] sec = Base64.decode(peakTimesString, Base64.NO_WRAP);
                    // The decoded bytes are read with the platform charset. For example, decoded
                    // text 100,200;300,400 gives {{100,200},{300,400}}.
                    String[] peakTimeStr = new String(sec).split(";");
                    int[][] peakTimesArray = new int[peakTimeStr.length][2];
                    int len = peakTimeStr.length;

                    for(int i = 0; i < len; ++i) {
                        try {
                            String[] oneTime = peakTimeStr[i].split(",");
                            // A segment without a comma leaves its row as {0,0}.
                            if (oneTime.length > 1) {
                                int begin = Integer.parseInt(oneTime[0]);
                                int end = Integer.parseInt(oneTime[1]);
                                peakTimesArray[i][0] = begin;
                                peakTimesArray[i][1] = end;
                            }
                        } catch (Exception e) {
                            Logger.debugCause("peaktimes", e);
                            // A non-numeric value stops parsing. Rows already filled are kept, and
                            // the rest stay {0,0}.
                            return peakTimesArray;
                        }
                    }

                    return peakTimesArray;
                } catch (Exception e) {
                    Logger.debugCause("peaktimes", e);
                }
            }

            return null;
        }
    }

    /**
     * Both bounds are inclusive, and a null or empty array means no peak time. Example: 01:00 UTC
     * is 3600000 ms, which gives 3600 seconds, so now is 32400 and matches a row {30000, 36000}.
     */
    public static boolean isPeakTime(long currentTimeMillis, int[][] peakTimesArray) {
        synchronized(PeakTimeManager.class) {
            if (peakTimesArray != null) {
                if (peakTimesArray.length == 0) {
                    return false;
                } else {
                    try {
                        // seconds of the UTC day plus an eight hour offset
                        int now = (int) (currentTimeMillis / 1000L % 86400L + 28800L);

                        for (int i = 0, length = peakTimesArray.length; i < length; ++i) {
                            int[] peakTime = peakTimesArray[i];
                            if (Integer.compare(now, peakTime[0]) >= 0) {
                                if (Integer.compare(now, peakTime[1]) <= 0) {
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.debugCause("peaktimes", e);
                    }

                    return false;
                }
            } else {
                return false;
            }
        }
    }



}
