/*
 * Returns the given context's package name as the app's id.
 */
package com.sdk.identity;

import android.content.Context;

/**
 * The app's id: its application (package) name.
 */
public class AppIdUtil {
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
