package com.amap.location.support.manager.sensor;

import com.amap.location.support.model.sensor.SensorInfo;
import com.amap.location.support.handler.HandlerWrapper;

/**
 * Sensor entries addressed by int index; saveRange also takes an interval and HandlerWrapper.
 */
public interface Storage {
    SensorInfo loadEntry(int index);

    void saveEntry(SensorAdapter adapter, int type);

    boolean saveRange(SensorAdapter adapter, int start, int end, int interval, HandlerWrapper options);

    boolean removeEntry(VectorSink sink, int index);

    boolean hasEntry(VectorSink sink, int index);
}
