/*
 * Routes sensor work through a process-wide singleton: each Storage call on SensorService goes
 * through get(), which builds one SensorServiceImpl on first use and forwards to it. The impl
 * talks to the platform SensorManager. It wraps each SensorAdapter in a SensorEventAdapter and
 * each VectorSink in a TriggerEventAdapter, and remembers each wrapper in a map keyed by the
 * caller's object. Unregistering and cancelling look the wrapper up again, so they only have an
 * effect after a saveRange or removeEntry call with the same caller object. Platform exceptions
 * are logged and turned into false.
 */
package com.amap.location.bluetooth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Handler;

import com.amap.location.system.SystemServices;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.sensor.SensorInfo;
import com.amap.location.support.manager.sensor.SensorAdapter;
import com.amap.location.support.manager.sensor.Storage;
import com.amap.location.support.manager.sensor.VectorSink;

import java.util.HashMap;
import java.util.Map;

public class SensorService extends LazyValue<Storage> implements Storage
{
    /**
     * Eager singleton; the Storage it forwards to is still created lazily by get().
     */
    private static final SensorService instance = new SensorService();

    private SensorService() {}

    public static SensorService getInstance() {
        return instance;
    }

    @Override
    public Storage create() {
        return newStorage();
    }

    /**
     * Returns a new impl with its own empty wrapper maps on every call; only create() feeds the
     * cached one used by the forwarding methods.
     */
    public Storage newStorage() {
        return new SensorServiceImpl();
    }

    /**
     * Each forwarding method calls get(), so whichever runs first builds the shared impl.
     */
    @Override
    public boolean saveRange(SensorAdapter sensorListener, int type, int samplingPeriodUs, int maxReportLatencyUs, HandlerWrapper provider) {
        return get().saveRange(sensorListener, type, samplingPeriodUs, maxReportLatencyUs, provider);
    }

    @Override
    public void saveEntry(SensorAdapter sensorListener, int type) {
        get().saveEntry(sensorListener, type);
    }

    @Override
    public boolean removeEntry(VectorSink triggerListener, int type) {
        return get().removeEntry(triggerListener, type);
    }

    @Override
    public boolean hasEntry(VectorSink triggerListener, int type) {
        return get().hasEntry(triggerListener, type);
    }

    @Override
    public SensorInfo loadEntry(int type) {
        return get().loadEntry(type);
    }

    class SensorServiceImpl
            implements Storage
    {
        @Override
        public boolean saveRange(SensorAdapter sensorListener, int type, int samplingPeriodUs, int maxReportLatencyUs,
                                 HandlerWrapper c) {
            // The wrapper's getHandler() must be an android.os.Handler, or this returns false
            // without touching SensorManager; events for the listener are then delivered through
            // that handler.
            if (c == null || !(c.getHandler() instanceof Handler)) {
                return false;
            }
            try {
                SensorManager sensorManager = SystemServices.getSensorManager();
                // getSensorListener creates and stores the wrapper before registration, so even a
                // failed registration leaves it in the map; the sensor used is the device default
                // for the type.
                return sensorManager.registerListener(getSensorListener(sensorListener), SystemServices.getSensorManager().getDefaultSensor(type), samplingPeriodUs, maxReportLatencyUs, (Handler) c.getHandler());
            } catch (Exception e) {
                Logger.debugCause("syssenorprd", e);
                return false;
            }
        }

        @Override
        public void saveEntry(SensorAdapter sensorListener, int type) {
            // Only callers that already have a wrapper can be unregistered, and an unknown
            // listener is ignored silently; only the default sensor of this type is unregistered,
            // and the wrapper stays in the map.
            if (sensorListeners.containsKey(sensorListener)) {
                try {
                    SystemServices.getSensorManager().unregisterListener(sensorListeners.get(sensorListener), SystemServices.getSensorManager().getDefaultSensor(type));
                } catch (Exception e) {
                    Logger.debugCause("syssenorprd", e);
                }
            }
        }

        @Override
        public boolean removeEntry(VectorSink triggerListener, int type) {
            try {
                // Requests a trigger through the caller's wrapper, reusing it if the same
                // VectorSink asked before; the result is SensorManager's answer, or false on
                // exception.
                return SystemServices.getSensorManager().requestTriggerSensor(getTriggerListener(triggerListener), SystemServices.getSensorManager().getDefaultSensor(type));
            } catch (Exception e) {
                Logger.debugCause("syssenorprd", e);
                return false;
            }
        }

        @Override
        public boolean hasEntry(VectorSink triggerListener, int type) {
            // Cancelling needs the exact TriggerEventAdapter instance used in the request, which
            // is why it is fetched from the map; an unknown sink returns false.
            if (triggerListeners.containsKey(triggerListener)) {
                try {
                    return SystemServices.getSensorManager().cancelTriggerSensor(triggerListeners.get(triggerListener), SystemServices.getSensorManager().getDefaultSensor(type));
                } catch (Exception e) {
                    Logger.debugCause("syssenorprd", e);
                    return false;
                }
            }
            return false;
        }

        @Override
        public SensorInfo loadEntry(int type) {
            // Returns null when the device has no default sensor of this type.
            Sensor sensor = SystemServices.getSensorManager().getDefaultSensor(type);
            if (sensor != null) {
                return toSensorInfo(sensor);
            }
            return null;
        }

        private SensorInfo toSensorInfo(Sensor sensor)
        {
            // Copies a snapshot of the Sensor's static properties into the SensorInfo model.
            SensorInfo sensorInfo = new SensorInfo();
            sensorInfo.name = sensor.getName();
            sensorInfo.vendor = sensor.getVendor();
            sensorInfo.type = sensor.getType();
            sensorInfo.stringType = sensor.getStringType();
            sensorInfo.fifoMaxEventCount = sensor.getFifoMaxEventCount();
            sensorInfo.fifoReservedEventCount = sensor.getFifoReservedEventCount();
            sensorInfo.id = sensor.getId();
            sensorInfo.maxDelay = sensor.getMaxDelay();
            sensorInfo.minDelay = sensor.getMinDelay();
            sensorInfo.power = sensor.getPower();
            sensorInfo.version = sensor.getVersion();
            sensorInfo.maximumRange = sensor.getMaximumRange();
            sensorInfo.resolution = sensor.getResolution();
            return sensorInfo;
        }

        public class SensorEventAdapter implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Forwards sensor type, accuracy, timestamp and the value array unchanged; events
            // without a sensor are dropped.
            if (sensorListener != null && sensorEvent != null && sensorEvent.sensor != null) {
                sensorListener.onSample(sensorEvent.sensor.getType(), sensorEvent.accuracy, sensorEvent.timestamp, sensorEvent.values);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            // An accuracy change is forwarded as onSampleRange with the sensor type and the new
            // accuracy value.
            SensorAdapter sensorListener = this.sensorListener;
            if (sensorListener != null && sensor != null) {
                sensorListener.onSampleRange(sensor.getType(), i);
            }
        }

        private SensorAdapter sensorListener;

        public SensorEventAdapter (SensorAdapter sensorListener)
        {
            this.sensorListener = sensorListener;
        }

    }


        public class TriggerEventAdapter extends TriggerEventListener {

        @Override
        public void onTrigger(TriggerEvent triggerEvent) {
            if (triggerListener != null && triggerEvent != null && triggerEvent.sensor != null) {
                // Forwards the trigger's sensor type, timestamp and values to the wrapped
                // VectorSink; events without a sensor are dropped.
                triggerListener.onVector(triggerEvent.sensor.getType(), triggerEvent.timestamp, triggerEvent.values);
            }
        }

        private VectorSink triggerListener;

        public TriggerEventAdapter (VectorSink vectorListener)
        {
            triggerListener = vectorListener;
        }

    }


        /**
         * Returns the same wrapper for equal VectorSink keys every time, creating and storing one
         * on first use.
         */
        private TriggerEventAdapter getTriggerListener(VectorSink vectorListener)
        {
            if(triggerListeners.containsKey(vectorListener))
            {
                return (TriggerEventAdapter)triggerListeners.get(vectorListener);
            } else
            {
                TriggerEventAdapter triggerEventAdapter = new TriggerEventAdapter(vectorListener);
                triggerListeners.put(vectorListener, triggerEventAdapter);
                return triggerEventAdapter;
            }
        }

        /**
         * Same caching as getTriggerListener; because SensorManager matches listeners by object,
         * the reused wrapper lets saveEntry unregister what saveRange registered.
         */
        private SensorEventAdapter getSensorListener(SensorAdapter sensorListener)
        {
            if(sensorListeners.containsKey(sensorListener))
            {
                return (SensorEventAdapter)sensorListeners.get(sensorListener);
            } else
            {
                SensorEventAdapter sensorEventAdapter = new SensorEventAdapter(sensorListener);
                sensorListeners.put(sensorListener, sensorEventAdapter);
                return sensorEventAdapter;
            }
        }

        /**
         * Nothing removes entries, so wrappers live as long as the impl and re-registering a
         * caller reuses its wrapper.
         */
        private Map<SensorAdapter, SensorEventAdapter> sensorListeners = new HashMap<>();
        private Map<VectorSink, TriggerEventAdapter> triggerListeners = new HashMap<>();

    }


}
