/*
 * Sets up the location process at application start: it fills the global NlpSettings fields,
 * initializes NlpManager with a ConfigProvider from NlpConfig, enables crash logging and registers
 * broadcast receivers. Whether the location services start right away depends on the vendor
 * string. For one vendor they wait until a global setting reports agreement, which is checked at
 * startup and again on each matching broadcast. For any other vendor they start at once. The
 * shared static permissionAgreed records this, and checkOnePlusPermission reads and sets it under
 * permissionLock.
 */
package com.amap.android.location;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import com.amap.android.location.common.NlpSettings;
import com.amap.android.location.engine.NlpManager;
import com.amap.android.location.network.NetworkLocationService;
import com.amap.android.location.network.NetworkProvider;
import com.amap.android.location.nlp.NlpLogBridge;
import com.amap.location.support.log.Logger;
import com.autonavi.common.tool.CrashLogUtil;

public class NlpApplication extends Application {

	/**
	 * Null until onCreate runs, and checkOnePlusPermission dereferences it, so that method must
	 * not run before then.
	 */
	private static Context appContext;

	/**
	 * Only ever moves from false to true; once it is set, checkOnePlusPermission skips the
	 * settings read.
	 */
	private static boolean permissionAgreed = false;
	private static Object permissionLock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();

		// These must be set before NlpManager.init, because initSdk copies the debug flag and the
		// version fields into SupportRegistry and DeviceInfo.
		NlpSettings.debugEnabled = false;
		NlpSettings.version = "6.0.09_a072";
		NlpSettings.versionCode = 6009;
		NlpSettings.sensorEnabled = NlpConfig.isSensorEnabled();
		NlpSettings.passiveEnabled = NlpConfig.isPassiveEnabled();

		NlpManager.getInstance().init(appContext, NlpConfig.createConfigProvider());

		Logger.debug("NlpApplication", "初始化厂商 : " + NlpConfig.getVendor());
		CrashLogUtil.initCrashLog(new NlpCrashDataSource(false, this, NlpConfig.getVendor()));

		IntentFilter shutdownFilter = new IntentFilter();
		shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);
		// A failed registration is swallowed so the rest of startup still runs.
		try {
			getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.debug("NlpApplication", "@_32_2_1_@");
					NlpCrashDataSource.disable();
				}
			}, shutdownFilter);
		} catch (Exception ignored) {
		}

		if ("onePlus".equals(NlpConfig.getVendor())) {
			checkOnePlusPermission();
			// The receiver is registered only while agreement is missing; each broadcast rereads
			// the setting and refreshes the provider's enabled state.
			if (!permissionAgreed) {
				IntentFilter permFilter = new IntentFilter();
				permFilter.addAction("oneplus.intent.action.PERMISSION_AGREE_CHANGE");
				try {
					getApplicationContext().registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (context == null || intent == null) {
								return;
							}
							Logger.debug("NlpApplication", "一加开机广播");
							checkOnePlusPermission();
							NetworkProvider.refreshEnabledState();
						}
					}, permFilter);
				} catch (Throwable ignored) {
				}
			}
		} else {
			NlpManager.getInstance().startServices();
			// Setting the flag here makes checkOnePlusPermission return true without reading
			// settings.
			permissionAgreed = true;
		}

		if ("vivo".equals(NlpConfig.getVendor())) {
			IntentFilter vivoFilter = new IntentFilter();
			vivoFilter.addAction("android.vivo.bbklog.action.CHANGED");
			try {
				getApplicationContext().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent == null) {
							return;
						}
						String status = intent.getStringExtra("adblog_status");
						// A status of "on" enables debug logging, any other non-empty value
						// disables it, and a missing or empty extra leaves it as it was.
						if (!TextUtils.isEmpty(status)) {
							NlpLogBridge.setDebug(status.equals("on"));
						}
					}
				}, vivoFilter);
			} catch (Exception ignored) {
			}
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Reads the global setting, where 1 means agreed and an absent value gives the default -1,
	 * which leaves the flag false. A read that throws counts as agreed. Services are started only
	 * on the call that first sets the flag, so this method starts them at most once.
	 */
	public static boolean checkOnePlusPermission() {
		synchronized (permissionLock) {
			if (!permissionAgreed && "onePlus".equals(NlpConfig.getVendor())) {
				try {
					int value = Settings.Global.getInt(appContext.getContentResolver(), "oneplus_permission_agree", -1);
					permissionAgreed = (value == 1);
					Logger.debug("NlpApplication", "mPermissionAgreeReceiver value : " + value);
				} catch (Throwable ignored) {
					permissionAgreed = true;
				}
				if (permissionAgreed) {
					NlpManager.getInstance().startServices();
					NetworkLocationService.ensureLocationEnabled(appContext);
				}
			}
		}
		return permissionAgreed;
	}
}
