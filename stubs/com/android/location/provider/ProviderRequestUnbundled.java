/*
 * Stand-in for the platform's unbundled location provider library (see LocationProviderBase):
 * the merged request the system sends a provider.
 */
package com.android.location.provider;

import java.util.List;

public final class ProviderRequestUnbundled {
    private final boolean reportLocation;
    private final long interval;
    private final List<LocationRequestUnbundled> locationRequests;

    /**
     * Takes its values and list directly, whereas the platform class wraps a ProviderRequest and
     * reads them from it.
     */
    public ProviderRequestUnbundled(boolean reportLocation, long interval, List<LocationRequestUnbundled> locationRequests) {
        this.reportLocation = reportLocation;
        this.interval = interval;
        this.locationRequests = locationRequests;
    }

    public boolean getReportLocation() {
        return reportLocation;
    }

    public long getInterval() {
        return interval;
    }

    public List<LocationRequestUnbundled> getLocationRequests() {
        return locationRequests;
    }
}
