/*
 * Acts as the ComponentProvider that hands out six lazily created components: list manager,
 * collector, dispatcher, state checker, storage and filter. Each getter builds its object on the
 * first call under a lock on this provider and returns that same object afterwards. The
 * constructor copies the support registry's context into a static field that any code can read
 * through getContext. start passes a request callback to SignalThreads, where BleScanner later
 * reads it when it registers with the Bluetooth scanner.
 */
package com.amap.provider;

import android.content.Context;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.ComponentProvider;
import com.amap.location.support.manager.bluetooth.Filter;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.request.CellRequest;
import com.amap.provider.ble.BleScanner;
import com.amap.a.a.e.scheduler.LocationCache;
import com.amap.a.a.e.provider.LocationProvider;
import com.amap.a.a.e.status.GnssStatusRequest;
import com.amap.a.a.e.wifi.WifiReporter;
import com.amap.a.a.e.bridge.LocationBridge;
import com.amap.a.a.e.util.SignalThreads;

public class AmapLocationProvider implements ComponentProvider {

    private Storage gpsProvider;

    private Dispatcher dataStore;

    private Collector cellProvider;

    private StateChecker networkProvider;

    private Reader locationCache;

    private Filter scanProvider;

    /**
     * Static, so every instance shares it, and each new provider overwrites it with whatever
     * SupportRegistry holds at that moment.
     */
    private static Context context;

    public AmapLocationProvider() {
        context = SupportRegistry.getContext();
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public Reader getListManager() {
        // The check outside the lock skips locking once the object exists, and the second check
        // inside stops two threads that both saw null from each creating one. Every getter below
        // uses the same pattern.
        if (locationCache == null) {
            synchronized (this) {
                if (locationCache == null) {
                    locationCache = new LocationCache();
                }
            }
        }

        return locationCache;
    }

    @Override
    public Collector getCollector() {
        if (cellProvider == null) {
            synchronized (this) {
                if (cellProvider == null) {
                    cellProvider = new GnssStatusRequest();
                }
            }
        }

        return cellProvider;
    }

    @Override
    public Dispatcher getDispatcher() {
        if (dataStore == null) {
            synchronized (this) {
                if (dataStore == null) {
                    dataStore = new LocationProvider();
                }
            }
        }

        return dataStore;
    }

    @Override
    public StateChecker getStateChecker() {
        if (networkProvider == null) {
            synchronized (this) {
                if (networkProvider == null) {
                    networkProvider = new WifiReporter();
                }
            }
        }

        return networkProvider;
    }

    @Override
    public Storage getStorage() {
        if (gpsProvider == null) {
            synchronized (this) {
                if (gpsProvider == null) {
                    gpsProvider = new LocationBridge();
                }
            }
        }

        return gpsProvider;
    }

    @Override
    public Filter getFilter() {
        if (scanProvider == null) {
            synchronized (this) {
                if (scanProvider == null) {
                    scanProvider = new BleScanner();
                }
            }
        }

        return scanProvider;
    }

    @Override
    public void start(CellRequest callback) {
        // Creates no component and only hands the callback to SignalThreads;
        // BleScanner.updateRegistration passes SignalThreads.getCallback() on when it registers
        // with the scanner.
        SignalThreads.setCallback(callback);
    }
}
