/*
 * Bridges a GNSS Dispatcher interface to the Android LocationManager. GnssFacade is a single
 * shared instance, and each of its Dispatcher methods casts the value returned by the inherited
 * get() to Dispatcher and forwards the call to it. create() supplies that value as a new
 * PlatformGnssSource. The source pairs each kind of client callback with one platform listener
 * built in its constructor: Record for GPS and passive fixes, Reporter for satellite status,
 * ResultHandler for raw measurements, EventCallback for navigation messages and NmeaListener for
 * NMEA. A register call stores the client callback in a field and then registers the platform
 * listener, and each platform event is converted into a support model object and handed to
 * whichever client callback is stored at that moment.
 */
package com.amap.location.bluetooth;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.location.system.MockLocationChecker;
import com.amap.location.system.PermissionChecker;
import com.amap.location.system.SignalThreads;
import com.amap.location.system.SystemServices;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.manager.gnss.Dispatcher;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.gnss.ResultHandler;
import com.amap.location.support.manager.gnss.EventCallback;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.ManufacturerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Forwards GNSS requests to a lazily created source backed by the platform LocationManager.
 */
public class GnssFacade extends LazyValue
        implements Dispatcher {
    /**
     * Sole instance; the private constructor leaves getInstance() as the only way callers reach a
     * GnssFacade.
     */
    private static final GnssFacade INSTANCE = new GnssFacade();

    /**
     * Supplies the value that get() hands to the forwarding methods at the end of this class. Each
     * call builds a fresh PlatformGnssSource, so its listeners and Handler are created when this
     * runs.
     */
    @Override
    public Object create() {
        return newPlatformSource();
    }

    private GnssFacade() {
    }

    public static GnssFacade getInstance() {
        return INSTANCE;
    }

    /**
     * A source built directly through this method has its own callback fields and shares none of
     * them with the source that get() returns.
     */
    public Dispatcher newPlatformSource() {
        return new PlatformGnssSource();
    }

    /**
     * Holds one platform listener per event kind and the client callback each listener forwards
     * to. The listener objects are made once in the constructor and reused across register and
     * unregister calls, so every remove call passes the same instance the platform registered.
     */
    class PlatformGnssSource
            implements Dispatcher {
        /**
         * Shared with GpsStatusListener, which passes it to getGpsStatus and stores the returned
         * object here for the next call.
         */
        GpsStatus gpsStatus;

        private LocationListener gpsListener;
        private LocationListener passiveListener;

        private Handler handler;

        /**
         * Set true after a GPS request that did not throw, and false after a removal that did not
         * throw.
         */
        private boolean gpsRequested = false;

        private GnssStatus.Callback gnssStatusCallback;
        private GpsStatus.Listener gpsStatusListener;
        private OnNmeaMessageListener nmeaMessageListener;
        private GpsStatus.NmeaListener nmeaListener;
        /**
         * Client callbacks. Each one is stored by its register method before the platform call is
         * made and is read by the matching platform listener on every event. No remove method
         * clears them, and every listener checks them for null before use.
         */
        private Record gpsCallback;
        private Record passiveCallback;
        private Reporter satelliteCallback;
        private ResultHandler measurementsCallback;
        private GnssMeasurementsEvent.Callback gnssMeasurementsCallback;
        private EventCallback navigationCallback;
        private GnssNavigationMessage.Callback navigationMessageCallback;
        /**
         * The type here is the imported support-package NmeaListener; the single-type import
         * shadows the same-package NmeaListener class.
         */
        private NmeaListener nmeaCallback;

        public PlatformGnssSource() {
            gpsListener = new LocationListener() {
                // Elapsed-realtime time of the last logged fix. It starts at 0, so the first fix
                // is logged once the device has been up for at least 10 s.
                private long sGoodLastGpsLocationLogTimeMillis = 0;

                @Override
                public void onLocationChanged(Location location) {
                    // Only fixes whose provider is GPS are logged or forwarded; a null location or
                    // any other provider is dropped silently.
                    if (location != null && LocationManager.GPS_PROVIDER
                            .equals(location.getProvider())) {
                        // Throttles logging to one line per 10 s. For example, with a last log at
                        // 100000 ms, a fix at 105000 ms is not logged (difference 5000), while a
                        // fix at 110000 ms is logged and resets the mark. Forwarding below is not
                        // throttled.
                        if (SystemClock.elapsedRealtime() - sGoodLastGpsLocationLogTimeMillis >= 10 * 1000) {
                            Logger.info("sysgnssprd", "rec gps:" + location.getLatitude()
                                    + "," + location.getLongitude() + "," + location.getTime()
                            );
                            sGoodLastGpsLocationLogTimeMillis = SystemClock.elapsedRealtime();
                        }
                        if (gpsCallback != null) {
                            // Every accepted fix is converted and forwarded, whether or not it was
                            // logged.
                            gpsCallback.process(toGnssLocation(location));
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    // Status changes, enable events and disable events are passed to update,
                    // setName and appendTag respectively, carrying only the provider name and
                    // status code; the extras Bundle is dropped.
                    if (gpsCallback != null) {
                        gpsCallback.update(provider, status);
                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                    if (gpsCallback != null) {
                        gpsCallback.setName(provider);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    if (gpsCallback != null) {
                        gpsCallback.appendTag(provider);
                    }
                }
            };

            // Receives fixes through the passive provider and keeps only those whose provider is
            // GPS. It has no logging throttle, and its events map onto passiveCallback the same
            // way gpsListener's map onto gpsCallback.
            passiveListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && LocationManager.GPS_PROVIDER
                            .equals(location.getProvider())) {
                        if (passiveCallback != null) {
                            passiveCallback.process(toGnssLocation(location));
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    if (passiveCallback != null) {
                        passiveCallback.update(provider, status);
                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                    if (passiveCallback != null) {
                        passiveCallback.setName(provider);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    if (passiveCallback != null) {
                        passiveCallback.appendTag(provider);
                    }
                }
            };
            // Handler on the listener looper. Measurement, navigation-message and NMEA
            // registrations deliver on it whatever CellRequest they are given, while location
            // requests use the config's looper.
            handler = new Handler(
                    SignalThreads.resolveLooper(
                            SignalThreads.getLooper(SignalThreads.getListener())));

            // Routes to the same handler methods that GpsStatusListener calls, so the GnssStatus
            // API and the older GpsStatus API both feed the same Reporter path.
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    onGnssStarted();
                }

                @Override
                public void onStopped() {
                    onGnssStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    onFirstFixTime(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    handleSatelliteStatus(status);
                }
            };

            // Reorders the platform's (message, timestamp) arguments into onNmeaMessage2's
            // (timestamp, message) order.
            nmeaMessageListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    onNmeaMessage2(timestamp, message);
                }
            };


            // Both the measurement list and the clock are converted on the handler's thread before
            // being handed over together; an event that is null is dropped.
            gnssMeasurementsCallback = new GnssMeasurementsEvent.Callback() {
                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent eventArgs) {
                    if (eventArgs != null && measurementsCallback != null) {
                        measurementsCallback.handleResults(
                                toMeasurements(eventArgs.getMeasurements()),
                                toClock(eventArgs.getClock())
                        );
                    }
                }

                @Override
                public void onStatusChanged(int status) {
                    if (measurementsCallback != null) {
                        // The platform status code is passed on unchanged.
                        measurementsCallback.handleResult(status);
                    }
                }
            };

            navigationMessageCallback = new GnssNavigationMessage.Callback() {
                @Override
                public void onGnssNavigationMessageReceived(GnssNavigationMessage event) {
                    if (event != null && navigationCallback != null) {
                        // A null message is dropped; otherwise it is converted into a
                        // GnssNavigationInfo before being passed on.
                        navigationCallback.onRecord(toNavigationMessage(event));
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
         * Starts GPS location updates. The method needs fine-location permission, and without it
         * returns false before storing anything. The callback is stored before the request is
         * made, so it stays in place even if the request throws. It returns true only when
         * requestLocationUpdates did not throw.
         */
        @Override
        public boolean offer(Record callback, CellRequest config) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "requestGnssUpdates: no loc permission", true);
                return false;
            }
            gpsCallback = callback;
            try {
                // getTimestamp() is passed as the minimum time in milliseconds and getScore() as
                // the minimum distance in metres. For example, 1000 and 0 ask for fixes about
                // every second with no distance threshold. Delivery happens on the looper that
                // SignalThreads resolves from the config.
                SystemServices.getLocationManager().requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        callback.getTimestamp(), (float) callback.getScore(), gpsListener,
                        SignalThreads.resolveLooper(SignalThreads.getLooper(config)));
                Logger.info("sysgnssprd", "system gps request:"
                        + callback.getTimestamp() + "," + callback.getScore());
                gpsRequested = true;
                return true;
            } catch (Exception e) {
                Logger.infoWithCause("sysgnssprd", "system gps request error", e);
                return false;
            }
        }

        /**
         * Removes gpsListener and leaves gpsCallback untouched. The callback is read only for the
         * log line, so a null callback still removes the listener, but the log then throws: the
         * method returns false and gpsRequested stays unchanged.
         */
        @Override
        public boolean offer(Record callback) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "removeGnssUpdates: no loc permission", true);
                return false;
            }
            try {
                SystemServices.getLocationManager().removeUpdates(gpsListener);
                Logger.info("sysgnssprd", "system gps remove:" + callback.getTimestamp() + "," + callback.getScore());
                gpsRequested = false;
                return true;
            } catch (Exception e) {
                Logger.infoWithCause("sysgnssprd", "system gps remove error", e);
            }
            return false;
        }

        /**
         * Starts passive-provider updates, using the same permission check, timing arguments and
         * config looper as the GPS request above. The callback is stored before the request is
         * made.
         */
        @Override
        public boolean revoke(Record callback, CellRequest config) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "requestPassiveUpdates: no loc permission", true);
                return false;
            }
            passiveCallback = callback;
            try {
                SystemServices.getLocationManager().requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER,
                        callback.getTimestamp(), (float) callback.getScore(), passiveListener,
                        SignalThreads.resolveLooper(SignalThreads.getLooper(config)));
                return true;
            } catch (Exception ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
            }
            return false;
        }

        /**
         * Removes passiveListener. It returns false when permission is missing or removeUpdates
         * throws, and passiveCallback is kept either way.
         */
        @Override
        public boolean revoke(Record callback) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "removePassiveUpdates: no loc permission", true);
                return false;
            }
            try {
                SystemServices.getLocationManager().removeUpdates(passiveListener);
                return true;
            } catch (Exception ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
                return false;
            }
        }

        /**
         * Registers the GnssStatus callback on a new Handler bound to the listener looper. The
         * config is not used. The method returns the platform's boolean result, or false if
         * registration throws.
         */
        @Override
        public boolean offer(Reporter callback, CellRequest config) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "registerSatelliteStatusCallback: no loc permission", true);
                return false;
            }
            satelliteCallback = callback;
            boolean result = false;
            try {
                if (gnssStatusCallback != null) {
                    result = SystemServices.getLocationManager().registerGnssStatusCallback(
                            gnssStatusCallback, new Handler(SignalThreads.resolveLooper(SignalThreads.getLooper(SignalThreads.getListener()))));
                }
            } catch (Exception ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
            }
            return result;
        }

        /**
         * No permission check is made here, and the method always returns true, even when
         * unregistering throws.
         */
        @Override
        public boolean offer(Reporter callback) {
            try {
                if (gnssStatusCallback != null) {
                    SystemServices.getLocationManager().unregisterGnssStatusCallback(gnssStatusCallback);
                }
            } catch (Exception ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
            }
            return true;
        }

        /**
         * Registers for raw measurements on the shared handler; the config is not used. It returns
         * false when permission is missing or when the platform call throws or returns false.
         */
        @Override
        public boolean offer(ResultHandler callback, CellRequest config) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "registerGnssMeasurementsCallback: no loc permission", true);
                return false;
            }
            measurementsCallback = callback;
            boolean result = false;
            if (gnssMeasurementsCallback != null) {
                try {
                    result = SystemServices.getLocationManager().registerGnssMeasurementsCallback(
                            gnssMeasurementsCallback, handler);
                } catch (Exception e) {
                    Logger.infoWithCause("sysgnssprd", "", e);
                }
            }
            return result;
        }

        /**
         * Always returns true. An exception from unregistering is logged and swallowed.
         */
        @Override
        public boolean offer(ResultHandler callback) {
            if (gnssMeasurementsCallback != null) {
                try {
                    SystemServices.getLocationManager().unregisterGnssMeasurementsCallback(
                            gnssMeasurementsCallback);
                } catch (Exception e) {
                    Logger.infoWithCause("sysgnssprd", "", e);
                }
            }
            return true;
        }

        /**
         * Registers for navigation messages on the shared handler with the same result rules as
         * the measurements registration; the config is not used.
         */
        @Override
        public boolean offer(EventCallback callback, CellRequest config) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "registerGnssNavigationMessageCallback: no loc permission", true);
                return false;
            }
            navigationCallback = callback;
            boolean result = false;
            if (navigationMessageCallback != null) {
                try {
                    result = SystemServices.getLocationManager().registerGnssNavigationMessageCallback(
                            navigationMessageCallback, handler);
                } catch (Exception e) {
                    Logger.infoWithCause("sysgnssprd", "", e);
                }
            }
            return result;
        }

        /**
         * Always returns true, whether or not unregistering succeeded.
         */
        @Override
        public boolean offer(EventCallback callback) {
            if (navigationMessageCallback != null) {
                try {
                    SystemServices.getLocationManager().unregisterGnssNavigationMessageCallback(
                            navigationMessageCallback);
                } catch (Exception e) {
                    Logger.infoWithCause("sysgnssprd", "", e);
                }
            }
            return true;
        }

        /**
         * Adds the OnNmeaMessageListener on the shared handler. The config is not used. It returns
         * false on missing permission or on a failed or throwing add.
         */
        @Override
        public boolean offer(NmeaListener callback, CellRequest config) {
            if (!PermissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.infoFlagged("sysgnssprd", "addNmeaListener: no loc permission", true);
                return false;
            }
            nmeaCallback = callback;
            boolean result = false;
            if (nmeaMessageListener != null) {
                try {
                    result = SystemServices.getLocationManager().addNmeaListener(nmeaMessageListener, handler);
                } catch (Exception e) {
                    Logger.infoWithCause("sysgnssprd", "", e);
                }
            }
            return result;
        }

        /**
         * Removes the listener without a permission check and always returns true.
         */
        @Override
        public boolean offer(NmeaListener callback) {
            if (nmeaMessageListener != null) {
                try {
                    SystemServices.getLocationManager().removeNmeaListener(nmeaMessageListener);
                } catch (Exception e) {
                    Logger.infoWithCause("sysgnssprd", "", e);
                }
            }
            return true;
        }

        /**
         * Copies a platform fix into a LocationResult. It never returns null: if a getter
         * throws, the fields set so far are kept and the rest stay at their defaults.
         */
        private LocationResult toGnssLocation(Location loc) {

            LocationResult gnssLocation = new LocationResult();

            try {
                // Defaults to 0 and is changed below only when the extras match the
                // manufacturer-specific case.
                gnssLocation.setSourceType(0);
                gnssLocation.setLatitude(loc.getLatitude());
                gnssLocation.setLongitude(loc.getLongitude());
                gnssLocation.setTime(loc.getTime());
                // The source value comes from the device-wide provider type, not from the Location
                // object.
                gnssLocation.setSource(com.amap.location.support.codec.DeviceInfo.getProviderType());
                gnssLocation.setElapsedRealtimeNanos(loc.getElapsedRealtimeNanos());
                gnssLocation.setAltitude(loc.getAltitude());
                gnssLocation.setAccuracy(loc.getAccuracy());
                gnssLocation.setBearing(loc.getBearing());
                gnssLocation.setSpeed(loc.getSpeed());
                gnssLocation.setBearingAccuracy(loc.getBearingAccuracyDegrees());
                gnssLocation.setSpeedAccuracy(loc.getSpeedAccuracyMetersPerSecond());
                gnssLocation.setVerticalAccuracy(loc.getVerticalAccuracyMeters());

                Bundle bundle = loc.getExtras();
                if (bundle != null) {
                    // The separate try keeps a failure while reading extras from skipping the
                    // mock-location flag on the following line.
                    try {
                        // The count is narrowed to a byte, so values above 127 wrap; for example,
                        // 130 becomes -126. A missing key gives 0.
                        gnssLocation.setSatellites((byte) (bundle.getInt("satellites", 0)));
                        // The source type is set to -1 only when the manufacturer check passes and
                        // the extras hold SourceType 128; a missing key reads as -1 and never
                        // matches.
                        if (ManufacturerUtils.isHuawei() && bundle.getInt("SourceType", -1) == 128) {
                            gnssLocation.setSourceType(-1);
                        }
                    } catch (Exception ex) {
                        Logger.infoWithCause("sysgnssprd", "", ex);
                    }
                }
                gnssLocation.setMockLocation(MockLocationChecker.isMockLocation(loc));
            } catch (Throwable ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
            }
            return gnssLocation;
        }

        /**
         * Shared by gnssStatusCallback and GpsStatusListener, so the started, stopped and
         * first-fix events reach the Reporter the same way from either API.
         */
        final void onGnssStarted() {
            if (satelliteCallback != null) {
                satelliteCallback.flush();
            }
        }

        final void onGnssStopped() {
            if (satelliteCallback != null) {
                satelliteCallback.reset();
            }
        }

        void onFirstFixTime(int ttff) {
            if (satelliteCallback != null) {
                satelliteCallback.reportCode(ttff);
            }
        }

        /**
         * Hands the Reporter the in-fix count, the average C/N0 and the full per-satellite list.
         */
        private void notifySatellites(int numSatellites, float cn0,
                                      List<SatelliteInfo> list) {
            if (satelliteCallback != null) {
                satelliteCallback.reportWithScore(numSatellites, cn0, list);
            }
        }

        /**
         * Builds one SatelliteInfo per reported satellite, counts those used in the fix and
         * averages C/N0 over the satellites with a positive value. If any accessor throws, nothing
         * is reported for that status.
         */
        private void handleSatelliteStatus(GnssStatus status) {
            if (status == null) {
                return;
            }
            try {
                int totalSatellites = status.getSatelliteCount();
                List<SatelliteInfo> infoList = new ArrayList<>();
                int numberInUse = 0;
                float avgSnr = 0;
                int snrNum = 0;
                for (int i = 0; i < totalSatellites; i++) {
                    // Below SDK 26 the carrier-frequency getters are not called, and every
                    // satellite gets false and 0.0.
                    boolean hasCarrierFreq = Build.VERSION.SDK_INT >= 26 && status.hasCarrierFrequencyHz(i);
                    float carrierFreq = Build.VERSION.SDK_INT >= 26 ? status.getCarrierFrequencyHz(i) : 0.0F;
                    infoList.add(new SatelliteInfo(
                            status.usedInFix(i),
                            status.getSvid(i),
                            status.getCn0DbHz(i),
                            status.getElevationDegrees(i),
                            status.getAzimuthDegrees(i),
                            status.getConstellationType(i),
                            status.hasEphemerisData(i),
                            status.hasAlmanacData(i),
                            hasCarrierFreq,
                            carrierFreq));

                    if (status.usedInFix(i)) {
                        numberInUse += 1;
                    }
                    // Satellites with a C/N0 of 0 or below are left out of the average. For
                    // example, values 30, 0 and 40 give snrNum 2 and an average of 35.
                    if (status.getCn0DbHz(i) > 0) {
                        snrNum += 1;
                        avgSnr += status.getCn0DbHz(i);
                    }
                }
                // With no positive C/N0 the sum stays 0, so the average passed on is 0 rather than
                // a division by zero.
                notifySatellites(numberInUse, snrNum != 0 ? avgSnr / snrNum : avgSnr,
                        infoList);
            } catch (Exception ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
            }
        }

        /**
         * Legacy-API counterpart of handleSatelliteStatus. It uses the same in-fix count and the
         * same averaging of positive SNR values, and a thrown exception likewise drops the whole
         * report.
         */
        void handleGpsSatellites(Iterable<GpsSatellite> satellites) {
            if (satellites == null) {
                return;
            }
            try {
                List<SatelliteInfo> infoList = new ArrayList<>();
                Iterator<GpsSatellite> iterator = satellites.iterator();
                int numberInUse = 0;
                float avgSnr = 0;
                int snrNum = 0;
                while (iterator.hasNext()) {
                    GpsSatellite satellite = iterator.next();
                    // Null entries are skipped and counted nowhere.
                    if (satellite == null) {
                        continue;
                    }
                    // The legacy API gives no constellation or carrier frequency, so these are
                    // filled with 0 and false.
                    infoList.add(new SatelliteInfo(
                            satellite.usedInFix(),
                            satellite.getPrn(),
                            satellite.getSnr(),
                            satellite.getElevation(),
                            satellite.getAzimuth(),
                            0,
                            satellite.hasEphemeris(),
                            satellite.hasAlmanac(),
                            false,
                            0));

                    if (satellite.usedInFix()) {
                        numberInUse += 1;
                    }
                    if (satellite.getSnr() > 0) {
                        snrNum += 1;
                        avgSnr += satellite.getSnr();
                    }
                }
                notifySatellites(numberInUse, snrNum != 0 ? avgSnr / snrNum : avgSnr,
                        infoList);
            } catch (Exception ex) {
                Logger.infoWithCause("sysgnssprd", "", ex);
            }
        }

        /**
         * Common sink for both NMEA listener types; each sentence is dropped while nmeaCallback is
         * null.
         */
        void onNmeaMessage2(long timestamp, String message) {
            if (nmeaCallback != null) {
                nmeaCallback.log(timestamp, message);
            }
        }


        /**
         * Converts each platform measurement into a GnssMeasurementInfo. An optional value is
         * copied and its flag bit set only when its has* check passes and the value is not NaN or
         * Long.MIN_VALUE. A null collection gives an empty list.
         */
        private List<GnssMeasurementInfo> toMeasurements(Collection<GnssMeasurement> measurements) {
            List<GnssMeasurementInfo> gnssMeasurements = new ArrayList<>();
            if (measurements != null) {
                try {
                    for (GnssMeasurement measurement : measurements) {
                        GnssMeasurementInfo m = new GnssMeasurementInfo();
                        m.contents = measurement.describeContents();
                        // Fields with no has* check are copied unless the getter returns exactly
                        // Double.MIN_VALUE, in which case they keep their default.
                        if (measurement.getAccumulatedDeltaRangeMeters() != Double.MIN_VALUE) {
                            m.accumulatedDeltaRangeMeters = measurement.getAccumulatedDeltaRangeMeters();
                        }
                        m.accumulatedDeltaRangeState = measurement.getAccumulatedDeltaRangeState();
                        if (measurement.getAccumulatedDeltaRangeUncertaintyMeters() != Double.MIN_VALUE) {
                            m.accumulatedDeltaRangeUncertaintyMeters =
                                    measurement.getAccumulatedDeltaRangeUncertaintyMeters();
                        }
                        if (measurement.hasAutomaticGainControlLevelDb() &&
                                !Double.isNaN(measurement.getAutomaticGainControlLevelDb())) {
                            m.addFlag(8192);
                            m.automaticGainControlLevelDb =
                                    measurement.getAutomaticGainControlLevelDb();
                        }
                        if (measurement.hasCarrierFrequencyHz() &&
                                !Float.isNaN(measurement.getCarrierFrequencyHz())) {
                            m.addFlag(512);
                            m.carrierFrequencyHz = measurement.getCarrierFrequencyHz();
                        }

                        if (measurement.hasCarrierCycles() && measurement.getCarrierCycles() != Long.MIN_VALUE) {
                            m.addFlag(1024);
                            m.carrierCycles = measurement.getCarrierCycles();
                        }

                        if (measurement.hasCarrierPhase() &&
                                !Double.isNaN(measurement.getCarrierPhase())) {
                            m.addFlag(2048);
                            m.carrierPhase = measurement.getCarrierPhase();
                        }
                        if (measurement.hasCarrierPhaseUncertainty() &&
                                !Double.isNaN(measurement.getCarrierPhaseUncertainty())) {
                            m.addFlag(4096);
                            m.carrierPhaseUncertainty = measurement.getCarrierPhaseUncertainty();
                        }
                        if (measurement.getCn0DbHz() != Double.MIN_VALUE) {
                            m.cn0DbHz = measurement.getCn0DbHz();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && measurement.hasCodeType()) {
                            m.addFlag(16384);
                            // The platform's "UNKNOWN" code type is stored as "0"; any other code
                            // type is copied as is. Below SDK Q, codeType is not set at all.
                            if ("UNKNOWN".equals(measurement.getCodeType())) {
                                m.codeType = "0"; // provide UNKNOWN code type
                            } else {
                                m.codeType = measurement.getCodeType();
                            }
                        }
                        m.constellationType = measurement.getConstellationType();
                        m.multipathIndicator = measurement.getMultipathIndicator();
                        if (measurement.getPseudorangeRateMetersPerSecond() != Double.MIN_VALUE) {
                            m.pseudorangeRateMetersPerSecond =
                                    measurement.getPseudorangeRateMetersPerSecond();
                        }
                        if (measurement.getPseudorangeRateUncertaintyMetersPerSecond() !=
                                Double.MIN_VALUE) {
                            m.pseudorangeRateUncertaintyMetersPerSecond =
                                    measurement.getPseudorangeRateUncertaintyMetersPerSecond();
                        }
                        m.receivedSvTimeNanos = measurement.getReceivedSvTimeNanos();
                        m.receivedSvTimeUncertaintyNanos = measurement.getReceivedSvTimeUncertaintyNanos();
                        if (measurement.hasSnrInDb() &&
                                !Double.isNaN(measurement.getSnrInDb())) {
                            m.addFlag(1);
                            m.snrInDb = measurement.getSnrInDb();
                        }
                        m.state = measurement.getState();
                        m.svid = measurement.getSvid();
                        m.timeOffsetNanos = measurement.getTimeOffsetNanos();
                        // An entry is added only after all its fields are set. An exception drops
                        // the current measurement and all later ones, but keeps those already
                        // added.
                        gnssMeasurements.add(m);
                    }
                } catch (Throwable ex) {
                    Logger.infoWithCause("sysgnssprd", "", ex);
                }
            }
            return gnssMeasurements;
        }

        /**
         * Same pattern as toMeasurements: flag bit plus value for each present optional field. It
         * always returns an object, which stays empty for a null clock and partly filled if a
         * getter throws.
         */
        private GnssClockInfo toClock(GnssClock clock) {
            GnssClockInfo c = new GnssClockInfo();
            if (clock != null) {
                try {
                    c.contents = clock.describeContents();
                    if (clock.hasBiasNanos() &&
                            !Double.isNaN(clock.getBiasNanos())) {
                        c.addFlag(8);
                        c.biasNanos = clock.getBiasNanos();
                    }
                    if (clock.hasBiasUncertaintyNanos() &&
                            !Double.isNaN(clock.getBiasUncertaintyNanos())) {
                        c.addFlag(16);
                        c.biasUncertaintyNanos = clock.getBiasUncertaintyNanos();
                    }
                    if (clock.hasDriftNanosPerSecond() &&
                            !Double.isNaN(clock.getDriftNanosPerSecond())) {
                        c.addFlag(32);
                        c.driftNanosPerSecond = clock.getDriftNanosPerSecond();
                    }
                    if (clock.hasDriftUncertaintyNanosPerSecond() &&
                            !Double.isNaN(clock.getDriftUncertaintyNanosPerSecond())) {
                        c.addFlag(64);
                        c.driftUncertaintyNanosPerSecond =
                                clock.getDriftUncertaintyNanosPerSecond();
                    }
                    // The elapsed-realtime fields are read only on SDK Q or later; older devices
                    // leave both their flags unset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && clock.hasElapsedRealtimeUncertaintyNanos()
                            && !Double.isNaN(clock.getElapsedRealtimeUncertaintyNanos())) {
                        c.addFlag(256);
                        c.elapsedRealtimeUncertaintyNanos =
                                clock.getElapsedRealtimeUncertaintyNanos();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && clock.hasElapsedRealtimeNanos()) {
                        c.addFlag(128);
                        c.elapsedRealtimeNanos = clock.getElapsedRealtimeNanos();
                    }
                    // Long.MIN_VALUE is treated as absent even when hasFullBiasNanos() is true.
                    if (clock.hasFullBiasNanos() &&
                            clock.getFullBiasNanos() != Long.MIN_VALUE) {
                        c.addFlag(4);
                        c.fullBiasNanos = clock.getFullBiasNanos();
                    }
                    c.hardwareClockDiscontinuityCount = clock.getHardwareClockDiscontinuityCount();
                    if (clock.hasLeapSecond() &&
                            clock.getLeapSecond() != Integer.MIN_VALUE) {
                        c.addFlag(1);
                        c.leapSecond = clock.getLeapSecond();
                    }
                    c.timeNanos = clock.getTimeNanos();
                    if (clock.hasTimeUncertaintyNanos() &&
                            !Double.isNaN(clock.getTimeUncertaintyNanos())) {
                        c.addFlag(2);
                        c.timeUncertaintyNanos = clock.getTimeUncertaintyNanos();
                    }
                } catch (Throwable ex) {
                    Logger.infoWithCause("sysgnssprd", "", ex);
                }
            }
            return c;
        }

        /**
         * Copies the navigation message's fields in order. A null message gives an empty object,
         * and an exception keeps the fields set before it.
         */
        private GnssNavigationInfo toNavigationMessage(GnssNavigationMessage nav) {
            GnssNavigationInfo n = new GnssNavigationInfo();
            if (nav != null) {
                try {
                    n.data = nav.getData();
                    n.messageId = nav.getMessageId();
                    n.status = nav.getStatus();
                    n.submessageId = nav.getSubmessageId();
                    n.svid = nav.getSvid();
                    n.type = nav.getType();
                } catch (Throwable ex) {
                    Logger.infoWithCause("sysgnssprd", "", ex);
                }
            }
            return n;
        }
    }

    /**
     * Every facade method below casts the value from get() to Dispatcher and forwards its
     * arguments unchanged, so results and side effects are those of the PlatformGnssSource.
     */
    @Override
    public boolean offer(Record callBack, CellRequest config) {
        return ((Dispatcher) (get())).offer(callBack, config);
    }

    @Override
    public boolean offer(Record callBack) {
        return ((Dispatcher) (get())).offer(callBack);
    }

    @Override
    public boolean revoke(Record callBack, CellRequest config) {
        return ((Dispatcher) (get())).revoke(callBack, config);
    }

    @Override
    public boolean revoke(Record callBack) {
        return ((Dispatcher) (get())).revoke(callBack);
    }

    @Override
    public boolean offer(Reporter callBack, CellRequest config) {
        return ((Dispatcher) (get())).offer(callBack, config);
    }

    @Override
    public boolean offer(Reporter callBack) {
        return ((Dispatcher) (get())).offer(callBack);
    }

    @Override
    public boolean offer(ResultHandler callBack, CellRequest config) {
        return ((Dispatcher) (get())).offer(callBack, config);
    }

    @Override
    public boolean offer(ResultHandler callBack) {
        return ((Dispatcher) (get())).offer(callBack);
    }

    @Override
    public boolean offer(EventCallback callBack, CellRequest config) {
        return ((Dispatcher) (get())).offer(callBack, config);
    }

    @Override
    public boolean offer(EventCallback callBack) {
        return ((Dispatcher) (get())).offer(callBack);
    }

    @Override
    public boolean offer(NmeaListener callBack, CellRequest config) {
        return ((Dispatcher) (get())).offer(callBack, config);
    }

    @Override
    public boolean offer(NmeaListener callBack) {
        return ((Dispatcher) (get())).offer(callBack);
    }
}
