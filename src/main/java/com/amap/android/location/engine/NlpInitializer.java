/*
 * Initializes the shared location SDK in two phases, each run once under the class lock. initSdk
 * does the setup that needs only a Context: package info, the support registry, storage paths,
 * DeviceInfo fields and the registered providers. initWithLooper registers the pieces bound to a
 * Looper and starts data reporting. NlpManager calls initSdk on the caller's thread before
 * starting its worker thread, and initWithLooper from that thread once its looper is ready, so in
 * that path the first phase finishes before the second begins.
 */
package com.amap.android.location.engine;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.amap.android.location.common.NlpSettings;
import com.amap.android.location.common.PackageInfoReader;
import com.amap.android.location.nlp.DataReporter;
import com.amap.android.location.nlp.NlpHttpAdapter;
import com.amap.android.location.nlp.NlpLogBridge;
import com.amap.android.location.nlp.NlpSwitches;
import com.amap.location.device.provider.ProviderFactory;
import com.amap.location.device.provider.ProviderSource;
import com.amap.location.device.identity.DeviceIdFactory;
import com.amap.location.database.DbHelperProvider;
import com.amap.provider.AmapLocationProvider;
import com.amap.provider.TimeHolder;
import com.amap.location.device.ContextHolder;
import com.amap.location.device.DeviceInfoProvider;
import com.amap.location.security.NativeCoreWrapper;
import com.amap.location.storage.PrefStoreFactory;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.ManufacturerUtils;
import com.sdk.identity.AppIdUtil;

public class NlpInitializer {

	/**
	 * Each flag is set only at the end of its method, so if a step throws, the next call runs that
	 * whole phase again.
	 */
	private static boolean initialized = false;
	private static boolean looperInitialized = false;

	public static void initSdk(Context ctx, ConfigProvider config) {
		synchronized (NlpInitializer.class) {
			// Later calls return here and ignore the Context and ConfigProvider they pass.
			if (initialized) {
				initialized = true;
				return;
			}

			NlpSettings.packageInfo = PackageInfoReader.read(ctx, ctx.getPackageName());
			ContextHolder.setContext(ctx);
			SupportRegistry.init(ctx);
			SupportRegistry.debugEnabled = NlpSettings.debugEnabled;
			SupportRegistry.register(new ProviderFactory());

			// Fall back to "sdcard/" when a directory cannot be resolved
			String filesDir = "sdcard/";
			String cacheDir = "sdcard/";
			try {
				filesDir = ctx.getFilesDir().getAbsolutePath();
				// getExternalFilesDir returns null when shared storage is unavailable, and the
				// resulting exception is caught after filesDir is already set. That leaves a real
				// filesDir and the fallback cacheDir.
				cacheDir = ctx.getExternalFilesDir(null).getAbsolutePath();
			} catch (Exception e) {
				Logger.logError(e);
			}

			SupportRegistry.setStoragePaths(filesDir, cacheDir);
			DeviceInfo.setPackageName(ctx.getPackageName());
			DeviceInfo.setAppVersion(NlpSettings.version);
			DeviceInfo.setVersionName(NlpSettings.version);
			// The int becomes a string; for example, 6009 becomes "6009".
			DeviceInfo.setVersionCode("" + NlpSettings.versionCode);
			DeviceInfo.setProduct(NlpSettings.product);
			DeviceInfo.setCollectorInfo(NlpSwitches.getCollectorInfo());
			DeviceInfo.setAppPackage(ctx.getPackageName());
			// A type set before this call, meaning any value other than -1, is kept.
			if (DeviceInfo.getProviderType() == -1) {
				DeviceInfo.setProviderType((byte) 2);
			}

			DeviceInfo.setAppId(AppIdUtil.getAppId(ctx));
			DeviceInfo.setAppKey(config.getAppKey());
			DeviceInfo.setSecretKey(config.getSecretKey());

			DeviceInfoProvider.DeviceOptions opts = new DeviceInfoProvider.DeviceOptions();
			// The manufacturer is upper-cased and trimmed before the comparison, so letter case
			// and surrounding spaces do not matter.
			opts.limited = "XIAOMI".equals(Build.MANUFACTURER.toUpperCase().trim());
			opts.enabled = config.isOfflineAllowed();
			DeviceInfoProvider deviceProvider = new DeviceInfoProvider(opts);
			DeviceInfo.setProvider(deviceProvider);

			SupportRegistry.register(new NativeCoreWrapper(ContextHolder.getContext()));
			SupportRegistry.register(new PrefStoreFactory());
			// The ids are kept by the device info provider, in the prefs registered just above.
			SupportRegistry.register(new DeviceIdFactory());
			SupportRegistry.register(new DbHelperProvider());

			// On API 28 and above, for the two manufacturers checked, lastUpdateTime is preset to 12000.
			if (DeviceInfo.getSdkInt() >= 28 && (ManufacturerUtils.isHuawei() || ManufacturerUtils.isHonor())) {
				TimeHolder.lastUpdateTime = 12000L;
			}

			SupportRegistry.register(new AmapLocationProvider());
			NlpLogBridge.init();
			initialized = true;
		}
	}

	/**
	 * Only the first call does anything: the ProviderSource is bound to that call's looper, and a
	 * later call with another looper is ignored.
	 */
	public static void initWithLooper(Looper looper) {
		synchronized (NlpInitializer.class) {
			if (!looperInitialized) {
				ProviderSource providerSource = new ProviderSource(looper);
				SupportRegistry.register(providerSource);
				SupportRegistry.getComponentProvider().start(providerSource);
				SupportRegistry.register(new NlpHttpAdapter());
				DataReporter.start();
				looperInitialized = true;
				Logger.info("sdkinit", "nlp-sdk init-when-create end");
				return;
			}
		}
	}
}
