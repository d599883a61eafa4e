/*
 * Bridges Android's LocationManager GNSS APIs to the support library's Dispatcher callbacks. The
 * SystemGnssProvider singleton forwards every Dispatcher call to the object its Lazy superclass
 * returns from get(), and create() makes that object a GnssRegistry. GnssRegistry pairs each
 * caller callback (GPS and passive Records, satellite Reporter, measurement ResultHandler,
 * navigation EventCallback, NMEA listener) with a platform listener. Two-argument overloads store
 * the caller and register; one-argument overloads unregister. Platform events are converted to
 * support-library models and forwarded to the stored caller, and are dropped while none is stored.
 */
package com.amap.a.a.e.bluetooth;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.a.a.e.cell.SignalInfo;
import com.amap.a.a.e.util.MockLocationChecker;
import com.amap.a.a.e.util.PermissionUtils;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.a.a.e.util.SystemServices;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.gnss.EventCallback;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.manager.gnss.ResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SystemGnssProvider extends Lazy implements Dispatcher {
    /**
     * Created eagerly; the private constructor leaves getInstance() as the only way to reach it.
     */
    private static final SystemGnssProvider instance = new SystemGnssProvider();

    @Override
    public Object create() {
        return createListener();
    }

    private SystemGnssProvider() {
    }

    public static SystemGnssProvider getInstance() {
        return instance;
    }

    /**
     * Builds a new, independent GnssRegistry on each call; create() relies on it.
     */
    public Dispatcher createListener() {
        return new GnssRegistry();
    }

    @Override
    public boolean offer(Record record, CellRequest cellRequest) {
        return ((Dispatcher) get()).offer(record, cellRequest);
    }

    @Override
    public boolean offer(Record record) {
        return ((Dispatcher) get()).offer(record);
    }

    @Override
    public boolean revoke(Record record, CellRequest cellRequest) {
        return ((Dispatcher) get()).revoke(record, cellRequest);
    }

    @Override
    public boolean revoke(Record record) {
        return ((Dispatcher) get()).revoke(record);
    }

    @Override
    public boolean offer(Reporter reporter, CellRequest cellRequest) {
        return ((Dispatcher) get()).offer(reporter, cellRequest);
    }

    @Override
    public boolean offer(Reporter reporter) {
        return ((Dispatcher) get()).offer(reporter);
    }

    @Override
    public boolean offer(ResultHandler resultHandler, CellRequest cellRequest) {
        return ((Dispatcher) get()).offer(resultHandler, cellRequest);
    }

    @Override
    public boolean offer(ResultHandler resultHandler) {
        return ((Dispatcher) get()).offer(resultHandler);
    }

    @Override
    public boolean offer(EventCallback eventCallback, CellRequest cellRequest) {
        return ((Dispatcher) get()).offer(eventCallback, cellRequest);
    }

    @Override
    public boolean offer(EventCallback eventCallback) {
        return ((Dispatcher) get()).offer(eventCallback);
    }

    @Override
    public boolean offer(NmeaListener nmeaCallback, CellRequest cellRequest) {
        return ((Dispatcher) get()).offer(nmeaCallback, cellRequest);
    }

    @Override
    public boolean offer(NmeaListener nmeaCallback) {
        return ((Dispatcher) get()).offer(nmeaCallback);
    }

    /**
     * Holds at most one caller callback per channel; storing a new one replaces the old. Every
     * platform listener is built in the constructor, so registration only has to hand an existing
     * object to LocationManager.
     */
    class GnssRegistry implements Dispatcher {
        private static final String TAG = "sysgnssprd";
        private Record gpsUpdateListener;
        /**
         * Shared delivery handler for measurement, navigation and NMEA callbacks. It is bound
         * once, at construction, to the looper that SignalThreads picks for its callback.
         * Satellite-status registration builds its own Handler instead.
         */
        private Handler handler = new Handler(SignalThreads.orMainLooper(SignalThreads.getLooper(SignalThreads.getCallback())));
        private LocationListener gpsLocationListener;
        private LocationListener passiveLocationListener;
        private Record passiveUpdateListener;
        private Reporter satelliteCallback;
        private GpsStatus.Listener gpsStatusListener;
        private GpsStatus.NmeaListener nmeaLegacyListener;
        private NmeaListener nmeaCallback;
        private GnssStatus.Callback gnssStatusCallback;
        private OnNmeaMessageListener nmeaMessageListener;
        // true while GPS location updates are requested
        private boolean gpsRequested = false;
        /**
         * Legacy status snapshot. It is package-private so that GnssRegistryGpsStatusListener can
         * refresh it and pass it back as the buffer for later getGpsStatus calls.
         */
        GpsStatus gpsStatus;
        private ResultHandler measurementsCallback;
        private GnssMeasurementsEvent.Callback measurementsListener;
        private EventCallback navigationCallback;
        private GnssNavigationMessage.Callback navigationListener;
        final SystemGnssProvider outer = SystemGnssProvider.this;

        public GnssRegistry() {
            // Handles active GPS updates for gpsUpdateListener. Only fixes whose provider is "gps"
            // are converted and forwarded.
            this.gpsLocationListener = new LocationListener() {
                // Elapsed-realtime time of the last log line. Because it starts at 0, the first
                // fix is logged once the device has been up for at least 10 s.
                private long lastLogTime = 0;

                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && "gps".equals(location.getProvider())) {
                        // Limits logging to one line per 10 000 ms, while forwarding below is
                        // never limited. Example: with the last log at 5 000 ms, a fix at 14 000
                        // ms gives 9 000 and stays silent; a fix at 15 000 ms logs and resets the
                        // mark.
                        if (SystemClock.elapsedRealtime() - lastLogTime >= 10000) {
                            Logger.info(TAG, "rec gps:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime());
                            lastLogTime = SystemClock.elapsedRealtime();
                        }

                        if (gpsUpdateListener != null) {
                            gpsUpdateListener.process(convertLocation(location));
                        }
                    }
                }

                // Status, enable and disable events reach the Record as update, setName and
                // appendTag respectively, with no provider filtering.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    if (gpsUpdateListener != null) {
                        gpsUpdateListener.update(provider, status);
                    }

                }

                @Override
                public void onProviderEnabled(String provider) {
                    if (gpsUpdateListener != null) {
                        gpsUpdateListener.setName(provider);
                    }

                }

                @Override
                public void onProviderDisabled(String provider) {
                    if (gpsUpdateListener != null) {
                        gpsUpdateListener.appendTag(provider);
                    }

                }
            };
            this.passiveLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The passive provider can deliver fixes from any provider, so the "gps" check
                    // keeps only satellite fixes for passiveUpdateListener.
                    if (location != null && "gps".equals(location.getProvider()) && passiveUpdateListener != null) {
                        passiveUpdateListener.process(convertLocation(location));
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    if (passiveUpdateListener != null) {
                        passiveUpdateListener.update(provider, status);
                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                    if (passiveUpdateListener != null) {
                        passiveUpdateListener.setName(provider);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    if (passiveUpdateListener != null) {
                        passiveUpdateListener.appendTag(provider);
                    }
                }
            };
            // Newer GnssStatus API. It calls the same notify and report methods as
            // GnssRegistryGpsStatusListener, so the Reporter sees the same sequence from either
            // API.
            this.gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    GnssRegistry.this.notifyStarted();
                }

                @Override
                public void onStopped() {
                    GnssRegistry.this.notifyStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    GnssRegistry.this.notifyFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    GnssRegistry.this.reportSatelliteStatus(status);
                }
            };

            this.nmeaMessageListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    // The platform passes (message, timestamp) while reportNmea takes (timestamp,
                    // message), so the order is swapped here.
                    GnssRegistry.this.reportNmea(timestamp, message);
                }
            };

            this.measurementsListener = new GnssMeasurementsEvent.Callback() {
                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent eventArgs) {
                    if (eventArgs != null && measurementsCallback != null) {
                        // Measurements and their clock are converted together and delivered in a
                        // single handleResults call. onStatusChanged below passes the raw platform
                        // status code through.
                        measurementsCallback.handleResults(convertMeasurements(eventArgs.getMeasurements()), convertClock(eventArgs.getClock()));
                    }

                }

                @Override
                public void onStatusChanged(int status) {
                    if (measurementsCallback != null) {
                        measurementsCallback.handleResult(status);
                    }

                }
            };

            this.navigationListener = new GnssNavigationMessage.Callback() {
                @Override
                public void onGnssNavigationMessageReceived(GnssNavigationMessage event) {
                    if (event != null && navigationCallback != null) {
                        // Each navigation message is converted and passed to onRecord; status
                        // changes go to onEvent as the raw code.
                        navigationCallback.onRecord(convertNavigationMessage(event));
                    }
                }

                @Override
                public void onStatusChanged(int status) {

                    if (navigationCallback != null) {
                        navigationCallback.onEvent(status);
                    }
                }
            };
        }

        /**
         * Starts active GPS updates. The Record's getTimestamp() becomes the minimum interval in
         * milliseconds and getScore() the minimum distance in meters. Callbacks run on the looper
         * SignalThreads picks for cellRequest. Returns false without fine-location permission or
         * if the request throws.
         */
        @Override
        public boolean offer(Record updateListener, CellRequest cellRequest) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "requestGnssUpdates: no loc permission");
                return false;
            }
            // Stored before the request so the first fix already finds it; it stays stored even if
            // the request throws. The same gpsLocationListener is reused each time, so a second
            // call replaces the earlier platform request instead of adding another.
            this.gpsUpdateListener = updateListener;

            try {
                SystemServices.getLocationManager().requestLocationUpdates("gps", updateListener.getTimestamp(), (float) updateListener.getScore(), this.gpsLocationListener, SignalThreads.orMainLooper(SignalThreads.getLooper(cellRequest)));
                Logger.info(TAG, "system gps request:" + updateListener.getTimestamp() + "," + updateListener.getScore());
                gpsRequested = true;
                return true;
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "system gps request error", e);
                return false;
            }
        }

        @Override
        public boolean offer(Record updateListener) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "removeGnssUpdates: no loc permission");
                return false;
            }
            try {
                SystemServices.getLocationManager().removeUpdates(this.gpsLocationListener);
                Logger.info(TAG, "system gps remove:" + updateListener.getTimestamp() + "," + updateListener.getScore());
                gpsRequested = false;
                return true;
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "system gps remove error", e);
                return false;
            }
        }

        @Override
        public boolean revoke(Record updateListener, CellRequest cellRequest) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "requestPassiveUpdates: no loc permission");
                return false;
            }

            this.passiveUpdateListener = updateListener;
            try {
                SystemServices.getLocationManager().requestLocationUpdates("passive", updateListener.getTimestamp(), (float) updateListener.getScore(), this.passiveLocationListener, SignalThreads.orMainLooper(SignalThreads.getLooper(cellRequest)));
                return true;
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "", e);
                return false;
            }
        }

        @Override
        public boolean revoke(Record updateListener) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "removePassiveUpdates: no loc permission");
                return false;
            }
            try {
                SystemServices.getLocationManager().removeUpdates(this.passiveLocationListener);
                return true;
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "", e);
                return false;
            }
        }

        @Override
        public boolean offer(Reporter callback, CellRequest cellRequest) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "registerSatelliteStatusCallback: no loc permission");
                return false;
            }
            this.satelliteCallback = callback;
            try {
                if (this.gnssStatusCallback != null) {
                    return SystemServices.getLocationManager().registerGnssStatusCallback(this.gnssStatusCallback, new Handler(SignalThreads.orMainLooper(SignalThreads.getLooper(SignalThreads.getCallback()))));
                }
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "", e);
            }

            return false;
        }

        @Override
        public boolean offer(Reporter callback) {
            try {
                if (this.gnssStatusCallback != null) {
                    SystemServices.getLocationManager().unregisterGnssStatusCallback(this.gnssStatusCallback);
                }
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "", e);
            }

            return true;
        }

        @Override
        public boolean offer(ResultHandler measurementsCallback, CellRequest cellRequest) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "registerGnssMeasurementsCallback: no loc permission");
                return false;
            }
            this.measurementsCallback = measurementsCallback;
            if (this.measurementsListener != null) {
                try {
                    return SystemServices.getLocationManager().registerGnssMeasurementsCallback(this.measurementsListener, this.handler);
                } catch (Exception e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }
            return false;
        }

        @Override
        public boolean offer(ResultHandler measurementsCallback) {
            if (this.measurementsListener != null) {
                try {
                    SystemServices.getLocationManager().unregisterGnssMeasurementsCallback(this.measurementsListener);
                } catch (Exception e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }
            return true;
        }

        @Override
        public boolean offer(EventCallback eventCallback, CellRequest cellRequest) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "registerGnssNavigationMessageCallback: no loc permission");
                return false;
            }
            this.navigationCallback = eventCallback;
            if (this.navigationListener != null) {
                try {
                    return SystemServices.getLocationManager().registerGnssNavigationMessageCallback(this.navigationListener, this.handler);
                } catch (Exception e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }
            return false;
        }

        @Override
        public boolean offer(EventCallback eventCallback) {
            if (this.navigationListener != null) {
                try {
                    SystemServices.getLocationManager().unregisterGnssNavigationMessageCallback(this.navigationListener);
                } catch (Exception e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }
            return true;
        }

        @Override
        public boolean offer(NmeaListener nmeaCallback, CellRequest cellRequest) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug(TAG, "addNmeaListener: no loc permission");
                return false;
            }
            this.nmeaCallback = nmeaCallback;
            if (this.nmeaMessageListener != null) {
                try {
                    return SystemServices.getLocationManager().addNmeaListener(this.nmeaMessageListener, this.handler);
                } catch (Exception e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }
            return false;
        }

        @Override
        public boolean offer(NmeaListener nmeaCallback) {
            try {
                if (this.nmeaMessageListener != null) {
                    SystemServices.getLocationManager().removeNmeaListener(nmeaMessageListener);
                }
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "", e);
            }
            return true;
        }

        /**
         * Copies the fix into a SignalInfo and returns it as its LocationResult type. Catching
         * Throwable means a failure at any step leaves the earlier fields set and the later ones
         * at their defaults; a non-null object is returned either way.
         */
        private LocationResult convertLocation(Location location) {
            SignalInfo signalInfo = new SignalInfo();

            try {
                signalInfo.setProvider(location.getProvider());
                signalInfo.setLatitude(location.getLatitude());
                signalInfo.setLongitude(location.getLongitude());
                signalInfo.setTime(location.getTime());
                signalInfo.setSource(com.amap.location.support.codec.DeviceInfo.getProviderType());
                signalInfo.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
                signalInfo.setAltitude(location.getAltitude());
                signalInfo.setAccuracy(location.getAccuracy());
                signalInfo.setBearing(location.getBearing());
                signalInfo.setSpeed(location.getSpeed());
                signalInfo.setBearingAccuracy(location.getBearingAccuracyDegrees());
                signalInfo.setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond());
                signalInfo.setVerticalAccuracy(location.getVerticalAccuracyMeters());

                // Extras are optional: without them, satellites and source type keep SignalInfo's
                // defaults. With them, a missing "satellites" key gives 0 and a missing
                // "SourceType" gives -1. The count is narrowed to byte, so only values up to 127
                // arrive unchanged.
                Bundle bundle = location.getExtras();
                if (bundle != null) {
                    try {
                        signalInfo.setSatellites((byte) bundle.getInt("satellites", 0));
                        signalInfo.setSourceType(bundle.getInt("SourceType", -1));
                    } catch (Exception e) {
                        Logger.infoWithCause(TAG, "", e);
                    }
                }

                // Runs last, so a failure in any earlier step leaves the mock flag unset.
                signalInfo.setMockLocation(MockLocationChecker.isMockLocation(location));
            } catch (Throwable e) {
                Logger.infoWithCause(TAG, "", e);
            }

            return signalInfo;
        }

        /**
         * Start, stop and first fix map to the Reporter's flush, reset and reportCode. Each one
         * does nothing while no satellite callback is stored.
         */
        final void notifyStarted() {
            if (this.satelliteCallback != null) {
                this.satelliteCallback.flush();
            }
        }

        final void notifyStopped() {
            if (this.satelliteCallback != null) {
                this.satelliteCallback.reset();
            }
        }

        /**
         * Both status APIs supply ttff as the time to first fix in milliseconds.
         */
        void notifyFirstFix(int ttff) {
            if (this.satelliteCallback != null) {
                this.satelliteCallback.reportCode(ttff);
            }

        }

        /**
         * Single exit for both satellite paths. It passes the number of satellites used in the
         * fix, the mean signal of satellites with a positive reading, and the full list.
         */
        private void notifySatelliteStatus(int usedInFixCount, float snrInDb, List<SatelliteInfo> satellites) {
            if (this.satelliteCallback != null) {
                this.satelliteCallback.reportWithScore(usedInFixCount, snrInDb, satellites);
            }

        }

        /**
         * Builds one SatelliteInfo per satellite index plus the two summary values. Example: C/N0
         * readings of 30, 40 and 0 dB-Hz, with only the first used in the fix, give used 1, valid
         * 2 and average (30+40)/2 = 35. The zero entry is listed but not averaged.
         */
        private void reportSatelliteStatus(GnssStatus status) {
            if (status != null) {
                try {
                    int count = status.getSatelliteCount();
                    float avgSnr = 0.0F;
                    int valid = 0;

                    int used = 0;
                    List<SatelliteInfo> satellites = new ArrayList<>();

                    for (int i = 0; i < count; ++i) {
                        // Carrier frequency is read only on API 26 and later; below that it is
                        // reported as absent with 0.0.
                        boolean hasCarrierFrequencyHz = Build.VERSION.SDK_INT >= 26 && status.hasCarrierFrequencyHz(i);
                        float carrierFrequencyHz = Build.VERSION.SDK_INT >= 26 ? status.getCarrierFrequencyHz(i) : 0.0F;

                        satellites.add(new SatelliteInfo(status.usedInFix(i), status.getSvid(i), status.getCn0DbHz(i), status.getElevationDegrees(i), status.getAzimuthDegrees(i), status.getConstellationType(i), status.hasEphemerisData(i), status.hasAlmanacData(i), hasCarrierFrequencyHz, carrierFrequencyHz));
                        if (status.usedInFix(i)) {
                            ++used;
                        }

                        if (status.getCn0DbHz(i) > 0.0F) {
                            ++valid;
                            avgSnr += status.getCn0DbHz(i);
                        }
                    }

                    // With no positive readings the average stays 0.0 instead of dividing by zero.
                    if (valid != 0) {
                        avgSnr /= (float) valid;
                    }

                    this.notifySatelliteStatus(used, avgSnr, satellites);
                } catch (Exception e) {
                    // Any exception drops the whole report, so nothing reaches the Reporter for
                    // this update.
                    Logger.infoWithCause(TAG, "", e);
                }

            }
        }

        /**
         * Legacy path, fed by GnssRegistryGpsStatusListener. Null entries are skipped,
         * constellation type is sent as 0 and carrier frequency as absent. The average uses the
         * same positive-SNR rule as reportSatelliteStatus.
         */
        void reportGpsSatellites(Iterable<GpsSatellite> satellites) {
            if (satellites == null) {
                return;
            }

            try {
                List<SatelliteInfo> satelliteInfoList = new ArrayList<>();
                int used = 0;
                int valid = 0;
                float avgSnr = 0.0F;

                for (GpsSatellite satellite : satellites) {
                    if (satellite != null) {
                        satelliteInfoList.add(new SatelliteInfo(satellite.usedInFix(), satellite.getPrn(), satellite.getSnr(), satellite.getElevation(), satellite.getAzimuth(), 0, satellite.hasEphemeris(), satellite.hasAlmanac(), false, 0.0F));
                        if (satellite.usedInFix()) {
                            ++used;
                        }

                        if (satellite.getSnr() > 0.0F) {
                            ++valid;
                            avgSnr += satellite.getSnr();
                        }
                    }
                }

                if (valid != 0) {
                    avgSnr /= (float) valid;
                }

                this.notifySatelliteStatus(used, avgSnr, satelliteInfoList);
            } catch (Exception e) {
                Logger.infoWithCause(TAG, "", e);
            }

        }

        /**
         * Sentences from both NMEA listeners end here and are dropped while no NmeaListener is
         * stored.
         */
        void reportNmea(long timestamp, String nmea) {
            if (this.nmeaCallback != null) {
                this.nmeaCallback.log(timestamp, nmea);
            }

        }

        /**
         * Converts each platform measurement; a null collection gives an empty list. Catching
         * Throwable around the whole loop means a failure on one item stops the loop and returns
         * only the earlier items, e.g. two of five if the third fails.
         */
        private List<GnssMeasurementInfo> convertMeasurements(Collection<GnssMeasurement> measurements) {
            List<GnssMeasurementInfo> result = new ArrayList<>();
            if (measurements != null) {
                try {
                    Iterator<GnssMeasurement> measurementInfo = measurements.iterator();

                    while (measurementInfo.hasNext()) {
                        GnssMeasurement measurementInfoItem = measurementInfo.next();
                        GnssMeasurementInfo measurementInfoItem1 = new GnssMeasurementInfo();
                        measurementInfoItem1.contents = measurementInfoItem.describeContents();
                        // Values without a has-method are copied unless they equal
                        // Double.MIN_VALUE, in which case the field keeps its default. Values that
                        // do have a has-method are copied only when present.
                        if (measurementInfoItem.getAccumulatedDeltaRangeMeters() != Double.MIN_VALUE) {
                            measurementInfoItem1.accumulatedDeltaRangeMeters = measurementInfoItem.getAccumulatedDeltaRangeMeters();
                        }

                        measurementInfoItem1.accumulatedDeltaRangeState = measurementInfoItem.getAccumulatedDeltaRangeState();
                        if (measurementInfoItem.getAccumulatedDeltaRangeUncertaintyMeters() != Double.MIN_VALUE) {
                            measurementInfoItem1.accumulatedDeltaRangeUncertaintyMeters = measurementInfoItem.getAccumulatedDeltaRangeUncertaintyMeters();
                        }

                        if (measurementInfoItem.hasAutomaticGainControlLevelDb()) {
                            measurementInfoItem1.automaticGainControlLevelDb = measurementInfoItem.getAutomaticGainControlLevelDb();
                        }

                        if (measurementInfoItem.hasCarrierFrequencyHz()) {
                            measurementInfoItem1.carrierFrequencyHz = measurementInfoItem.getCarrierFrequencyHz();
                        }

                        if (measurementInfoItem.hasCarrierCycles()) {
                            measurementInfoItem1.carrierCycles = measurementInfoItem.getCarrierCycles();
                        }

                        if (measurementInfoItem.hasCarrierPhase()) {
                            measurementInfoItem1.carrierPhase = measurementInfoItem.getCarrierPhase();
                        }

                        if (measurementInfoItem.hasCarrierPhaseUncertainty()) {
                            measurementInfoItem1.carrierPhaseUncertainty = measurementInfoItem.getCarrierPhaseUncertainty();
                        }

                        if (measurementInfoItem.getCn0DbHz() != Double.MIN_VALUE) {
                            measurementInfoItem1.cn0DbHz = measurementInfoItem.getCn0DbHz();
                        }
                        // codeType is read only on API 29 and later, and "UNKNOWN" is sent as "0".
                        // Below 29 the field keeps its default.
                        if (Build.VERSION.SDK_INT >= 29) {
                            measurementInfoItem1.codeType = "UNKNOWN".equals(measurementInfoItem.getCodeType()) ? "0" : measurementInfoItem.getCodeType();
                        }

                        measurementInfoItem1.constellationType = measurementInfoItem.getConstellationType();
                        measurementInfoItem1.multipathIndicator = measurementInfoItem.getMultipathIndicator();
                        if (measurementInfoItem.getPseudorangeRateMetersPerSecond() != Double.MIN_VALUE) {
                            measurementInfoItem1.pseudorangeRateMetersPerSecond = measurementInfoItem.getPseudorangeRateMetersPerSecond();
                        }
                        if (measurementInfoItem.getPseudorangeRateUncertaintyMetersPerSecond() != Double.MIN_VALUE) {
                            measurementInfoItem1.pseudorangeRateUncertaintyMetersPerSecond = measurementInfoItem.getPseudorangeRateUncertaintyMetersPerSecond();
                        }
                        measurementInfoItem1.receivedSvTimeNanos = measurementInfoItem.getReceivedSvTimeNanos();
                        measurementInfoItem1.receivedSvTimeUncertaintyNanos = measurementInfoItem.getReceivedSvTimeUncertaintyNanos();
                        if (measurementInfoItem.hasSnrInDb()) {
                            measurementInfoItem1.snrInDb = measurementInfoItem.getSnrInDb();
                        }
                        measurementInfoItem1.state = measurementInfoItem.getState();
                        measurementInfoItem1.svid = measurementInfoItem.getSvid();
                        measurementInfoItem1.timeOffsetNanos = measurementInfoItem.getTimeOffsetNanos();
                        result.add(measurementInfoItem1);
                    }
                } catch (Throwable e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }
            return result;
        }

        /**
         * Converts the clock the same way. Optional values are copied only when their has-method
         * is true, and the elapsed-realtime pair also needs API 29. A null clock, or a failure
         * partway, returns the object as filled so far.
         */
        private GnssClockInfo convertClock(GnssClock clock) {
            GnssClockInfo clockInfo = new GnssClockInfo();
            if (clock != null) {
                try {
                    clockInfo.contents = clock.describeContents();
                    if (clock.hasBiasNanos()) {
                        clockInfo.biasNanos = clock.getBiasNanos();
                    }

                    if (clock.hasBiasUncertaintyNanos()) {
                        clockInfo.biasUncertaintyNanos = clock.getBiasUncertaintyNanos();
                    }

                    if (clock.hasDriftNanosPerSecond()) {
                        clockInfo.driftNanosPerSecond = clock.getDriftNanosPerSecond();
                    }

                    if (clock.hasDriftUncertaintyNanosPerSecond()) {
                        clockInfo.driftUncertaintyNanosPerSecond = clock.getDriftUncertaintyNanosPerSecond();
                    }

                    if (Build.VERSION.SDK_INT >= 29 && clock.hasElapsedRealtimeUncertaintyNanos()) {
                        clockInfo.elapsedRealtimeUncertaintyNanos = clock.getElapsedRealtimeUncertaintyNanos();
                    }

                    if (Build.VERSION.SDK_INT >= 29 && clock.hasElapsedRealtimeNanos()) {
                        clockInfo.elapsedRealtimeNanos = clock.getElapsedRealtimeNanos();
                    }

                    if (clock.hasFullBiasNanos()) {
                        clockInfo.fullBiasNanos = clock.getFullBiasNanos();
                    }

                    // The discontinuity count and timeNanos have no has-method, so they are copied
                    // whenever the conversion gets this far.
                    clockInfo.hardwareClockDiscontinuityCount = clock.getHardwareClockDiscontinuityCount();

                    if (clock.hasLeapSecond()) {
                        clockInfo.leapSecond = clock.getLeapSecond();
                    }

                    clockInfo.timeNanos = clock.getTimeNanos();
                    if (clock.hasTimeUncertaintyNanos()) {
                        clockInfo.timeUncertaintyNanos = clock.getTimeUncertaintyNanos();
                    }
                } catch (Throwable e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }

            return clockInfo;
        }

        /**
         * Copies six navigation fields directly. A null message yields an empty object, and a
         * failure leaves the later fields at their defaults.
         */
        private GnssNavigationInfo convertNavigationMessage(GnssNavigationMessage message) {
            GnssNavigationInfo navigationInfo = new GnssNavigationInfo();
            if (message != null) {
                try {
                    navigationInfo.data = message.getData();
                    navigationInfo.messageId = message.getMessageId();
                    navigationInfo.status = message.getStatus();
                    navigationInfo.submessageId = message.getSubmessageId();
                    navigationInfo.svid = message.getSvid();
                    navigationInfo.type = message.getType();
                } catch (Throwable e) {
                    Logger.infoWithCause(TAG, "", e);
                }
            }

            return navigationInfo;
        }
    }
}
