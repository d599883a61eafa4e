/*
 * Holds a latitude, longitude, integer type and altitude that are set once in the constructor and
 * have no setters. Its text form truncates the coordinates to five decimals and the altitude to
 * two.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.cipher.engine.codec.TextUtil;

public class GeoPoint
{
    private double latitude;
    private double longitude;
    private int type;
    private double altitude;

    public GeoPoint(double latitude, double longitude, int type, double altitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.altitude = altitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public int getType()
    {
        return type;
    }

    public double getAltitude()
    {
        return altitude;
    }

    @Override
    public String toString()
    {
        // The int cast truncates toward zero: 39.9087654 becomes 39.90876 and -1.234567 becomes
        // -1.23456. TextUtil.join joins the values with commas.
        return TextUtil.join(
                new Object[]{
                        ((int) (latitude * 100000.0)) * 1.0 / 100000.0,
                        ((int) (longitude * 100000.0)) * 1.0 / 100000.0,
                        type,
                        ((int) (altitude * 100.0)) * 1.0 / 100.0},
                ",");
    }
}
