package com.amap.a.a.e.cell;

/**
 * Keeps the three values passed to its setters. Each stays 0 until its setter is called.
 */
public class SignalInfo extends com.amap.location.support.model.location.LocationResult {

    protected float bearingAccuracy = 0;
    protected float speed = 0;
    protected float horizontalAccuracy = 0;

    @Override
    public void setHorizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setBearingAccuracy(float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
    }
}
