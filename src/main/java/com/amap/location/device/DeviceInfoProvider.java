/*
 * Supplies device, app and identity values to the location code. Hardware IDs come from
 * TelephonyManager, WifiManager and Build, while tid, adiu and oaid are kept encoded in the shared
 * "sp_common" preferences. DeviceOptions gates the sensitive reads: when disabled they return ""
 * or 0. When limited, the IMEI and subscriber ID are read from the system at most once per
 * instance, and later calls return "". Most lookups swallow failures and fall back to "" or 0. The
 * context comes from ContextHolder, which must be set before these reads or they fall back as
 * well.
 */
package com.amap.location.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.device.DeviceInfo;
import com.amap.location.support.prefs.Preferences;
import com.amap.location.support.util.LocationUtil;
import com.amap.location.support.util.StringEncoder;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class DeviceInfoProvider implements DeviceInfo {

	/**
	 * Set after the first IMEI attempt, whether it succeeded or not, and consulted only when
	 * options.limited is true.
	 */
	private boolean imeiQueried = false;

	private boolean subscriberIdQueried = false;

	private DeviceOptions options;

	private static Preferences spCache;

	/**
	 * A null options falls back to the defaults, which are enabled and not limited.
	 */
	public DeviceInfoProvider(DeviceOptions options) {
		if (options == null) {
			options = new DeviceOptions();
		}

		this.options = options;
	}

	@Override
	public String getImei2() {
		String imei = "";
		// When limited, the IMEI is queried only once
		if (options.enabled && (!options.limited || !imeiQueried)) {
			try {
				Context applicationContext = ContextHolder.getContext();
				TelephonyManager telephonyManager = (TelephonyManager) applicationContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getImei();
			} catch (SecurityException e) {
			} catch (Throwable e) {
			}
			imeiQueried = true;
		}
		return imei;
	}

	@Override
	public String getTid() {
		if (options.enabled) {
			try {
				// A missing key hands null to StringEncoder.decode. Any exception from reading or
				// decoding yields "".
				String tid = getSpStore().getString("tid", null);
				return StringEncoder.decode(tid);
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	@Override
	public void setTid(String tid) {
		if (!LocationUtil.isEmpty(tid)) {
			try {
				getSpStore().putString("tid", StringEncoder.encode(tid));
				// putString and apply go through the same cached Preferences object, so apply
				// commits the value just put.
				getSpStore().apply();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getAdiu() {
		// Unlike tid, adiu and oaid are read and written even when options.enabled is false.
		try {
			String adiu = getSpStore().getString("adiu", null);
			return StringEncoder.decode(adiu);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void setAdiu(String adiu) {
		if (!LocationUtil.isEmpty(adiu)) {
			try {
				getSpStore().putString("adiu", StringEncoder.encode(adiu));
				getSpStore().apply();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getOaid() {
		try {
			String oaid = getSpStore().getString("oaid", null);
			return StringEncoder.decode(oaid);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void setOaid(String oaid) {
		if (!LocationUtil.isEmpty(oaid)) {
			try {
				getSpStore().putString("oaid", StringEncoder.encode(oaid));
				getSpStore().apply();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getSubscriberId2() {
		String subscriberId = "";
		// The subscriber ID is read only up to API level 28. On newer levels this returns ""
		// without touching TelephonyManager.
		if (options.enabled && Build.VERSION.SDK_INT <= 28) {
			if (!options.limited || !subscriberIdQueried) {
				try {
					Context applicationContext = ContextHolder.getContext();
					TelephonyManager telephonyManager = (TelephonyManager) applicationContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					subscriberId = telephonyManager.getSubscriberId();
				} catch (SecurityException e) {
				} catch (Exception e) {
				}
				subscriberIdQueried = true;
			}
		}

		return subscriberId;
	}

	@Override
	public String getSerial()
	{
		String serial = "";
		if (options.enabled) {
			try {
				// Only SecurityException is caught here, so other failures from Build.getSerial
				// reach the caller.
				serial = Build.getSerial();
			} catch (SecurityException e) {
			}
		}
		return serial;
	}

	@Override
	public String getModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	@Override
	public String getManufacturer() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}

	@Override
	public String getBrand() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	@Override
	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public long getWifiMacAsLong() {
		if (!options.enabled) {
			return 0;
		}

		String wifiMacAsString = getWifiMacAddress();
		if (wifiMacAsString == null || wifiMacAsString.length() <= 0) {
			return 0;
		}
		// Colons are stripped so that, for example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"
		// before it is passed to WifiInfo2.parseBssid.
		String wifi = wifiMacAsString.replace(":", "");
		if (wifi == null || wifi.length() <= 0) {
			return 0;
		}
		return WifiInfo2.parseBssid(wifi);
	}

	@Override
	public String getWifiMacAddress() {
		if (!options.enabled) {
			return "";
		}

		String macAddress = "";
		try {
			Context applicationContext = ContextHolder.getContext();
			WifiManager wifiManager = (WifiManager) applicationContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					macAddress = wifiInfo.getMacAddress();
					// The system hides the real MAC behind this placeholder; read it from wlan0 instead
					if (macAddress != null && macAddress.equals("02:00:00:00:00:00")) {
						macAddress = readWlan0MacAddress();
					}
					// Turns a null or empty result, including an empty wlan0 read, into "".
					if (macAddress == null || macAddress.length() <= 0) {
						macAddress = "";
					}
				}
			}

		} catch (SecurityException e) {
		} catch (Exception e) {
		}
		return macAddress;
	}

	@Override
	public String[] getAppVersionInfo() {
		return AppVersionInfo.getVersionInfo();
	}

	@Override
	public String getPackageName2() {
		try {
			return ContextHolder.getContext().getPackageName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Scans network interfaces for the one named wlan0, ignoring case, and formats its hardware
	 * address as upper-case hex pairs joined by colons; for example, bytes 0x0A, 0x1B give
	 * "0A:1B". Returns "" when there is no such interface, no address, or any error.
	 */
	private static String readWlan0MacAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if (networkInterfaces != null) {
				for (NetworkInterface nif : Collections.list(networkInterfaces)) {
					if (!nif.getName().equalsIgnoreCase("wlan0")) {
						continue;
					}

					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}

					if (res1.length() > 0) {
						// Drops the trailing colon left by the loop.
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		} catch (Throwable ex) {
		}
		return "";
	}

	/**
	 * Lazily fetches the "sp_common" store from SupportRegistry and keeps it in a static field
	 * shared by all instances.
	 */
	private static Preferences getSpStore() {
		if (spCache == null) {
			spCache = SupportRegistry.getPrefsProvider().getPrefs("sp_common");
		}
		return spCache;
	}

	/**
	 * The defaults allow device IDs to be read (enabled) and re-queried on every call (limited
	 * false).
	 */
	public static class DeviceOptions {

		public boolean enabled = true;

		public boolean limited = false;

	}

}
