/*
 * Watches system broadcasts and one global setting and reports changes to a single JsonSink as bit
 * flags. checkStateWith stores the sink in the outer listener field and reads a bit mask from the
 * sink's getTimestamp(). It then registers a BroadcastReceiver for the actions those bits select,
 * plus a ContentObserver when bit 128 is set. Each event becomes an internal code passed to
 * notifyState, which debounces per code for one second on a handler; the handler turns the code
 * back into the same bit and calls writeJson on whatever sink is stored at that moment. checkState
 * removes only the receiver, and every call goes through a lazily built singleton impl.
 */
package com.amap.location.bluetooth;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.location.core2.ComponentProvider;
import com.amap.location.system.SignalThreads;
import com.amap.location.system.SystemServices;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.state.StateChecker;

import org.json.JSONObject;

public class SystemStateMonitor
        extends LazyValue<StateChecker> implements StateChecker
{
    private static final SystemStateMonitor instance = new SystemStateMonitor();
    /**
     * Shared by the receiver and the handler; each checkStateWith call replaces it, and messages
     * still pending are then written to the new sink.
     */
    private JsonSink listener;

    class SystemStateMonitorImpl
            implements StateChecker
    {
        @Override
        public boolean checkStateWith(JsonSink listener, CellRequest request)
        {
            SystemStateMonitor.this.listener = listener;
            // Each bit of the mask selects a group of system events to watch
            long timestamp = listener.getTimestamp();
            // Example: a mask of 288 (32 + 256) adds only the two screen actions and the Bluetooth
            // state action; bit 128 adds no action and is handled by the observer below.
            IntentFilter intentFilter = new IntentFilter();
            if ((timestamp & 1) == 1) {
                intentFilter.addAction("android.location.PROVIDERS_CHANGED");
                intentFilter.addAction("android.location.MODE_CHANGED");
            }
            if ((timestamp & 2) == 2) {
                intentFilter.addAction("android.intent.action.AIRPLANE_MODE");
            }
            if ((timestamp & 4) == 4) {
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            }
            if ((timestamp & 8) == 8) {
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                intentFilter.addAction("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE");
            }
            if ((timestamp & 16) == 16) {
                intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            }
            if ((timestamp & 32) == 32) {
                intentFilter.addAction("android.intent.action.SCREEN_OFF");
                intentFilter.addAction("android.intent.action.SCREEN_ON");
            }
            if ((timestamp & 64) == 64) {
                intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            }
            if ((timestamp & 256) == 256) {
                intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            }
            boolean ret = false;
            // Any receiver or observer from an earlier call is removed first, so a new mask
            // replaces the old one instead of adding to it.
            if (connected) {
                unregisterStateReceiver();
            }
            if (scanObserving) {
                unregisterObserver();
            }
            // Watches the wifi_scan_always_enabled global setting; a change reaches
            // contentObserver as code 7 and is written to the sink as bit 128.
            if ((timestamp & 128) == 128) {
                try {
                    ComponentProvider.getContext().getContentResolver().registerContentObserver(Settings.Global.getUriFor("wifi_scan_always_enabled"), false, contentObserver);
                    scanObserving = true;
                    ret = true;
                } catch (Exception e) {
                    Logger.infoWithCause("systemphnprd", "", e);
                }
            }
            // The receiver is registered only if the mask selected at least one action, so a mask
            // of 128 alone leaves it unregistered.
            if (intentFilter.countActions() > 0) {
                try {
                    ComponentProvider.getContext().registerReceiver(stateReceiver, intentFilter);
                    connected = true;
                    ret = true;
                } catch (Exception e) {
                    Logger.infoWithCause("systemphnprd", "", e);
                }
            }
            // True when at least one registration succeeded; a mask with none of the known bits
            // returns false.
            return ret;
        }

        @Override
        public boolean checkState(JsonSink listener)
        {
            // Only the broadcast receiver is removed; the content observer and the stored sink
            // stay in place.
            if (connected) {
                unregisterStateReceiver();
                connected = false;
            }
            return true;
        }

        @Override
        public boolean isActive()
        {
            ContentResolver contentResolver = ComponentProvider.getContext().getContentResolver();
            try {
                // Airplane mode counts as on for any non-zero value of the global setting; a
                // missing setting defaults to 0, and errors are logged and read as off.
                if (Settings.Global.getInt(contentResolver, "airplane_mode_on", 0) != 0) {
                    return true;
                }
            } catch (SecurityException e) {
                Logger.infoWithCause("systemphnprd", "", e);
            } catch (Throwable th) {
                Logger.infoWithCause("systemphnprd", "", th);
            }
            return false;
        }

        @Override
        public boolean isSuspended()
        {
            // Returns the LocationManager's location-enabled flag unchanged.
            return SystemServices.getLocationManager().isLocationEnabled();
        }

        @Override
        public boolean isEnabled()
        {
            // Returns whether the device is interactive, as PowerManager reports it.
            return SystemServices.getPowerManager().isInteractive();
        }

        private final String tag = "systemphnprd";
        /**
         * connected and scanObserving record what checkStateWith registered, so the next call
         * knows what to remove first.
         */
        private boolean connected = false;
        private BroadcastReceiver stateReceiver;
        private boolean scanObserving = false;
        private ContentObserver contentObserver;

        SystemStateMonitorImpl()
        {
            // Observer callbacks run on the SignalThreads looper when one exists, otherwise on the
            // main looper.
            Looper looper;
            if (SignalThreads.getListener() != null) {
                looper = (Looper)SignalThreads.getListener().getLooper();
            } else {
                looper = Looper.getMainLooper();
            }
            contentObserver = new ContentObserver(new Handler(looper)) {
                @Override
                public void onChange(boolean z) {
                    // Code 7 stands for the scan-always setting; the selfChange flag is ignored.
                    notifyState(7, null);
                }
            };
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Events arriving before any checkStateWith call, with no sink stored yet, are
                    // dropped.
                    if (intent != null && listener != null) {
                        // Each action becomes a code that initCallback turns back into the mask
                        // bit that selected it: 1 to 1, 2 to 2, 3 to 4, 4 to 8, 5 to 16, 6 to 32
                        // and 8 to 256.
                        if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction()) || "android.location.MODE_CHANGED".equals(intent.getAction())) {
                            notifyState(1, null);
                            return;
                        } else if ("android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
                            notifyState(2, null);
                            return;
                        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                            notifyState(3, null);
                            return;
                        } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction()) || "android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE".equals(intent.getAction())) {
                            notifyState(4, null);
                            return;
                        } else if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                            notifyState(5, null);
                            return;
                        } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction()) || "android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                            notifyState(6, null);
                            return;
                        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                            // Only the extra values 10 and 12 (BluetoothAdapter STATE_OFF and
                            // STATE_ON) are reported; transitional states and a missing extra,
                            // which reads as 0, are dropped.
                            int extra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                            if (extra != 12 && extra != 10) {
                                return;
                            }
                            notifyState(8, null);
                            return;
                        } else if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
                            // Shutdown bypasses notifyState and writes bit 64 at once on the
                            // receiver's thread, without the one-second debounce.
                            listener.writeJson(64, null);
                            return;
                        }
                        return;
                    }
                }
            };
        }

        private void unregisterObserver() {
            try {
                ComponentProvider.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            } catch (Exception e) {
                Logger.infoWithCause("systemphnprd", "", e);
            }
        }

        private void unregisterStateReceiver() {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is logged and ignored here.
                ComponentProvider.getContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Logger.infoWithCause("systemphnprd", "", e);
            }
        }

        private HandlerWrapper initCallback() {
            // The handler runs on the SignalThreads listener thread; the message's first int is
            // the code from notifyState, and obj becomes the JSON payload when it is a JSONObject.
            return SupportRegistry.getThreadManager().newHandler(SignalThreads.getListener(), new MessageCallback() {
                @Override
                public void handleMessage(int i, int i2, int i3, Object obj) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("phone state changed:");
                    sb.append(i);
                    Logger.info("systemphnprd", sb.toString());
                    JSONObject jSONObject = null;
                    // Maps each code back to its mask bit, e.g. code 3 (connectivity) writes 4 and
                    // code 7 (scan setting) writes 128; unknown codes are ignored, and the sink is
                    // read at delivery time.
                    switch (i) {
                        case 1:
                            JsonSink jsonSink = SystemStateMonitor.this.listener;
                            long j = 1;
                            // Every notifyState call shown passes null, so the sink receives a
                            // null JSONObject.
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink.writeJson(j, jSONObject);
                            return;
                        case 2:
                            JsonSink jsonSink2 = SystemStateMonitor.this.listener;
                            long j2 = 2;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink2.writeJson(j2, jSONObject);
                            return;
                        case 3:
                            JsonSink jsonSink3 = SystemStateMonitor.this.listener;
                            long j3 = 4;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink3.writeJson(j3, jSONObject);
                            return;
                        case 4:
                            JsonSink jsonSink4 = SystemStateMonitor.this.listener;
                            long j4 = 8;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink4.writeJson(j4, jSONObject);
                            return;
                        case 5:
                            JsonSink jsonSink5 = SystemStateMonitor.this.listener;
                            long j5 = 16;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink5.writeJson(j5, jSONObject);
                            return;
                        case 6:
                            JsonSink jsonSink6 = SystemStateMonitor.this.listener;
                            long j6 = 32;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink6.writeJson(j6, jSONObject);
                            return;
                        case 7:
                            JsonSink jsonSink7 = SystemStateMonitor.this.listener;
                            long j7 = 128;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink7.writeJson(j7, jSONObject);
                            return;
                        case 8:
                            JsonSink jsonSink8 = SystemStateMonitor.this.listener;
                            long j8 = 256;
                            if (obj instanceof JSONObject) {
                                jSONObject = (JSONObject)obj;
                            }
                            jsonSink8.writeJson(j8, jSONObject);
                            return;
                        default:
                            return;
                    }
                }
            });
        }

        /**
         * Created on the first notifyState call, not in the constructor.
         */
        private HandlerWrapper sink;

        // Coalesces repeated events of the same kind into one delivery a second later
        final void notifyState(int i, Object obj)
        {
            // Double-checked creation under the class lock, so concurrent first events build only
            // one handler.
            if (sink == null) {
                synchronized (SystemStateMonitorImpl.class) {
                    if (sink == null) {
                        sink = initCallback();
                    }
                }
            }
            // Removing a pending message of the same code before reposting makes a burst collapse
            // into one delivery 1000 ms after its last event; e.g. SCREEN_OFF at t=0 and SCREEN_ON
            // at t=400 ms give a single writeJson(32) at t=1400 ms.
            sink.removeMessages(i);
            sink.sendMessageDelayed(i, 0, 0, obj, 1000L);
        }


    }

    public static SystemStateMonitor getInstance() {
        return instance;
    }

    @Override
    public StateChecker create() {
        return newChecker();
    }

    /**
     * Builds a separate impl on each call, with its own registration flags but sharing the outer
     * listener field; only create() supplies the cached one.
     */
    public StateChecker newChecker() {
        return new SystemStateMonitorImpl();
    }

    /**
     * Each StateChecker method forwards to the impl built on first use by get().
     */
    @Override
    public boolean checkStateWith(JsonSink listener, CellRequest cellRequest) {
        return get().checkStateWith(listener, cellRequest);
    }

    @Override
    public boolean checkState(JsonSink listener) {
        return get().checkState(listener);
    }

    @Override
    public boolean isActive() {
        return get().isActive();
    }

    @Override
    public boolean isSuspended() {
        return get().isSuspended();
    }

    @Override
    public boolean isEnabled() {
        return get().isEnabled();
    }
}
