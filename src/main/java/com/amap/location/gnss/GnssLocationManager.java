/*
 * Routes each subscribe and unsubscribe call of the Dispatcher interface to one of six
 * collaborators: GPS location requests, passive location requests, Reporter subscriptions,
 * satellite result handlers, event callbacks and NMEA listeners. For each target type, the
 * overload that takes a CellRequest registers the target, and the overload without one removes it.
 * The two Record registries, the status registry and the callback registry start or stop their
 * GnssFacade source themselves whenever their subscriber count changes. This class therefore keeps
 * no state of its own besides these six fields, and calls may come in any order.
 */
package com.amap.location.gnss;

import android.location.LocationManager;

import com.amap.location.gnss.callback.GnssCallbackRegistry;
import com.amap.location.cell.CellManager;
import com.amap.location.nmea.NmeaManager;
import com.amap.location.gnss.request.LocationRequestRegistry;
import com.amap.location.gnss.status.GnssStatusRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.gnss.EventCallback;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.manager.gnss.ResultHandler;
import com.amap.location.support.util.LocationUtil;

/**
 * gps定位的外层对象，此类封装了gps定位对外gnss服务的具体实现，包含各类订阅的注册与取消接口
 */
public class GnssLocationManager implements Dispatcher {

    /**
     * log
     */
    private String tag = "gnsslocmgr";

    /**
     * GPS订阅
     */
    private LocationRequestRegistry gpsRequests = new LocationRequestRegistry(LocationManager.GPS_PROVIDER);

    /**
     * passive订阅
     */
    private LocationRequestRegistry passiveRequests = new LocationRequestRegistry(LocationManager.PASSIVE_PROVIDER);

    /**
     * Receives the Reporter subscriptions from the offer(Reporter, ...) overloads.
     */
    private CellManager networkRequests = new CellManager();

    /**
     * gps日志
     */
    private NmeaManager cellRequests = new NmeaManager();

    /**
     * gps卫星信息
     */
    private GnssStatusRegistry satelliteRegistry = new GnssStatusRegistry();

    /**
     * 事件回调订阅
     */
    private GnssCallbackRegistry callbackRegistry = new GnssCallbackRegistry();

    @Override
    public boolean offer(Record location, CellRequest cellRequest) {
        // A missing name is only logged; the request is still passed on and registered.
        if (location != null && LocationUtil.isEmpty(location.getName())) {
            Logger.debug(tag, "request gps but not set name");
        }
        // Returns false for a null location or for one already registered; a repeat registration
        // still makes the registry recompute its merged interval and distance.
        return gpsRequests.register(location, cellRequest);
    }

    @Override
    public boolean offer(Record location) {
        // True only when this exact Record object was registered; removing the last one stops the
        // GPS request.
        return gpsRequests.unregister(location);
    }

    @Override
    public boolean revoke(Record location, CellRequest cellRequest) {
        if (location != null && LocationUtil.isEmpty(location.getName())) {
            Logger.debug(tag, "request passive but not set name");
        }
        // Same flow as the GPS overload, but the registry asks GnssFacade for the passive provider
        // instead.
        return passiveRequests.register(location, cellRequest);
    }

    @Override
    public boolean revoke(Record location) {
        return passiveRequests.unregister(location);
    }

    @Override
    public boolean offer(Reporter reporter, CellRequest cellRequest) {
        // Result comes straight from CellManager.register.
        return networkRequests.register(reporter, cellRequest);
    }

    @Override
    public boolean offer(Reporter reporter) {
        return networkRequests.unregister(reporter);
    }

    @Override
    public boolean offer(ResultHandler handler, CellRequest cellRequest) {
        // The first handler added starts satellite status updates in GnssFacade.
        return satelliteRegistry.register(handler, cellRequest);
    }

    @Override
    public boolean offer(ResultHandler handler) {
        // Removing the last handler stops the status updates.
        return satelliteRegistry.unregister(handler);
    }

    @Override
    public boolean offer(EventCallback callback, CellRequest cellRequest) {
        // The first callback added starts GnssFacade's callback stream.
        return callbackRegistry.register(callback, cellRequest);
    }

    @Override
    public boolean offer(EventCallback callback) {
        return callbackRegistry.unregister(callback);
    }

    @Override
    public boolean offer(NmeaListener nmeaListener, CellRequest cellRequest) {
        // NMEA listeners are kept by the NmeaManager held in the cellRequests field.
        return cellRequests.register(nmeaListener, cellRequest);
    }

    @Override
    public boolean offer(NmeaListener nmeaListener) {
        return cellRequests.unregister(nmeaListener);
    }

}
