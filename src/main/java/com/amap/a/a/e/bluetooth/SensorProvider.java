/*
 * Wraps Android's SensorManager behind the Storage interface, through a singleton facade that
 * lazily builds one SensorProviderImpl and forwards each call to it. saveRange registers a
 * continuous listener for a sensor type and saveEntry unregisters it; removeEntry requests a
 * one-shot trigger sensor and hasEntry cancels it; loadEntry describes the default sensor of a
 * type. Listeners are cached per SensorAdapter and per VectorSink, so the object that is
 * unregistered or cancelled is the one that was registered, and each event is passed back to its
 * own adapter or sink.
 */
package com.amap.a.a.e.bluetooth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Handler;

import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.sensor.SensorInfo;
import com.amap.location.support.manager.sensor.SensorAdapter;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.manager.sensor.VectorSink;
import com.amap.a.a.e.util.SystemServices;

import java.util.HashMap;
import java.util.Map;

public class SensorProvider
        extends Lazy<Storage>
        implements Storage {
    private static final SensorProvider INSTANCE = new SensorProvider();

    @Override
    public Storage create() {
        return createImpl();
    }

    /**
     * Private, so INSTANCE is the only facade.
     */
    private SensorProvider() {
    }

    public static SensorProvider getInstance() {
        return INSTANCE;
    }

    public Storage createImpl() {
        return new SensorProviderImpl();
    }

    @Override
    public boolean saveRange(SensorAdapter sensor,
            final int sensorType,
            final int samplingPeriod,
            final int maxReportLatency,
            final HandlerWrapper callback) {
        // The first call of any method here creates the implementation through Lazy.get().
        return get().saveRange(sensor, sensorType, samplingPeriod, maxReportLatency, callback);
    }

    @Override
    public void saveEntry(SensorAdapter sensor,
                          final int sensorType) {
        get().saveEntry(sensor, sensorType);
    }

    @Override
    public boolean removeEntry(VectorSink sink,
                         final int sensorType) {
        return get().removeEntry(sink, sensorType);
    }

    @Override
    public boolean hasEntry(VectorSink sink, int sensorType) {
        return get().hasEntry(sink, sensorType);
    }

    @Override
    public SensorInfo loadEntry(int sensorType) {
        return get().loadEntry(sensorType);
    }

    /**
     * 传感器变化实现类
     */
    class SensorProviderImpl
            implements Storage {
        // 实现SensorListener的对象
        private Map<SensorAdapter, SensorListener> sensorListeners =
                new HashMap<SensorAdapter, SensorListener>();
        // 实现TriggerListener的对象
        private Map<VectorSink, TriggerListener> triggerListeners =
                new HashMap<VectorSink, TriggerListener>();

        @Override
        public boolean saveRange(SensorAdapter sensor,
                                  int sensorType,
                                  int samplingPeriod,
                                  int maxReportLatency,
                                  HandlerWrapper callback) {
            // SensorManager needs an Android Handler to deliver events, so a null wrapper, or one
            // that holds another handler type, returns false without registering.
            if (callback != null && callback.getHandler() instanceof Handler) {
                try {
                    // Returns SensorManager's own result; the listener is cached per adapter
                    // before this call, so one adapter reuses one listener across sensor types.
                    return SystemServices.getSensorManager().registerListener(
                            getSensorListener(sensor),
                            SystemServices.getSensorManager().getDefaultSensor(sensorType),
                            samplingPeriod,
                            maxReportLatency,
                            (Handler) (callback.getHandler()));
                } catch (Exception e) {
                    // Any failure is logged and reported as false.
                    Logger.debugCause("syssenorprd", e);
                }
            }
            return false;
        }

        @Override
        public void saveEntry(SensorAdapter sensor,
                              int sensorType) {
            // Unregisters only from the default sensor of sensorType, so other types registered
            // with the same listener keep reporting, and the cache entry is kept for reuse; an
            // adapter that was never registered is ignored.
            if (sensorListeners.containsKey(sensor)) {
                try {
                    SystemServices.getSensorManager().unregisterListener(
                            sensorListeners.get(sensor),
                            SystemServices.getSensorManager().getDefaultSensor(sensorType));
                } catch (Exception e) {
                    Logger.debugCause("syssenorprd", e);
                }
            }
        }

        @Override
        public boolean removeEntry(VectorSink sink, int sensorType) {
            try {
                // Creates or reuses the sink's listener and then requests a trigger; the result is
                // requestTriggerSensor's, and a failure is logged and returns false.
                TriggerListener listener = getTriggerListener(sink);
                return SystemServices.getSensorManager().requestTriggerSensor(
                    listener,
                    SystemServices.getSensorManager().getDefaultSensor(sensorType));
            } catch (Exception e) {
                Logger.debugCause("syssenorprd", e);
            }
            return false;
        }

        @Override
        public boolean hasEntry(VectorSink sink,
                                      int sensorType) {
            // Cancels only for a sink that has a cached listener; otherwise, or on failure, it
            // returns false.
            if (triggerListeners.containsKey(sink)) {
                try {
                    return SystemServices.getSensorManager().cancelTriggerSensor(
                        triggerListeners.get(sink),
                        SystemServices.getSensorManager().getDefaultSensor(sensorType));
                } catch (Exception e) {
                    Logger.debugCause("syssenorprd", e);
                }
            }
            return false;
        }

        @Override
        public SensorInfo loadEntry(int sensorType) {
            // Returns null when the device has no default sensor of this type.
            final Sensor sensor = SystemServices.getSensorManager().getDefaultSensor(sensorType);
            if (sensor != null) {
                return toSensorInfo(sensor);
            }
            return null;
        }

        private SensorInfo toSensorInfo(Sensor sensor) {
            // Copies the sensor's descriptive fields into a plain SensorInfo.
            final SensorInfo info = new SensorInfo();
            info.name = sensor.getName();
            info.vendor = sensor.getVendor();
            info.type = sensor.getType();
            info.stringType = sensor.getStringType();
            info.fifoMaxEventCount = sensor.getFifoMaxEventCount();
            info.fifoReservedEventCount = sensor.getFifoReservedEventCount();
            info.id = sensor.getId();
            info.maxDelay = sensor.getMaxDelay();
            info.minDelay = sensor.getMinDelay();
            info.power = sensor.getPower();
            info.version = sensor.getVersion();
            info.maximumRange = sensor.getMaximumRange();
            info.resolution = sensor.getResolution();
            return info;
        }

        /**
         * Returns the cached listener for an adapter, or creates and caches one;
         * unregisterListener needs this same instance to find the registration.
         */
        private SensorListener getSensorListener(SensorAdapter sensor) {
            if (sensorListeners.containsKey(sensor)) {
                return sensorListeners.get(sensor);
            } else {
                SensorListener listener = new SensorListener(sensor);
                sensorListeners.put(sensor, listener);
                return listener;
            }
        }

        /**
         * Caches one listener per VectorSink in the same way, so cancelTriggerSensor receives the
         * listener that was requested.
         */
        private TriggerListener getTriggerListener(VectorSink sink) {
            if (triggerListeners.containsKey(sink)) {
                return triggerListeners.get(sink);
            } else {
                TriggerListener listener = new TriggerListener(sink);
                triggerListeners.put(sink, listener);
                return listener;
            }
        }

        /**
         * 将传感器事件转发给SensorAdapter
         */
        public class SensorListener
                implements SensorEventListener {
            /**
             * Adapter that receives the events; events are dropped when it is null.
             */
            private SensorAdapter target;

            public SensorListener(SensorAdapter sensorAdapter) {
                target = sensorAdapter;
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Forwards the sensor type, accuracy, timestamp and values; events that lack a
                // sensor are ignored.
                if (target != null && event != null && event.sensor != null) {
                    target.onSample(
                            event.sensor.getType(),
                            event.accuracy,
                            event.timestamp,
                            event.values);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
                if (target != null && sensor != null) {
                    // Accuracy changes go to onSampleRange with the sensor type and the new
                    // accuracy.
                    target.onSampleRange(sensor.getType(), i);
                }
            }
        }

        /**
         * 当onTrigger触发时，调用VectorSink的onVector方法
         */
        public class TriggerListener
                extends TriggerEventListener {
            private VectorSink target;

            public TriggerListener(VectorSink sink) {
                target = sink;
            }

            @Override
            public void onTrigger(TriggerEvent event) {
                // Forwards the type, timestamp and values. Android disables a trigger sensor after
                // it fires once, so removeEntry must be called again to get another event.
                if (target != null && event != null && event.sensor != null) {
                    target.onVector(
                            event.sensor.getType(),
                            event.timestamp,
                            event.values);
                }
            }
        }
    }
}
