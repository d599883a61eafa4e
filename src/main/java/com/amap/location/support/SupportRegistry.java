/*
 * Holds the process's pluggable parts in static volatile fields, so a registration on one thread
 * is seen by all others without locking. Call init with a Context first, then register each part.
 * Until a part is registered its getter returns null. The network client is the exception: it
 * starts as a NoOpNetworkClient, so it is never null. Clock, ThreadManager and SystemInfo are
 * fixed instances created with the class, so their getters never return null. SystemInfo reads the
 * static context and componentProvider, so some of its answers depend on that startup order.
 */
package com.amap.location.support;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.support.db.DatabaseFactory;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.log.LogSink;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.ComponentProvider;
import com.amap.location.support.net.NetworkClient;
import com.amap.location.support.net.NoOpNetworkClient;
import com.amap.location.support.prefs.PrefsProvider;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.thread.WorkThread;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.NetworkUtils;

/**
 * Process-wide registry of the engine's pluggable parts: the app registers its implementations at
 * start, and the engine reads them back through the accessors here.
 */
public class SupportRegistry {
    /**
     * Public and written directly; nothing in this class reads it.
     */
    public static volatile boolean debugEnabled;

    private static volatile Context context;
    private static volatile ComponentProvider componentProvider;
    /**
     * Starts as a no-op client so getNetworkClient returns a usable object before the app
     * registers one; register replaces it.
     */
    private static volatile NetworkClient networkClient = new NoOpNetworkClient();
    private static volatile PrefsProvider prefsProvider;
    private static volatile DatabaseFactory databaseFactory;
    private static volatile INativeAbility nativeAbility;
    private static volatile CellRequest cellRequest;
    private static final Clock CLOCK = new Clock();
    private static final ThreadManager THREADS = new ThreadManager();
    private static final SystemInfo SYSTEM_INFO = new SystemInfo();

    /**
     * Keeps the application context when there is one, so the registry does not hold a
     * shorter-lived component. ctx must not be null, or this throws NullPointerException. A second
     * call replaces the stored context.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * filesDir becomes FileUtils' default path and cacheDir its sdcard path.
     */
    public static void setStoragePaths(String filesDir, String cacheDir) {
        FileUtils.setDefaultPath(filesDir);
        FileUtils.setSdcardPath(cacheDir);
    }

    /**
     * Takes each part by the roles it implements; an object may fill several roles.
     */
    public static void register(Object part) {
        // The checks are independent ifs, not else-ifs. A later register for the same role
        // replaces the earlier part. A null part matches no instanceof test and changes nothing.
        if (part instanceof LogSink) {
            // Log sinks go to Logger rather than to a field here, so this class has no getter for
            // them.
            Logger.setSink((LogSink) part);
        }
        if (part instanceof PrefsProvider) {
            prefsProvider = (PrefsProvider) part;
        }
        if (part instanceof DatabaseFactory) {
            databaseFactory = (DatabaseFactory) part;
        }
        if (part instanceof INativeAbility) {
            nativeAbility = (INativeAbility) part;
        }
        if (part instanceof ComponentProvider) {
            componentProvider = (ComponentProvider) part;
        }
        if (part instanceof NetworkClient) {
            networkClient = (NetworkClient) part;
        }
        if (part instanceof CellRequest) {
            cellRequest = (CellRequest) part;
        }
    }

    public static Clock getClock() {
        return CLOCK;
    }

    public static ThreadManager getThreadManager() {
        return THREADS;
    }

    public static ComponentProvider getComponentProvider() {
        return componentProvider;
    }

    public static NetworkClient getNetworkClient() {
        return networkClient;
    }

    public static PrefsProvider getPrefsProvider() {
        return prefsProvider;
    }

    public static DatabaseFactory getDatabaseFactory() {
        return databaseFactory;
    }

    public static INativeAbility getNative() {
        return nativeAbility;
    }

    /**
     * The looper of the location worker thread, once the app has registered it.
     */
    public static CellRequest getCellRequest() {
        return cellRequest;
    }

    public static SystemInfo getSystemInfo() {
        return SYSTEM_INFO;
    }

    /**
     * Wall-clock and monotonic time.
     */
    public static class Clock {
        /**
         * Wall-clock time, which jumps when the device time is changed; use elapsedRealtime for
         * intervals.
         */
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        /**
         * Monotonic milliseconds since boot, including deep sleep.
         */
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }

    /**
     * Creates worker threads and the handlers that run on them.
     */
    public static class ThreadManager {
        /**
         * Creates a fresh WorkThread on each call; the registry keeps no reference to it, so the
         * caller owns it.
         */
        public WorkThread newThread(String name, int priority, ThreadStartListener listener) {
            return new WorkThread(name, priority, listener);
        }

        /**
         * The handler is bound to the request's looper, so its messages run on that thread;
         * callback may be null.
         */
        public HandlerWrapper newHandler(CellRequest request, MessageCallback callback) {
            return new HandlerWrapper(request, callback);
        }

        public Looper currentLooper() {
            // Null on a thread that has no Looper prepared.
            return Looper.myLooper();
        }

        public Thread currentThread() {
            return Thread.currentThread();
        }
    }

    /**
     * Connectivity, power and operator state of the device.
     */
    public static class SystemInfo {
        /**
         * 0 without a connection, 1 on mobile data, 2 on Wi-Fi.
         */
        public int getNetworkType() {
            // Reads NetworkUtils' cached type rather than asking the system on each call.
            return NetworkUtils.getCachedNetworkType();
        }

        public boolean isWifiConnected() {
            // True only for type 2; mobile data (1) or no connection (0) gives false.
            return getNetworkType() == 2;
        }

        public boolean isCharging() {
            // Uses the context stored by init, so calling this before init throws
            // NullPointerException; a missing battery service reports not charging.
            BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return battery != null && battery.isCharging();
        }

        public String getNetworkOperator() {
            // Null until a ComponentProvider is registered; after that, the key of its collector.
            return componentProvider == null ? null : componentProvider.getCollector().getKey();
        }
    }
}
