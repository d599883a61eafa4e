/*
 * Tells whether the app context held by ComponentProvider has a given permission granted, using
 * Context.checkSelfPermission; any other result means false.
 */
package com.amap.location.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amap.location.core2.ComponentProvider;

/**
 * 权限检测工具类
 */
public class PermissionChecker {

    public static boolean hasPermission(String permission) {
        Context context = ComponentProvider.getContext();
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
