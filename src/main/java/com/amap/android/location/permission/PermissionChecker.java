/*
 * Checks permission grants with Context.checkSelfPermission. isPermissionCheckEnabled always
 * returns true, so both public methods always run the real check.
 */
package com.amap.android.location.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (!isPermissionCheckEnabled()) {
            return true;
        }
        for (String perm : permissions) {
            if (!checkPermission(context, perm)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (!isPermissionCheckEnabled()) {
            return true;
        }
        return checkPermission(context, permission);
    }

    private static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When this returns false, both public methods report every permission as granted without
     * checking.
     */
    private static boolean isPermissionCheckEnabled() {
        return true;
    }
}
