/*
 * Writes error lines to logcat, all under the tag CrashLogUtil.
 */
package com.autonavi.common.tool.util;

import android.util.Log;

/**
 * Logcat output of the crash log tools.
 */
public class LogUtil {
    public static void logE(String message) {
        Log.e("CrashLogUtil", message);
    }
}
