/*
 * Stand-in for the platform's unbundled location provider library (com.android.location.provider),
 * which lives on devices as a shared library and is not in the SDK jars. It keeps the members the
 * app calls; its binder lets the caller (the system, or a test harness) set a request and receive
 * the locations the provider reports.
 */
package com.android.location.provider;

import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.WorkSource;

public abstract class LocationProviderBase {
    private final String tag;
    private final ProviderPropertiesUnbundled properties;
    private final ProviderBinder binder = new ProviderBinder();
    private volatile LocationListener listener;

    public LocationProviderBase(String tag, ProviderPropertiesUnbundled properties) {
        this.tag = tag;
        this.properties = properties;
    }

    public IBinder getBinder() {
        return binder;
    }

    /**
     * Hands the location to whoever listens on the binder.
     */
    public void reportLocation(Location location) {
        // Unlike the platform class, which passes the location on to the system location service,
        // this stub hands it straight to the listener set through ProviderBinder, on the calling
        // thread, and drops it while no listener is set.
        LocationListener current = listener;
        if (current != null) {
            current.onLocationChanged(location);
        }
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract void onSetRequest(ProviderRequestUnbundled request, WorkSource source);

    public abstract int onGetStatus(Bundle extras);

    public abstract long onGetStatusUpdateTime();

    /**
     * The binder side: what the location manager calls on a provider.
     */
    public class ProviderBinder extends Binder {
        public void setLocationListener(LocationListener locationListener) {
            listener = locationListener;
        }

        public void setRequest(ProviderRequestUnbundled request, WorkSource source) {
            onSetRequest(request, source);
        }

        public ProviderPropertiesUnbundled getProperties() {
            return properties;
        }

        public String getTag() {
            return tag;
        }
    }
}
