/*
 * Reports whether a Location came from a mock provider by calling Location.isFromMockProvider
 * through reflection. The Method is cached in a static field after the first lookup. A null
 * location, a failed lookup or a failed call each yield false, and the exception is logged.
 */
package com.amap.a.a.e.util;

import android.location.Location;

import com.amap.location.support.log.Logger;

import java.lang.reflect.Method;

/**
 * 检查定位结果是否来自Mock模拟定位源
 */
public class MockLocationChecker {

    private static long lastCheckTime;
    private static Method isFromMockProviderMethod;

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        try {
            if (isFromMockProviderMethod == null) {
                isFromMockProviderMethod = Location.class.getMethod("isFromMockProvider");
            }
            if (isFromMockProviderMethod != null) {
                return (boolean) isFromMockProviderMethod.invoke(location);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }
}
