/*
 * Runs the process's location work on one background HandlerThread through a single shared
 * instance. init stores the ConfigProvider, runs the first SDK phase and starts the thread once.
 * When the thread's looper is ready, it runs the second phase, builds the geocode client and
 * location proxy, then creates workerHandler and posts any tasks queued earlier. The location and
 * callback methods go through postTask, so their work runs on that thread in call order even when
 * called early. The geocode methods instead run on the caller's thread under the instance lock.
 */
package com.amap.android.location.engine;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.amap.android.location.nlp.DataReporter;
import com.amap.android.location.nlp.CloudConfigManager;
import com.amap.android.location.nlp.NlpLocationProxy;
import com.amap.android.location.nlp.NlpRequestFactory;
import com.amap.android.location.nlp.NlpSwitches;
import com.amap.android.location.common.SessionManager;
import com.amap.location.config.ConfigStore;
import com.amap.location.callback.CallbackRegistry;
import com.amap.location.geocode2.GeocodeClient;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.task.PeriodicTask;
import com.amap.location.support.log.Logger;
import com.amap.location.tunnel.Tunnel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NlpManager {

	/**
	 * Volatile, so the double-checked locking in getInstance does not hand out a partly built
	 * object.
	 */
	private static volatile NlpManager instance;

	private Context context;
	private Handler mainHandler;
	/**
	 * Null until the worker looper is ready; postTask uses that to choose between queueing a task
	 * and posting it.
	 */
	private volatile Handler workerHandler;
	private Thread workerThread;

	/**
	 * Holds tasks only while workerHandler is null; it is guarded by its own monitor and emptied
	 * once the tasks are posted.
	 */
	private List<Runnable> pendingTasks = new ArrayList<>();
	private NlpLocationProxy locationDispatcher;
	private GeocodeClient locationEngine;
	private ConfigProvider listener;

	/**
	 * Set once worker setup finishes; until then the geocode methods return "not init".
	 */
	private static boolean initialized = false;
	private static boolean configured = false;

	public static NlpManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new NlpManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Declared after getInstance, but static field initializers run when the class is initialized,
	 * before any call can reach getInstance, so it is set there.
	 */
	private static Object instanceLock = new Object();

	private NlpManager() {
	}

	/**
	 * Repeat calls replace context and listener, but the thread is created only once. The engine
	 * and proxy therefore keep the first call's config, while startServices reads the latest
	 * listener.
	 */
	public void init(Context ctx, final ConfigProvider config) {
		synchronized (this) {
			this.context = ctx.getApplicationContext();
			this.listener = config;
			NlpInitializer.initSdk(this.context, config);
			this.mainHandler = new Handler(Looper.getMainLooper());

			if (workerThread == null) {
				workerThread = new HandlerThread("NlpThread") {
					@Override
					protected void onLooperPrepared() {
						Logger.info("nlpmgrproxy", "loc main process looper ok");
						Looper looper = getLooper();
						NlpInitializer.initWithLooper(looper);
						locationEngine = new GeocodeClient(NlpRequestFactory.createLocationParams(config));
						locationDispatcher = new NlpLocationProxy();
						// The proxy is started before any queued task is posted, so those tasks
						// find locationDispatcher set.
						locationDispatcher.start(NlpRequestFactory.createNlpConfig(config), config.isBackgroundOnly());
						// Run the tasks that were posted before the looper was ready
						synchronized (pendingTasks) {
							// The handler is assigned inside the same lock postTask uses, so each
							// task is either queued before this flush or posted directly, and none
							// is left in the list.
							workerHandler = new Handler(looper);
							if (pendingTasks.size() > 0) {
								for (Runnable task : pendingTasks) {
									workerHandler.post(task);
								}
								pendingTasks.clear();
							}
						}

						initialized = true;
						Tunnel.notifyStatus(300011);
					}
				};
				workerThread.start();
			}
		}
	}

	public void startServices() {
		synchronized (this) {
			postTask(new Runnable() {
				@Override
				public void run() {
					// Reads listener when the task runs, not when it was posted.
					locationDispatcher.start(NlpRequestFactory.createNlpConfig(listener), listener.isBackgroundOnly());
					JSONObject loc = new JSONObject();
					try {
						loc.put("channel", "nlp");
						loc.put("div", "2.0.24");
					} catch (Exception e) {
						e.printStackTrace();
					}
					ConfigStore.getInstance().applyConfig(loc);
					SessionManager.getInstance().start();
					NlpSwitches.initSwitches();
					NlpSwitches.setCollectorActive(listener.isNetworkEnabled());
					DataReporter.setEnabled(listener.isNetworkEnabled());
					NlpSwitches.setSensorEnabled(listener.isGpsDisabled());
					CloudConfigManager.init();
					Tunnel.notifyStatus(300012);
					configured = true;
				}
			});
		}
	}

	/**
	 * Takes this, then pendingTasks; onLooperPrepared takes only pendingTasks, so the two cannot
	 * wait on each other.
	 */
	private void postTask(Runnable task) {
		synchronized (this) {
			synchronized (pendingTasks) {
				if (workerHandler == null) {
					pendingTasks.add(task);
				} else {
					workerHandler.post(task);
				}
			}
		}
	}

	public void requestLocation(final int mode, final PeriodicTask task, final boolean flag) {
		synchronized (this) {
			postTask(new Runnable() {
				@Override
				public void run() {
					Tunnel.notifyStatus(300014);
					locationDispatcher.requestLocation(mode, task, flag);
				}
			});
		}
	}

	public void stopLocation(final PeriodicTask task) {
		synchronized (this) {
			postTask(new Runnable() {
				@Override
				public void run() {
					Tunnel.notifyStatus(300016);
					locationDispatcher.submitRequest(task);
				}
			});
		}
	}

	public String reverseGeocode(double lat, double lng, int maxResults, Locale locale, List<Address> lastResult, String s) {
		synchronized (this) {
			if (!initialized || locationEngine == null) {
				return "not init";
			}
			// Only exactly (0, 0) skips the lookup and returns null with the list untouched; (0,
			// 1.5) is still looked up.
			if (lat != 0 || lng != 0) {
				try {
					Tunnel.notifyStatus(300018);
					List<Address> result = locationEngine.reverseGeocode(locale, lat, lng, maxResults, s);
					if (result != null) {
						// Results are appended, so entries already in the list stay.
						lastResult.addAll(result);
					}
					return null;
				} catch (Exception e) {
					// getMessage can return null, so a null return does not by itself mean
					// success.
					return e.getMessage();
				}
			}
		}
		return null;
	}

	public String geocode(String address, double lat1, double lng1, double lat2, double lng2, int maxResults, Locale locale, List<Address> result) {
		synchronized (this) {
			if (!initialized || locationEngine == null) {
				return "not init";
			}
			try {
				Tunnel.notifyStatus(300017);
				List<Address> addresses = locationEngine.geocode(locale, address, maxResults, lat1, lng1, lat2, lng2);
				if (addresses != null) {
					result.addAll(addresses);
				}
				return null;
			} catch (Exception e) {
				return e.getMessage();
			}
		}
	}

	/**
	 * Not synchronized; returns null until the worker looper is ready.
	 */
	public NlpLocationProxy getDispatcher() {
		return locationDispatcher;
	}

	public void sendCallback(final LocationCallback callback) {
		synchronized (this) {
			postTask(new Runnable() {
				@Override
				public void run() {
					CallbackRegistry.getInstance().register(callback);
				}
			});
		}
	}
}
