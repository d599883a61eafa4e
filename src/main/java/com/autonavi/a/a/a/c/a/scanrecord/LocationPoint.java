/*
 * A location fix holding coordinates, quality, source type, altitude and an index, whose text form
 * keeps the same precision the context encoders store.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.cipher.engine.codec.TextUtil;
import com.autonavi.location.model.LocationType;

public class LocationPoint {
    double latitude;
    double longitude;
    private int quality;
    private LocationType source;
    private double altitude;
    private int index;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getQuality() {
        return quality;
    }

    public LocationType getSource() {
        return source;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getIndex() {
        return index;
    }

    public LocationPoint(double latitude, double longitude,
                         int quality, LocationType source, double altitude, int index) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.quality = quality;
        this.source = source;
        this.altitude = altitude;
        this.index = index;
    }

    @Override
    public String toString() {
        // Truncates latitude and longitude to five decimals and altitude to two, the same scaling
        // the encoders use: 39.9087654 becomes 39.90876; a null source makes getCode throw
        // NullPointerException.
        return TextUtil.join(new Object[]{((int) (this.latitude * 100000)) * 1.0 / 100000, ((int) (this.longitude * 100000)) * 1.0 / 100000, this.quality, this.source.getCode(), ((int) (this.altitude * 100)) * 1.0 / 100, this.index}, ",");
    }
}
