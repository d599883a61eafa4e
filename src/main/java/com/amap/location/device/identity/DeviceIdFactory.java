package com.amap.location.device.identity;

import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.util.LocationUtil;

import java.util.UUID;

/**
 * Gives this installation its device ids (tid, adiu) the first time the app starts; the device
 * info provider keeps them from then on.
 */
public class DeviceIdFactory {
    public DeviceIdFactory() {
        com.amap.location.support.device.DeviceInfo provider = DeviceInfo.getInstance();
        if (provider == null) {
            return;
        }
        if (LocationUtil.isEmpty(provider.getTid())) {
            provider.setTid(UUID.randomUUID().toString().replace("-", ""));
        }
        if (LocationUtil.isEmpty(provider.getAdiu())) {
            provider.setAdiu(UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
