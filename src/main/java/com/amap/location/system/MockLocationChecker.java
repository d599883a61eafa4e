/*
 * Reports whether a Location came from a mock provider by calling Location.isFromMockProvider
 * through reflection, looking the Method up once and keeping it in a static field.
 */
package com.amap.location.system;

import android.location.Location;

import com.amap.location.support.log.Logger;

import java.lang.reflect.Method;

public class MockLocationChecker {

    private static Method isMockMethod;
    private static long mockCheckTime;

    public static boolean isMockLocation(Location location) {
        boolean result = false;

        // A null location is treated as not mock.
        if (location == null) {
            return false;
        }

        try {
            if (isMockMethod == null) {
                isMockMethod = Location.class.getMethod("isFromMockProvider");
            }
            if (isMockMethod != null) {
                result = (boolean) isMockMethod.invoke(location);
            }
            return result;
        } catch (final Exception e) {
            Logger.logError(e);
            return false;
        }
    }
}
