/*
 * Stand-in for the platform's unbundled location provider library (see LocationProviderBase):
 * one client's request within a provider request.
 */
package com.android.location.provider;

public final class LocationRequestUnbundled {
    private final long interval;
    private final float smallestDisplacement;

    /**
     * Takes the two values directly, whereas the platform class wraps a LocationRequest.
     */
    public LocationRequestUnbundled(long interval, float smallestDisplacement) {
        this.interval = interval;
        this.smallestDisplacement = smallestDisplacement;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
