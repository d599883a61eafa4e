package com.amap.location.support.bean.location;

/**
 * Marks a location result that tells where the device's position came from; ResultCache keeps
 * the last one for the request key.
 */
public interface LocationSource {
}
