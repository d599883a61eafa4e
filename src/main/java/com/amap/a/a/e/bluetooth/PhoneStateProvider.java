/*
 * Reports phone state changes to a JsonSink through a singleton facade that lazily builds one
 * PhoneStateImpl and forwards each StateChecker call to it. checkStateWith reads a bit mask from
 * the sink and registers a broadcast receiver for the matching actions and, for bit 128, an
 * observer on the wifi_scan_always_enabled setting. Both turn events into message ids 1 to 8 for
 * dispatchEvent, which delays each by one second and drops a pending copy of the same id. The
 * handler maps each id back to its mask bit and writes it to the sink; shutdown is written at once
 * as 64.
 */
package com.amap.a.a.e.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.provider.AmapLocationProvider;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.a.a.e.util.SystemServices;

import org.json.JSONObject;

/**
 * The facade and the PhoneStateImpl it builds share the StateChecker interface; because every
 * method goes through get(), whichever method is called first creates the implementation.
 */
public class PhoneStateProvider
        extends Lazy<StateChecker>
        implements StateChecker {
    /**
     * Single facade created when the class loads and returned by getInstance(), so all callers
     * share one lazily built implementation.
     */
    private static final PhoneStateProvider INSTANCE = new PhoneStateProvider();
    /**
     * Sink that receives event flags; it is set by checkStateWith and read by the receiver and the
     * dispatch handler, so the receiver's null check drops broadcasts that arrive before the first
     * checkStateWith.
     */
    private JsonSink callback;

    @Override
    public StateChecker create() {
        // Called by Lazy.get() while it holds its lock; delegates to createImpl().
        return createImpl();
    }

    public static PhoneStateProvider getInstance() {
        return INSTANCE;
    }

    public StateChecker createImpl() {
        return new PhoneStateImpl();
    }

    @Override
    public boolean checkStateWith(JsonSink sink, CellRequest request) {
        return get().checkStateWith(sink, request);
    }

    @Override
    public boolean checkState(JsonSink sink) {
        return get().checkState(sink);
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

    /**
     * 手机状态变化实现类，包括GPS、蓝牙、Wifi、网络、关机、息屏等状态变化
     */
    class PhoneStateImpl
            implements StateChecker {
        /**
         * Log tag used by every log call in this implementation.
         */
        private final String tag = "systemphnprd";

        /**
         * Handler for delayed event delivery; initDispatcher creates it on the first
         * dispatchEvent, not in the constructor.
         */
        private HandlerWrapper dispatcher;
        /**
         * These flags track current registrations so that a repeated checkStateWith removes the
         * old receiver and observer before it registers new ones.
         */
        private boolean receiverRegistered = false;
        private boolean observerRegistered = false;
        // 监听wifi扫描总开关的内容观察者
        private ContentObserver observer;
        // 监听手机状态变化的广播接收器
        private BroadcastReceiver receiver;

        /**
         * Picks the looper for the observer's handler: the SignalThreads callback thread when one
         * exists, otherwise the main looper, so onChange runs on that thread before it reaches
         * dispatchEvent.
         */
        PhoneStateImpl() {
            Looper looper = null;
            if (SignalThreads.getCallback() != null) {
                looper = SignalThreads.getCallback().getLooper();
            } else {
                looper = Looper.getMainLooper();
            }
            observer = new ScanAlwaysObserver(this, new Handler(looper));
            final PhoneStateImpl impl = this;
            // 手机状态广播接收器
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Null intents are ignored, and so is every broadcast until checkStateWith has
                    // set callback.
                    if (intent == null || callback == null) {
                        return;
                    }
                    // Each matched action becomes a message id, not a mask bit: for example,
                    // CONNECTIVITY_ACTION is sent as id 3 and the handler later writes it as flag
                    // 4. Shutdown alone bypasses dispatchEvent and is written straight to the sink
                    // as 64.
                    if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                            "android.location.MODE_CHANGED".equals(intent.getAction())) {
                        // gps服务状态变化
                        impl.dispatchEvent(1, null);
                    } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED
                            .equals(intent.getAction())) {
                        // 处于飞行模式
                        impl.dispatchEvent(2, null);
                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                            .getAction())) {
                        // 网络连接变化
                        impl.dispatchEvent(3, null);
                    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
                                    .getAction()) ||
                                    WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE
                                            .equals(intent.getAction())) {
                        // wifi开关状态变化
                        impl.dispatchEvent(4, null);
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                            .equals(intent.getAction())) {
                        // wifi连接状态变化
                        impl.dispatchEvent(5, null);
                    } else if (Intent.ACTION_SCREEN_ON.equals(intent
                                    .getAction()) ||
                                    Intent.ACTION_SCREEN_OFF.equals(intent
                                            .getAction())) {
                        // 灭屏、亮屏
                        impl.dispatchEvent(6, null);
                    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent
                            .getAction())) {
                        // 蓝牙开关状态变化
                        int state = intent.getIntExtra(
                                BluetoothAdapter.EXTRA_STATE, 0);
                        // Only the settled ON and OFF states are reported; transitional
                        // broadcasts, and a missing extra read as 0, dispatch nothing.
                        if (state == BluetoothAdapter.STATE_ON
                                || state == BluetoothAdapter.STATE_OFF) {
                            impl.dispatchEvent(8, null);
                        }
                    } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                        // 关机
                        callback.writeJson(64, null);
                    }
                }
            };
        }

        /**
         * 按sink中的事件标志注册手机状态广播接收器和wifi扫描总开关监听
         */
        @Override
        public boolean checkStateWith(JsonSink sink, CellRequest request) {
            // Stores the sink in the outer field, replacing any sink from an earlier call, so all
            // later events go to the newest sink.
            callback = sink;
            // The sink's timestamp is read as a bit mask of wanted events. Example: a mask of 261
            // (1, 4 and 256) adds the provider/mode, connectivity and Bluetooth actions; bit 128
            // is handled below by the observer, not by the filter.
            long flag = sink.getTimestamp();

            IntentFilter filter = new IntentFilter();
            if ((flag & 1) == 1) {
                // 位置变化
                filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
                filter.addAction("android.location.MODE_CHANGED");

            }
            if ((flag & 2) == 2) {
                // 飞行模式
                filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            }
            if ((flag & 4) == 4) {
                // 网络连接
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }
            if ((flag & 8) == 8) {
                // wifi开关状态
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
            }
            if ((flag & 16) == 16) {
                // wifi连接状态
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            }
            if ((flag & 32) == 32) {
                // 亮灭屏
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
            }
            if ((flag & 64) == 64) {
                // 关机
                filter.addAction(Intent.ACTION_SHUTDOWN);
            }
            if ((flag & 256) == 256) {
                // 蓝牙开关
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            }

            // Removes the earlier registrations before registering again, so the new filter
            // replaces the old one and the observer is not added a second time.
            if (receiverRegistered) {
                unregisterReceiver2();
            }
            if (observerRegistered) {
                unregisterObserver();
            }

            // The result is true when the observer or the receiver registered; a mask with none of
            // the handled bits leaves it false.
            boolean ret = false;
            // 监听强制扫描wifi总开关
            // 设置了此标志时注册内容观察者
            if ((flag & 128) == 128) {
                // With notifyForDescendants false, only the exact setting URI triggers the
                // observer; a failed registration is logged and does not set the flag or the
                // result.
                try {
                    AmapLocationProvider.getContext().getContentResolver()
                            .registerContentObserver(
                                    Settings.Global.getUriFor("wifi_scan_always_enabled"),
                                    false,
                                    observer);
                    observerRegistered = true;
                    ret = true;
                } catch (Exception e) {
                    Logger.infoWithCause(tag, "", e);
                }
            }
            // 开启普通的手机状态变化的广播接收器
            if (filter.countActions() > 0) {
                // The receiver is registered only when some action was added, so a mask of just
                // 128, or of 0, registers no receiver.
                try {
                    AmapLocationProvider.getContext().registerReceiver(receiver, filter);
                    receiverRegistered = true;
                    ret = true;
                } catch (Exception e) {
                    Logger.infoWithCause(tag, "", e);
                }
            }
            return ret;
        }

        /**
         * 取消receiver的注册
         */
        @Override
        public boolean checkState(JsonSink sink) {
            // Only the receiver is removed here; the content observer stays registered until a
            // later checkStateWith replaces it. The sink argument is unused and the result is
            // always true.
            if (receiverRegistered) {
                unregisterReceiver2();
                receiverRegistered = false;
            }
            return true;
        }

        /**
         * 是否处于飞行模式
         */
        @Override
        public boolean isActive() {
            // A non-zero AIRPLANE_MODE_ON value means airplane mode is on; any exception is logged
            // and reported as false.
            ContentResolver cr = AmapLocationProvider.getContext().getContentResolver();
            try {
                return Settings.Global.getInt(cr,
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            } catch (SecurityException e) {
                Logger.infoWithCause(tag, "", e);
            } catch (Throwable e) {
                Logger.infoWithCause(tag, "", e);
            }
            return false;
        }

        /**
         * 定位服务是否开启
         */
        @Override
        public boolean isSuspended() {
            // Returns whether LocationManager reports location services as enabled.
            return SystemServices.getLocationManager().isLocationEnabled();
        }

        @Override
        public boolean isEnabled() {
            // Returns whether PowerManager reports the device as interactive, which means the
            // screen is on.
            return SystemServices.getPowerManager().isInteractive();
        }

        /**
         * 解除注册Content观察者
         */
        private void unregisterObserver() {
            // Any exception is logged and swallowed, so cleanup never throws to checkStateWith.
            try {
                AmapLocationProvider.getContext().getContentResolver()
                        .unregisterContentObserver(observer);
            } catch (Exception e) {
                Logger.infoWithCause(tag, "", e);
            }
        }

        /**
         * 解除注册手机状态广播接收器
         */
        private void unregisterReceiver2() {
            // Android throws IllegalArgumentException for a receiver that is not registered; that
            // exception and any other is only logged.
            try {
                AmapLocationProvider.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Logger.infoWithCause(tag, "", e);
            }
        }

        /**
         * 处理监听到的手机状态变化的事件，延迟1秒分发，同类事件只保留最后一次
         */
        final void dispatchEvent(int what, Object obj) {
            // Lazily creates the shared handler; the class-level lock ensures that concurrent
            // first events from the observer thread and the receiver thread create only one
            // handler.
            if (dispatcher == null) {
                synchronized (PhoneStateImpl.class) {
                    if (dispatcher == null) {
                        initDispatcher();
                    }
                }
            }
            // Removing a pending message with the same id before resending debounces bursts:
            // connectivity broadcasts at 0, 300 and 800 ms yield one id-3 message at about 1800
            // ms. Different ids do not cancel each other.
            dispatcher.removeMessages(what);
            dispatcher.sendMessageDelayed(what, 0, 0, obj, 1000);
        }

        private void initDispatcher() {
            final PhoneStateImpl impl = this;
            // Messages run on the SignalThreads callback thread through a HandlerWrapper from the
            // shared thread manager.
            dispatcher = SupportRegistry.getThreadManager()
                    .newHandler(SignalThreads.getCallback(), new MessageCallback() {
                        @Override
                        public void handleMessage(int msgId, int arg1, int arg2, Object obj) {
                            Logger.info(tag, "phone state changed:" + msgId);
                            // jobj stays null, so the sink receives obj only when obj is a
                            // JSONObject; the callers shown all pass null, so their writes carry
                            // no JSON.
                            JSONObject jobj = null;
                            // Ids map to bits as 1 to 1, 2 to 2, 3 to 4, 4 to 8, 5 to 16, 6 to 32,
                            // 7 to 128 and 8 to 256, the same bits that checkStateWith reads from
                            // the mask.
                            switch (msgId) {
                                case 1:
                                    // gps服务开关
                                    callback.writeJson(1,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 2:
                                    // 飞行模式
                                    callback.writeJson(2,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 3:
                                    // 网络连接变化
                                    callback.writeJson(4,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 4:
                                    // wifi开关
                                    callback.writeJson(8,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 5:
                                    // wifi连接
                                    callback.writeJson(16,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 6:
                                    // 亮灭屏
                                    callback.writeJson(32,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 7:
                                    // 设置强制扫描wifi开关
                                    callback.writeJson(128,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                case 8:
                                    // 蓝牙开关状态
                                    callback.writeJson(256,
                                            (obj instanceof JSONObject) ?
                                                    (JSONObject) obj : jobj);
                                    break;
                                // Unknown ids are ignored and nothing is written to the sink.
                                default:
                                    break;
                            }
                        }
                    });
        }
    }
}
