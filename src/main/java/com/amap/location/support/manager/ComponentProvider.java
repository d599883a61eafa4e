/*
 * Hands out the subsystem managers: start takes a CellRequest, and the getters return the wifi
 * Reader, cell Collector, gnss Dispatcher, StateChecker, sensor Storage and bluetooth Filter;
 * NetworkUtils reaches the Collector through it.
 */
package com.amap.location.support.manager;

import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.location.support.manager.bluetooth.Filter;

public interface ComponentProvider {
    void start(CellRequest request);

    Reader getListManager();

    Collector getCollector();

    Dispatcher getDispatcher();

    StateChecker getStateChecker();

    Storage getStorage();

    Filter getFilter();
}
