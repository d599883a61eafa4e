/*
 * Three sources feed the getters. The setters store string fields for the app. The registered
 * provider supplies identifiers. Build, Settings and TelephonyManager are read live on every call.
 * Provider-backed getters turn both a missing provider and a null value into "" through nonNull,
 * so callers can test length instead of null. Context-backed getters use SupportRegistry's context
 * and return their empty or "0" fallback before SupportRegistry.init. The provider interface has
 * the same simple name as this class, so it is written fully qualified.
 */
package com.amap.location.support.codec;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.util.NetworkUtils;

/**
 * Static facade over the app's identity (set once at start) and the device facts read by the
 * registered support.device.DeviceInfo provider. Values nobody set come back empty.
 */
public class DeviceInfo {
    /**
     * Volatile so a provider set on one thread is seen by the others; null until setProvider is
     * called.
     */
    private static volatile com.amap.location.support.device.DeviceInfo provider;
    /**
     * These start as "" rather than null, so their getters return null only if a setter was given
     * null.
     */
    private static String packageName = "";
    private static String appPackage = "";
    private static String appVersion = "";
    private static String versionName = "";
    private static String versionCode = "";
    private static String product = "";
    private static String collectorInfo = "";
    private static String appId = "";
    private static String appKey = "";
    private static String secretKey = "";
    /**
     * -1 until setProviderType is called.
     */
    private static byte providerType = -1;

    public static void setProvider(com.amap.location.support.device.DeviceInfo deviceProvider) {
        provider = deviceProvider;
    }

    public static com.amap.location.support.device.DeviceInfo getInstance() {
        return provider;
    }

    public static void setPackageName(String value) {
        packageName = value;
    }

    public static void setAppPackage(String value) {
        appPackage = value;
    }

    public static void setAppVersion(String value) {
        appVersion = value;
    }

    public static void setVersionName(String value) {
        versionName = value;
    }

    public static void setVersionCode(String value) {
        versionCode = value;
    }

    public static void setProduct(String value) {
        product = value;
    }

    public static void setCollectorInfo(String value) {
        collectorInfo = value;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static void setAppKey(String value) {
        appKey = value;
    }

    public static void setSecretKey(String value) {
        secretKey = value;
    }

    public static void setProviderType(byte type) {
        providerType = type;
    }

    public static byte getProviderType() {
        return providerType;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Returns the value of setAppPackage, not setPackageName; the two are separate fields.
     */
    public static String getAppName() {
        return appPackage;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the value given to setVersionName.
     */
    public static String getProductVersion() {
        return versionName;
    }

    /**
     * The numeric product id: the version code the app set, 0 when it is not a number.
     */
    public static int getProductId() {
        // A versionCode of "120" gives 120; the empty default, "1.2" or null throws
        // NumberFormatException, which becomes 0.
        try {
            return Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getSource() {
        return product;
    }

    public static String getCollectorVersion() {
        return collectorInfo;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * getLicense and getMapKey both return the value given to setAppKey.
     */
    public static String getLicense() {
        return appKey;
    }

    public static String getMapKey() {
        return appKey;
    }

    /**
     * Returns the value given to setSecretKey.
     */
    public static String getKeySuffix() {
        return secretKey;
    }

    public static String getImei() {
        return provider == null ? "" : nonNull(provider.getImei2());
    }

    public static String getImsi() {
        return provider == null ? "" : nonNull(provider.getSubscriberId2());
    }

    /**
     * The IMEI where the platform gives one, else the Android id.
     */
    public static String getDeviceId() {
        // getImei is never null, so length is safe to call. An empty IMEI, from no provider or a
        // null value, falls back to the Android id, which is itself "" without a context, so the
        // result is never null.
        String imei = getImei();
        return imei.length() > 0 ? imei : getAndroidId();
    }

    public static String getDiu() {
        // The same value as getDeviceId.
        return getDeviceId();
    }

    public static String getUtdid() {
        return provider == null ? "" : nonNull(provider.getTid());
    }

    public static String getAdiu() {
        return provider == null ? "" : nonNull(provider.getAdiu());
    }

    public static String getOaid() {
        return provider == null ? "" : nonNull(provider.getOaid());
    }

    public static String getDeviceSerial() {
        return provider == null ? "" : nonNull(provider.getSerial());
    }

    public static String getWifiMac() {
        return provider == null ? "" : nonNull(provider.getWifiMacAddress());
    }

    public static String getBluetoothMac() {
        // Always empty; nothing is read.
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Model, device and manufacturer, in that order.
     */
    public static String[] getModelParts() {
        return new String[]{Build.MODEL, Build.DEVICE, Build.MANUFACTURER};
    }

    public static String getDeviceInfo() {
        // A manufacturer "M" and model "X" give "M_X".
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsInfo() {
        // Release and API level joined by an underscore, e.g. release "13" on level 33 gives
        // "13_33".
        return Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getNetworkType() {
        // Unlike SupportRegistry.SystemInfo.getNetworkType, returns a name from NetworkUtils, not
        // the 0/1/2 code.
        return NetworkUtils.getNetworkTypeName();
    }

    public static String getAndroidId() {
        Context context = SupportRegistry.getContext();
        // Returns "" before SupportRegistry.init instead of throwing.
        if (context == null) {
            return "";
        }
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getSimOperator() {
        Context context = SupportRegistry.getContext();
        // A null context before init, or a missing telephony service, throws NullPointerException
        // inside the try. Both cases become "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(tm.getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "1" in portrait, "2" in landscape, "0" when unknown.
     */
    public static String getScreenOrientation() {
        Context context = SupportRegistry.getContext();
        if (context == null) {
            return "0";
        }
        // ORIENTATION_UNDEFINED and any other value fall through to "0", as a null context does
        // above.
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "1"
                : orientation == Configuration.ORIENTATION_LANDSCAPE ? "2" : "0";
    }

    /**
     * Shared by every provider-backed and platform-backed getter so none of them returns null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
