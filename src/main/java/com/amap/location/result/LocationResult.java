/*
 * Only getters, so a result is read-only through this type; the address comes both as separate
 * parts and as whole strings from getStringValue and getAddress.
 */
package com.amap.location.result;

/**
 * A location's provider, address and state as a result handed out by the engine.
 */
public interface LocationResult {
    String getProvider();

    String getCountry();

    String getRegion();

    String getCity();

    String getStringValue();

    String getAddress();

    String getPostcode();

    boolean isNavigating();

    boolean isMock();

    boolean isRoaming();
}
