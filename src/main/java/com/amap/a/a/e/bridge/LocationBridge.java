/*
 * Implements Storage by forwarding every call, with the same arguments, to the SensorProvider
 * singleton and returning its result as is. It keeps no state, so the provider alone decides what
 * is saved, removed or loaded.
 */
package com.amap.a.a.e.bridge;

import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.model.sensor.SensorInfo;
import com.amap.location.support.manager.sensor.SensorAdapter;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.manager.sensor.VectorSink;
import com.amap.a.a.e.bluetooth.SensorProvider;

public class LocationBridge implements Storage {

    /**
     * saveRange passes the HandlerWrapper client straight through. saveEntry returns nothing, so a
     * failure inside the provider cannot be seen from here.
     */
    @Override
    public boolean saveRange(SensorAdapter source, int type, int beginSize, int endSize, HandlerWrapper client) {
        return SensorProvider.getInstance().saveRange(source, type, beginSize, endSize, client);
    }

    @Override
    public void saveEntry(SensorAdapter source, int type) {
        SensorProvider.getInstance().saveEntry(source, type);
    }

    @Override
    public boolean removeEntry(VectorSink vectorSink, int type) {
        return SensorProvider.getInstance().removeEntry(vectorSink, type);
    }

    @Override
    public boolean hasEntry(VectorSink storage, int type) {
        return SensorProvider.getInstance().hasEntry(storage, type);
    }

    @Override
    public SensorInfo loadEntry(int type) {
        return SensorProvider.getInstance().loadEntry(type);
    }
}
