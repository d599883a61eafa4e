/*
 * Holds fixed configuration values as static getters, and createConfigProvider wraps them in a
 * ConfigProvider whose methods call those getters each time they are asked. NlpApplication reads
 * some getters directly, such as the vendor, sensor and passive flags, while NlpInitializer and
 * NlpManager read their values through the provider.
 */
package com.amap.android.location;

import com.amap.android.location.engine.ConfigProvider;

public class NlpConfig {

	public static ConfigProvider createConfigProvider() {
		// Builds a new anonymous provider on every call; isDefaultEnabled and isBackgroundOnly are
		// fixed inside it instead of delegating to a static getter.
		return new ConfigProvider() {
			@Override
			public boolean isDefaultEnabled() {
				return true;
			}

			@Override
			public boolean isNetworkEnabled() {
				return NlpConfig.isNetworkEnabled();
			}

			@Override
			public boolean isBackgroundOnly() {
				return false;
			}

			@Override
			public boolean isGpsDisabled() {
				return NlpConfig.isGpsDisabled();
			}

			@Override
			public boolean isCacheDisabled() {
				return NlpConfig.isCacheDisabled();
			}

			@Override
			public String getServiceName() {
				return NlpConfig.getServiceName();
			}

			@Override
			public String getAppKey() {
				return NlpConfig.getAppKey();
			}

			@Override
			public int getTimeoutMillis() {
				return NlpConfig.getTimeoutMillis();
			}

			@Override
			public boolean isOfflineAllowed() {
				return NlpConfig.isOfflineAllowed();
			}

			@Override
			public int getMaxConcurrency() {
				return NlpConfig.getMaxConcurrency();
			}

			@Override
			public boolean isBackgroundDisabled() {
				return NlpConfig.isBackgroundDisabled();
			}

			@Override
			public int getPriority() {
				return NlpConfig.getPriority();
			}

			@Override
			public String getDefaultToken() {
				return NlpConfig.getDefaultToken();
			}

			@Override
			public String getSecretKey() {
				return NlpConfig.getSecretKey();
			}

			@Override
			public boolean isCellScanEnabled() {
				return NlpConfig.isCellScanEnabled();
			}

			@Override
			public boolean isUploadEnabled() {
				return NlpConfig.isUploadEnabled();
			}
		};
	}

	public static boolean isUploadEnabled() {
		return true;
	}

	public static boolean isCellScanEnabled() {
		return true;
	}

	public static String getDefaultToken() {
		return "";
	}

	public static String getSecretKey() {
		return "YOUR_SECRET_KEY";
	}

	public static boolean isOfflineAllowed() {
		return false;
	}

	public static int getRetryCount() {
		return 20;
	}

	/**
	 * In seconds, unlike the millisecond timeout below.
	 */
	public static long getMinIntervalSeconds() {
		return 30;
	}

	public static String getServiceName() {
		return "YOUR_SERVICE_ID";
	}

	/**
	 * NlpApplication compares this with two vendor strings and it matches neither, so services
	 * start immediately in onCreate and neither vendor receiver is registered.
	 */
	public static String getVendor() {
		return "oppo";
	}

	public static int getPriority() {
		return 1;
	}

	/**
	 * Through the provider, NlpManager.startServices uses this both to activate the collector and
	 * to enable DataReporter.
	 */
	public static boolean isNetworkEnabled() {
		return true;
	}

	public static boolean isBackgroundDisabled() {
		return false;
	}

	public static String getAppKey() {
		return "YOUR_APP_KEY";
	}

	public static boolean isGpsDisabled() {
		return false;
	}

	public static boolean isTestMode() {
		return false;
	}

	/**
	 * Milliseconds: 5000 is a five-second timeout.
	 */
	public static int getTimeoutMillis() {
		return 5000;
	}

	public static int getMaxConcurrency() {
		return 2;
	}

	public static boolean isCacheDisabled() {
		return false;
	}

	public static boolean isLegacyMode() {
		return false;
	}

	/**
	 * Copied into NlpSettings.sensorEnabled in NlpApplication.onCreate rather than read through
	 * the provider; isPassiveEnabled is copied the same way.
	 */
	public static boolean isSensorEnabled() {
		return true;
	}

	public static boolean isWifiScanEnabled() {
		return true;
	}

	public static boolean isLogEnabled() {
		return false;
	}

	public static boolean isPassiveEnabled() {
		return true;
	}
}
