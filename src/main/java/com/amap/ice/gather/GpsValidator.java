/*
 * Filters location results before gathering: a result passes only when it is non-null and its
 * provider equals "gps", and each rejection is logged with its reason.
 */
package com.amap.ice.gather;

import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.log.Logger;

public class GpsValidator {
    private static long lastGpsTime = 0L;

    public static boolean isValidGps(LocationResult result) {
        if (result == null) {
            Logger.error("ice_gather", "GPS无效，空值");
            return false;
        }
        if (!(result.getProvider().equals("gps"))) {
            Logger.error("ice_gather", "GPS无效，非GPS："+result.getProvider());
            return false;
        }
        return true;
    }

}
