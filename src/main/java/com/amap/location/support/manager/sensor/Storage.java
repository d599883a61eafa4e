package com.amap.location.support.manager.sensor;

import com.amap.location.support.data.sensor.SensorInfo;
import com.amap.location.support.request.RequestOptions;

/**
 * Sensor entries addressed by int index; saveRange also takes an interval and RequestOptions.
 */
public interface Storage {
    SensorInfo loadEntry(int index);

    void saveEntry(SensorAdapter adapter, int type);

    boolean saveRange(SensorAdapter adapter, int start, int end, int interval, RequestOptions options);

    boolean removeEntry(VectorSink sink, int index);

    boolean hasEntry(VectorSink sink, int index);
}
