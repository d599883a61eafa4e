/*
 * Checks whether the context from AmapLocationProvider holds a permission; true only when it is
 * PERMISSION_GRANTED.
 */
package com.amap.a.a.e.util;

import android.content.pm.PackageManager;

import com.amap.provider.AmapLocationProvider;

public class PermissionUtils {

    public static boolean hasPermission(String permission) {
        return AmapLocationProvider.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
