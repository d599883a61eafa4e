/*
 * Adds the server time mark tm to a LocationResult. tm starts at -1, and the class offers only a
 * getter for it.
 */
package com.amap.location.support.model.location;

/**
 * A location that carries the server's time mark.
 */
public class GeoLocation extends LocationResult {
    private int tm = -1;

    public int getTm() {
        return tm;
    }
}
