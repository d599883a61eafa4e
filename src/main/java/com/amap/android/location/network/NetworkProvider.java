/*
 * Registers as the platform's network location provider and forwards location requests to the
 * NlpManager engine. The framework calls onEnable, onDisable and onSetRequest; each posts a
 * message to a handler on the main looper, so request state and engine calls all run on one
 * thread. A set-request message stores the request, clamps its interval and starts engine updates
 * through the shared periodic callback. Each engine result is converted to a Location, tagged in
 * its extras, posted back to the handler and reported to the framework. A settings observer and a
 * screen on/off receiver keep the enabled and screen flags current, and release unregisters both.
 */
package com.amap.android.location.network;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.WorkSource;
import android.provider.Settings;
import android.util.Log;

import com.amap.android.location.NlpApplication;
import com.amap.android.location.NlpConfig;
import com.amap.android.location.engine.NlpManager;
import com.amap.android.location.nlp.DataReporter;
import com.amap.android.location.nlp.NlpSwitches;
import com.amap.android.location.permission.PermissionActivity;
import com.amap.android.location.util.LocationConverter;
import com.amap.android.location.common.PackageInfoReader;
import com.amap.location.filter.ResultFilter;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.task.PeriodicTask;
import com.amap.location.support.util.StringEncoder;
import com.android.location.provider.LocationProviderBase;
import com.android.location.provider.LocationRequestUnbundled;
import com.android.location.provider.ProviderPropertiesUnbundled;
import com.android.location.provider.ProviderRequestUnbundled;

import java.util.ArrayList;
import java.util.List;

public class NetworkProvider extends LocationProviderBase {
    /**
     * All framework callbacks, settings changes, screen events and engine results are funnelled
     * through this main-looper handler, so the fields below are read and written on that thread.
     */
    private final Handler handler = new EventHandler(Looper.getMainLooper());
    /**
     * By the create signature: needs network and cell, not satellite, no monetary cost, no
     * altitude, speed or bearing, low power, coarse accuracy.
     */
    private static final ProviderPropertiesUnbundled PROPERTIES = ProviderPropertiesUnbundled
            .create(true, false, true, false, false, false, false,
                    Criteria.POWER_LOW, Criteria.ACCURACY_COARSE);

    /**
     * Compared by exact float equality with each sub-request's smallest displacement in
     * onSetRequest.
     */
    private final float minDisplacement = 0.000867f;
    private static boolean locationEnabled;

    /**
     * Written after every engine result, including null when conversion fails, so a failed fix
     * clears the previous value.
     */
    public static Location lastLocation;

    /**
     * The most recent framework request; stays null until the first onSetRequest, and until then
     * applyRequest does nothing.
     */
    private PendingRequest pendingRequest = null;
    /**
     * Read once at construction; adjustSchedule only changes engine switches while it is above
     * zero.
     */
    private int intervalSetting = NlpConfig.getRetryCount();
    /**
     * Starts at 24 hours (86,400,000 ms), the same cap applyRequest enforces, so adjustSchedule
     * sees the 24-hour case before any request has been applied.
     */
    private long interval = 24 * 60 * 60 * 1000;
    /**
     * Seeded from ResultFilter.isSensorEnabled() in the constructor, then set by the screen on/off
     * receiver.
     */
    private boolean screenOn;

    private boolean isSpecialVendor = "vivo".equals("oppo");

    private static LocationManager locationManager;

    private ContentResolver contentResolver;
    private ContentObserver settingsObserver;
    private BroadcastReceiver screenReceiver;

    private PeriodicTask locationCallback = new PeriodicTask(1) {
        @Override
        public void execute(LocationCallback location, Fingerprint fingerprint) {
            // Records the raw engine result before conversion, so it is recorded even when
            // conversion fails.
            DataReporter.recordLocation(location);
            Location result = LocationConverter.convert(
                    location, NlpConfig.isSensorEnabled(), NlpConfig.isPassiveEnabled());
            // A null conversion is only logged: nothing is sent to the engine or the framework.
            if (result == null) {
                Logger.debug("@_32_3_@", "@_32_3_1_@");
            } else {
                NlpManager.getInstance().sendCallback(location);

                // Adds the device identifier to the extras that the framework receives with the
                // fix.
                Bundle bundle = result.getExtras();
                if (bundle != null) {
                    bundle.putString("adiu", DeviceInfo.getAdiu());
                    // Only when the vendor flag is set and the result's retype extra is "3" is isC
                    // set to "1".
                    if (isSpecialVendor && "3".equals(bundle.getString("retype"))) {
                        bundle.putString("isC", "1");
                    }
                }
                // reportLocation is called from the handler, not from this callback, so reports
                // reach the framework on the main looper.
                handler.obtainMessage(EventHandler.MSG_LOCATION, result).sendToTarget();
            }

            lastLocation = result;
        }
    };

    /**
     * Rebuilds the engine request from pendingRequest; on enable it re-applies the last stored
     * request. The effective interval is the larger of the requested interval and the configured
     * minimum, capped at 24 hours. For example, a 1,000 ms request with a 2-second minimum gives
     * 2,000 ms, and a 48-hour request gives 86,400,000 ms.
     */
    private void applyRequest(boolean newRequest, int vendorFlag) {
        long intervalMs;
        if (pendingRequest != null) {
            // getMinIntervalSeconds is a long, so the multiply cannot overflow int.
            intervalMs = Math.max(pendingRequest.request.getInterval(), NlpConfig.getMinIntervalSeconds() * 1000);
            // The cap keeps intervalMs within int range for the cast passed to requestLocation.
            if (intervalMs > 24 * 60 * 60 * 1000) {
                intervalMs = 24 * 60 * 60 * 1000;
            }
            Logger.debug("@_32_3_@", "@_32_3_7_@" + intervalMs);
            // Stored before adjustSchedule runs, because that method branches on this value.
            interval = intervalMs;
            adjustSchedule();
            try {
                // The permission notification is only offered on releases before Android R.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    PermissionActivity.showPermissionNotification(NlpApplication.getAppContext());
                // Engine failures are logged and swallowed, so a failed request leaves the
                // provider with no active updates until the next request or enable.
                NlpManager.getInstance().requestLocation((int) intervalMs, locationCallback, false);
            } catch (Exception e) {
                Logger.debugWithCause("@_32_3_@", "request", e);
            }
        }
    }

    /**
     * Sets engine switches from the screen state and configuration. When the cache is not disabled
     * and the screen is off, filtering is turned off. Otherwise, with Wi-Fi scanning disabled and
     * intervalSetting above zero, a 24-hour interval also turns filtering off, while any shorter
     * interval sets the collect interval to the retry count instead.
     */
    private void adjustSchedule() {
        if (!NlpConfig.isCacheDisabled() && !screenOn) {
            NlpSwitches.setFilterEnabled(false);
        } else if (!NlpConfig.isWifiScanEnabled()) {
            if (interval == 86400000 && intervalSetting > 0) {
                NlpSwitches.setFilterEnabled(false);
            } else if (interval < 86400000 &&
                    intervalSetting > 0) {
                NlpSwitches.setCollectInterval(NlpConfig.getRetryCount());
            }
        }
    }

    /**
     * Pairs the framework request with the work source it arrived with, so both travel in one
     * message object.
     */
    private static class PendingRequest {
        final ProviderRequestUnbundled request;
        final WorkSource workSource;

        PendingRequest(ProviderRequestUnbundled request, WorkSource workSource) {
            this.request = request;
            this.workSource = workSource;
        }
    }

    /**
     * Runs every state change on the main looper, so applyRequest, adjustSchedule and the engine
     * start/stop calls never overlap.
     */
    private class EventHandler extends Handler {

        private static final int MSG_ENABLE = 1;
        private static final int MSG_DISABLE = 2;
        private static final int MSG_SET_REQUEST = 3;
        private static final int MSG_LOCATION = 4;
        static final int MSG_ADJUST_SCHEDULE = 5;

        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_REQUEST:
                    // The request is stored even when it is not applied, so a later enable can
                    // still apply it.
                    pendingRequest = (PendingRequest) msg.obj;
                    // Application is skipped only when location is off and
                    // NlpConfig.isLogEnabled() returns true; otherwise the request is applied even
                    // with location disabled.
                    if (!locationEnabled && NlpConfig.isLogEnabled()) {
                        Logger.debug("@_32_3_@", "@_32_3_9_@");
                        break;
                    }
                    applyRequest(true, msg.arg1);
                    break;
                case MSG_LOCATION:
                    reportLocation((Location) msg.obj);
                    break;
                case MSG_ADJUST_SCHEDULE:
                    adjustSchedule();
                    break;
                case MSG_ENABLE:
                    // Re-applies whatever request was last stored; with none stored nothing
                    // happens.
                    applyRequest(false, 0);
                    break;
                case MSG_DISABLE:
                    try {
                        // Stops engine updates but keeps pendingRequest, so the next enable can
                        // restart them.
                        NlpManager.getInstance().stopLocation(locationCallback);
                    } catch (Exception e) {
                        Logger.debugWithCause("@_32_3_@", "remove", e);
                    }
                    break;
            }
        }
    }

    public NetworkProvider() {
        super("NetworkLocationProvider", PROPERTIES);
        Context context = NlpApplication.getAppContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        contentResolver = context.getContentResolver();
        // The observer is given the main-looper handler, so onChange runs on the same thread as
        // the message handling.
        settingsObserver = new SettingsObserver(handler);
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED), true, settingsObserver);
        // locationManager must be assigned before this call; isLocationEnabled reads it.
        locationEnabled = isLocationEnabled();
        screenOn = ResultFilter.isSensorEnabled();

        // Posted rather than called directly, so the first schedule adjustment runs on the handler
        // thread after construction finishes.
        handler.obtainMessage(EventHandler.MSG_ADJUST_SCHEDULE).sendToTarget();

        // Screen on/off broadcasts are only delivered to receivers registered at runtime, which is
        // why this receiver is created and registered here.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        screenOn = false;
                        handler.obtainMessage(EventHandler.MSG_ADJUST_SCHEDULE).sendToTarget();
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        screenOn = true;
                        handler.obtainMessage(EventHandler.MSG_ADJUST_SCHEDULE).sendToTarget();
                    }
                }
            }
        };

        // A registration failure is only logged; screenOn then keeps its seeded value.
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            Logger.debugWithCause("@_32_3_@", "", e);
        }
    }

    /**
     * On Android Q and later this reads the device-wide location switch. Any throwable is caught
     * and yields false; this includes the case where no provider instance has been constructed
     * yet, because locationManager is still null.
     */
    private static boolean isLocationEnabled() {
        boolean enabled = false;

        try {
            // 在Android Q之前使用 Network Provider 的 isProviderEnabled
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                enabled = locationManager.isLocationEnabled();
            } else {
                enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Throwable t) {
            Logger.warn("@_32_3_@", Log.getStackTraceString(t));
        }

        Logger.infoFlagged("@_32_3_@", "enabled: " + enabled, true);

        return enabled;
    }

    /**
     * Lets other code re-read the enabled state without waiting for the settings observer.
     */
    public static void refreshEnabledState() {
        locationEnabled = isLocationEnabled();
    }

    @Override
    public void onEnable() {
        // Clears the binder caller's identity so the work that follows runs under this process's
        // own identity rather than the caller's.
        Binder.clearCallingIdentity();
        Logger.debug("@_32_3_@", "@_32_3_2_@");
        handler.sendEmptyMessage(EventHandler.MSG_ENABLE);
    }

    @Override
    public void onDisable() {
        Binder.clearCallingIdentity();
        Logger.debug("@_32_3_@", "@_32_3_3_@");
        handler.sendEmptyMessage(EventHandler.MSG_DISABLE);
    }

    @Override
    public void onSetRequest(ProviderRequestUnbundled request, WorkSource source) {
        // Requests that arrive before NlpApplication.checkOnePlusPermission() returns true are
        // dropped, not queued.
        if (!NlpApplication.checkOnePlusPermission()) {
            Logger.debug("@_32_3_@", "未初始化完毕");
            return;
        }
        Binder.clearCallingIdentity();

        ArrayList<String> permList = new ArrayList<>();
        // permList is only used in the log line below after this call.
        String pkg = PackageInfoReader.readPackages(source, permList);

        // A null request is ignored and posts no message.
        if (request != null) {
            StringBuilder csv = new StringBuilder();
            boolean specialVIPO = false;
            List<LocationRequestUnbundled> requests = request.getLocationRequests();
            for (LocationRequestUnbundled r : requests) {
                csv.append(r.getInterval()).append(" ");
                if (isSpecialVendor && minDisplacement == r.getSmallestDisplacement()) {
                    specialVIPO = true;
                }
            }
            // Turns the space-separated intervals into a bracketed list: for intervals 1000 and
            // 5000 the builder holds "1000 5000 ", which becomes "[1000,5000]", and an empty
            // request list gives "[]".
            String s = "[" + csv.toString().trim().replace(" ", ",") + "]";

            DataReporter.recordRequest(pkg, s);
            Logger.debug("@_32_3_@", "@_32_3_4_@" + permList);
            Logger.debug("@_32_3_@", "@_32_3_5_@" + request.getReportLocation()
                    + " @_32_3_6_@" + request.getInterval());
            Logger.infoFlagged("@_32_3_@", "onSetRequest: " + pkg + "," + StringEncoder.encode(s), true);

            Message msg = handler.obtainMessage(EventHandler.MSG_SET_REQUEST, new PendingRequest(request, source));
            // arg1 carries the displacement match only when the vendor flag is set; otherwise it
            // stays 0.
            if (isSpecialVendor) msg.arg1 = specialVIPO ? 1 : 0;

            msg.sendToTarget();
        }
    }

    @Override
    public int onGetStatus(Bundle bundle) {
        Binder.clearCallingIdentity();
        if (bundle != null)
            bundle.putString("adiu", DeviceInfo.getAdiu());
        return LocationProvider.AVAILABLE;
    }

    @Override
    public long onGetStatusUpdateTime() {
        Binder.clearCallingIdentity();
        return 0L;
    }

    private class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("@_32_3_@", "@_32_3_8_@" + selfChange);
            final boolean enabled = isLocationEnabled();
            if (NlpConfig.isLogEnabled()) {
                if (enabled && !locationEnabled) {
                    try {
                        NlpManager.getInstance().requestLocation((int) interval, locationCallback, false);
                    } catch (Exception e) {
                        Logger.debugWithCause("@_32_3_@", "request", e);
                    }
                } else if (!enabled && locationEnabled) {
                    try {
                        NlpManager.getInstance().stopLocation(locationCallback);
                    } catch (Exception e) {
                        Logger.debugWithCause("@_32_3_@", "remove", e);
                    }
                }
            }

            // Updated whatever the config says, so the set-request check in the handler always
            // sees the latest switch state.
            locationEnabled = enabled;
        }
    }

    /**
     * Unregisters the settings observer and the screen receiver; a receiver unregister failure is
     * logged and swallowed.
     */
    public void release() {
        contentResolver.unregisterContentObserver(settingsObserver);
        try {
            NlpApplication.getAppContext().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            Logger.debugWithCause("@_32_3_@", "", e);
        }
    }
}
