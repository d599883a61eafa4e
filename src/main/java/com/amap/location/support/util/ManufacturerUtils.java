/*
 * Case-insensitive checks of the manufacturer reported by DeviceInfo against a fixed name; any
 * exception is logged and yields false, as does a null manufacturer.
 */
package com.amap.location.support.util;

import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.log.Logger;

public class ManufacturerUtils {
    public static boolean isHuawei() {
        try {
            return "HUAWEI".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer());
        } catch (Exception e) {
            Logger.debugCause("ManuUtil", e);
            return false;
        }
    }

    public static boolean isHonor() {
        try {
            return "HONOR".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer());
        } catch (Exception e) {
            Logger.debugCause("ManuUtil", e);
            return false;
        }
    }
}
