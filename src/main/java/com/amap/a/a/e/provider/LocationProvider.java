/*
 * Implements Dispatcher by sending each kind of listener to its own set. Record listeners go to
 * the gps or the passive GnssRequest, and Reporter, ResultHandler, EventCallback and NmeaListener
 * listeners go to their matching fields. Each overload that takes a CellRequest adds the listener,
 * and the one-argument overload of the same name removes it. Only Record is split between offer
 * and revoke: offer targets the gps set and revoke targets the passive set. Each method returns
 * whatever the target set's add or remove returns.
 */
package com.amap.a.a.e.provider;

import com.amap.a.a.e.d.nmea.NmeaReporter;
import com.amap.a.a.e.d.satellite.SatelliteReporter;
import com.amap.a.a.e.d.status.StatusReporter;
import com.amap.a.a.e.provider.gnss.GnssRequest;
import com.amap.a.a.e.provider.satellite.SatelliteRequest;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.gnss.EventCallback;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.manager.gnss.ResultHandler;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationUtil;

/**
 * 统一提供卫星信息相关请求
 */
public class LocationProvider implements Dispatcher
{
    private String tag = "";
    
    /** gps请求 */
    private GnssRequest gpsRequest = new GnssRequest("gps");
    
    /** 被动请求 */
    private GnssRequest passiveRequest = new GnssRequest("passive");
    
    /**
     * This set holds the Reporter listeners; see the Reporter overloads below.
     */
    private SatelliteReporter cellHandler = new SatelliteReporter();
    
    /** nmea请求 */
    private NmeaReporter wifiHandler = new NmeaReporter();
    
    /** 卫星信息请求 */
    private SatelliteRequest satelliteHandler = new SatelliteRequest();
    
    /** GNSS状态信息请求 */
    private StatusReporter passiveHandler = new StatusReporter();
    
    @Override
    public boolean offer(Record record, CellRequest cellRequest)
    {
        // A record with no name only produces a debug log line and is still added to the gps set.
        if (record != null && LocationUtil.isEmpty(record.getName()))
        {
            Logger.debug(tag, "request gps but not set name");
        }
        return gpsRequest.addListener(record, cellRequest);
    }
    
    @Override
    public boolean offer(Record listener)
    {
        // This overload has the same name as the add overload, and leaving out the CellRequest is
        // what makes it remove the listener from the gps set.
        return gpsRequest.removeListener(listener);
    }
    
    @Override
    public boolean revoke(Record record, CellRequest cellRequest)
    {
        // Despite the name, revoke with a CellRequest adds to the passive set, and a record with
        // no name is still accepted.
        if (record != null && LocationUtil.isEmpty(record.getName()))
        {
            Logger.debug(tag, "request passive but not set name");
        }
        return passiveRequest.addListener(record, cellRequest);
    }
    
    @Override
    public boolean revoke(Record listener)
    {
        // This removes only from the passive set, so a record added through offer stays registered
        // in the gps set.
        return passiveRequest.removeListener(listener);
    }
    
    @Override
    public boolean offer(Reporter listener, CellRequest cellRequest)
    {
        return cellHandler.addListener(listener, cellRequest);
    }
    
    @Override
    public boolean offer(Reporter listener)
    {
        return cellHandler.removeListener(listener);
    }
    
    @Override
    public boolean offer(ResultHandler listener, CellRequest cellRequest)
    {
        return satelliteHandler.addListener(listener, cellRequest);
    }
    
    @Override
    public boolean offer(ResultHandler listener)
    {
        return satelliteHandler.removeListener(listener);
    }
    
    @Override
    public boolean offer(EventCallback listener, CellRequest cellRequest)
    {
        return passiveHandler.addListener(listener, cellRequest);
    }
    
    @Override
    public boolean offer(EventCallback listener)
    {
        return passiveHandler.removeListener(listener);
    }
    
    @Override
    public boolean offer(NmeaListener listener, CellRequest cellRequest)
    {
        return wifiHandler.addListener(listener, cellRequest);
    }
    
    @Override
    public boolean offer(NmeaListener listener)
    {
        return wifiHandler.removeListener(listener);
    }
}
