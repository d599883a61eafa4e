/*
 * Loads a cloud configuration and keeps it fresh for registered listeners. start creates one
 * worker handler. On that handler it reads the JSON text stored under "config" and gives each
 * listener onCloudUpdated with it, or onLocalLoadFailed when nothing is stored. It then sends an
 * async request for the current configuration. A 200 reply whose body parses as a JSON object is
 * stored and handed to every listener, again on the handler. A listener added after that first
 * delivery hears only from later fetches.
 */
package com.amap.location.cloud;

import com.amap.location.cloud.listener.CloudListener;
import com.amap.location.cloud.net.HttpsSwitch;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.NetworkClient;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.support.prefs.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The cloud configuration. start hands the listeners, on the worker looper, the configuration
 * stored by the last run, then asks the cloud host for the current one, which is stored and
 * handed on when it is valid JSON.
 */
public class CloudManager {
    /**
     * Host the configuration is fetched from; HttpsSwitch.cloudHttps picks https.
     */
    public static String host = "cloud.location-service.example";

    /**
     * The one shared instance, so one handler and one listener list serve every caller of
     * getInstance.
     */
    private static final CloudManager INSTANCE = new CloudManager();

    private static Preferences prefs;

    /**
     * A CopyOnWriteArrayList lets addListener run on any thread while the handler walks the list.
     * Each loop sees a snapshot, so a listener added mid-loop waits for the next delivery.
     */
    private final List<CloudListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null until the first start and doubles as the started flag; nothing shown resets it.
     */
    private HandlerWrapper handler;

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    public void addListener(CloudListener listener) {
        listeners.add(listener);
    }

    /**
     * Because it is synchronized around the null check, repeated or concurrent calls create the
     * handler and post the load-and-fetch only once.
     */
    public synchronized void start() {
        if (handler != null) {
            return;
        }
        // All listener callbacks and preference writes run on this handler, so listeners get them
        // in order.
        handler = SupportRegistry.getThreadManager().newHandler(SupportRegistry.getCellRequest(), null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null default means "never stored"; any stored string, even an empty one,
                // goes to onCloudUpdated.
                String stored = prefs().getString("config", null);
                for (CloudListener listener : listeners) {
                    if (stored == null) {
                        listener.onLocalLoadFailed();
                    } else {
                        listener.onCloudUpdated(new CloudResult(stored));
                    }
                }
                // Run after the stored config is handed on, so listeners see the old config before
                // any fetched one.
                fetch();
            }
        });
    }

    private void fetch() {
        RequestConfig request = new RequestConfig();
        request.url = (HttpsSwitch.cloudHttps ? "https://" : "http://") + host + "/cloud/config";
        try {
            request.body = new JSONObject().put("product", DeviceInfo.getProductId())
                    .put("version", DeviceInfo.getAppVersion()).toString().getBytes("UTF-8");
        } catch (Exception e) {
            // If the body cannot be built, the fetch is dropped without a log or a retry, and the
            // stored config stays.
            return;
        }
        request.addSecurityHeaders();
        SupportRegistry.getNetworkClient().executeAsync(request, new NetworkClient.ResponseCallback() {
            @Override
            public void onResult(HttpResponse response, RequestConfig config) {
                // A null response, any status but 200, or an empty body only logs; nothing is
                // stored or delivered.
                if (response == null || response.statusCode != 200 || response.data == null) {
                    Logger.info("CloudManager", "cloud config not fetched");
                    return;
                }
                try {
                    // Parsing and re-serializing rejects a body that is not a JSON object (the
                    // throw lands in the catch below) and stores the canonical form.
                    final String json = new JSONObject(new String(response.data, "UTF-8")).toString();
                    // Posting moves the storing and the delivery from the network callback onto
                    // the handler thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prefs().putString("config", json);
                            prefs().apply();
                            for (CloudListener listener : listeners) {
                                listener.onCloudUpdated(new CloudResult(json));
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.debugCause("CloudManager", e);
                }
            }
        });
    }

    /**
     * One store for the put and its apply: the provider hands out a new store per call.
     */
    private static Preferences prefs() {
        if (prefs == null) {
            prefs = SupportRegistry.getPrefsProvider().getPrefs("sp_cloud");
        }
        return prefs;
    }
}
