/*
 * Hands out the location components behind the support-layer interfaces. Each is created on its
 * first request and the same instance is returned afterwards. The six getters share one
 * double-checked pattern that locks on this provider: Reader is a SignalSource, Collector a
 * ScanSubscriber, Dispatcher a GnssLocationManager, StateChecker a WifiScanner, Storage a
 * LocationBridge and Filter a StateTracker. The constructor stores the application context in a
 * static field that getContext exposes, and start hands the CellRequest to SignalThreads.
 */
package com.amap.location.core2;

import android.content.Context;

import com.amap.location.bridge.LocationBridge;
import com.amap.location.gnss.GnssLocationManager;
import com.amap.location.core.scan.ScanSubscriber;
import com.amap.location.signal2.SignalSource;
import com.amap.location.system.SignalThreads;
import com.amap.location.core.tracker.StateTracker;
import com.amap.location.wifi.WifiScanner;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.bluetooth.Filter;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.request.CellRequest;

public class ComponentProvider implements com.amap.location.support.manager.ComponentProvider {

    /**
     * Static, so all provider instances share it and the last non-null context passed in wins.
     */
    private static Context context;
    private Storage storage;
    private Reader listManager;
    private Collector collector;
    private Dispatcher dispatcher;
    private StateChecker stateChecker;
    private Filter filter;


    public ComponentProvider(Context context) {
        // A null context leaves any earlier value in place rather than clearing it.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Returns null until a provider has been built with a non-null context.
     */
    public static Context getContext() {
        return context;
    }


    @Override
    public Reader getListManager() {
        // The outer check skips the lock once the field is set. The inner check stops two racing
        // threads from each building a SignalSource.
        if (listManager == null) {
            synchronized (this) {
                if (listManager == null) {
                    listManager = new SignalSource();
                }
            }
        }
        return listManager;
    }


    @Override
    public Collector getCollector() {
        if (collector == null) {
            synchronized (this) {
                if (collector == null) {
                    collector = new ScanSubscriber();
                }
            }
        }
        return collector;
    }


    @Override
    public Dispatcher getDispatcher() {
        if (dispatcher == null) {
            synchronized (this) {
                if (dispatcher == null) {
                    dispatcher = new GnssLocationManager();
                }
            }
        }
        return dispatcher;
    }


    @Override
    public StateChecker getStateChecker() {
        if (stateChecker == null) {
            synchronized (this) {
                if (stateChecker == null) {
                    stateChecker = new WifiScanner();
                }
            }
        }
        return stateChecker;
    }


    @Override
    public Storage getStorage() {
        if (storage == null) {
            synchronized (this) {
                if (storage == null) {
                    storage = new LocationBridge();
                }
            }
        }
        return storage;
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            synchronized (this) {
                if (filter == null) {
                    // One StateTracker must serve every caller, because its listener set, masks
                    // and started flag live in that instance.
                    filter = new StateTracker();
                }
            }
        }
        return filter;
    }


    @Override
    public void start(CellRequest paramCellRequest) {
        // Creates no components; they still appear only on their first getter call.
        SignalThreads.setListener(paramCellRequest);
    }
}
