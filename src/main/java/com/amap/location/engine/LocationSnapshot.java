/*
 * Plain public fields that start null or false. Whoever builds the object sets them, and wrap sees
 * any later change.
 */
package com.amap.location.engine;

/**
 * A location's provider and address as plain fields; LocationUtils.wrap reads it live.
 */
public class LocationSnapshot {
    public String provider;
    public String country;
    public String region;
    public String city;
    public String address;
    public String postcode;
    public boolean navigating;
    public boolean mock;
    public boolean roaming;
}
