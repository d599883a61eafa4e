/*
 * Implements Storage by forwarding each of its five calls, with the same arguments, to the
 * SensorService singleton and returning that service's result, so code that only knows Storage can
 * reach the service.
 */
package com.amap.location.bridge;

import com.amap.location.bluetooth.SensorService;
import com.amap.location.support.model.sensor.SensorInfo;
import com.amap.location.support.manager.sensor.SensorAdapter;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.manager.sensor.VectorSink;
import com.amap.location.support.handler.HandlerWrapper;

public class LocationBridge implements Storage {
    @Override
    public boolean saveRange(SensorAdapter sensorAdapter, int i, int i2, int i3, HandlerWrapper requestOption) {
        // The singleton is fetched on every call rather than kept in a field, so whatever
        // getInstance returns at that moment receives the arguments and decides the boolean.
        return SensorService.getInstance().saveRange(sensorAdapter, i, i2, i3, requestOption);
    }

    @Override
    public void saveEntry(SensorAdapter sensorAdapter, int i) {
        SensorService.getInstance().saveEntry(sensorAdapter, i);
    }

    @Override
    public boolean removeEntry(VectorSink vectorSink, int i) {
        return SensorService.getInstance().removeEntry(vectorSink, i);
    }

    @Override
    public boolean hasEntry(VectorSink vectorSink, int i) {
        return SensorService.getInstance().hasEntry(vectorSink, i);
    }

    @Override
    public SensorInfo loadEntry(int i) {
        return SensorService.getInstance().loadEntry(i);
    }
}
