package com.amap.a.a.e.cell;

/**
 * Keeps the three values passed to its setters. Each stays 0 until its setter is called; speed and
 * bearing accuracy also reach the LocationResult getters.
 */
public class SignalInfo extends com.amap.location.support.model.location.LocationResult {

    protected float bearingAccuracy = 0;
    protected float speed = 0;
    protected float horizontalAccuracy = 0;

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        super.setSpeed(speed);
    }

    @Override
    public void setBearingAccuracy(float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
        super.setBearingAccuracy(bearingAccuracy);
    }
}
