/*
 * Constructing it makes sure a device id exists. When the provider holds none, a random UUID with
 * its dashes removed (32 hex characters) is stored. An existing id is never replaced, and with no
 * provider the step is skipped.
 */
package com.amap.location.device.identity;

import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.util.LocationUtil;

import java.util.UUID;

/**
 * Gives this installation its device id (adiu) the first time the app starts; the device info
 * provider keeps it from then on, and the provider hands it out with each location.
 */
public class DeviceIdFactory {
    public DeviceIdFactory() {
        com.amap.location.support.device.DeviceInfo provider = DeviceInfo.getInstance();
        if (provider != null && LocationUtil.isEmpty(provider.getAdiu())) {
            provider.setAdiu(UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
