/*
 * Builds configuration objects for the offline locator, the network locator and the geocoder from
 * device info and a ConfigProvider. createNlpConfig nests a new offline config and a new
 * NlpLocationStrategy bound to the same provider, so each call returns independent objects.
 * createLocationParams also writes two static GeocodeConfig fields, which every GeocodeConfig
 * instance shares.
 */
package com.amap.android.location.nlp;

import com.amap.android.location.common.NlpSettings;
import com.amap.android.location.engine.ConfigProvider;
import com.amap.location.collection.LocationCollector;
import com.amap.location.core.LocationConfig;
import com.amap.location.geocode2.GeocodeClient.GeocodeConfig;
import com.amap.location.network.NlpRequest;
import com.amap.location.support.codec.DeviceInfo;

public class NlpRequestFactory {

  public static LocationConfig createOfflineConfig() {
    LocationConfig config = new LocationConfig();
    config.brand = DeviceInfo.getBrand();
    config.osVersion = DeviceInfo.getOsVersion();
    config.model = DeviceInfo.getModel();
    config.deviceInfo = DeviceInfo.getDeviceInfo();
    config.appVersion = DeviceInfo.getAppVersion();
    config.sdkVersion = DeviceInfo.getSdkVersion();
    config.networkType = DeviceInfo.getNetworkType();
    config.providers = new String[] {
        "com.amap.location.offline.flp.LocationProvider",
        "com.amap.location.offline.nlp.LocationProvider"
    };
    // Offline lookup is switched on for every config built here.
    config.offlineEnabled = true;
    return config;
  }

  public static NlpRequest createNlpConfig(ConfigProvider context) {
    NlpRequest options = new NlpRequest();
    options.baseUrl = context.getBaseUrl();
    options.userAgent = context.getUserAgent();
    // The tag is "nlp_" followed by the device id.
    options.tag = "nlp_" + DeviceInfo.getDeviceId();
    options.collectorInfo = LocationCollector.getInfo();
    options.deviceInfo = DeviceInfo.getDeviceInfo();
    options.interval = context.getIntervalMillis();
    options.uploadEnabled = context.isEnabled();
    // Copies uptInterval at build time, so a later cloud update to NlpSettings.uptInterval does
    // not change a request that has already been built.
    options.options.reportInterval = NlpSettings.uptInterval;
    // CloudConfigManager's forceOnline step casts this strategy back to NlpLocationStrategy.
    options.strategy = new NlpLocationStrategy(context);
    options.locationConfig = NlpRequestFactory.createOfflineConfig();
    return options;
  }

  public static GeocodeConfig createLocationParams(ConfigProvider context) {
    GeocodeConfig options = new GeocodeConfig();
    options.appKey = context.getAppKey();
    options.channel = context.getChannel();
    options.baseUrl = context.getBaseUrl();
    // The referer is the base URL, an underscore and the device id.
    options.referer = context.getBaseUrl() + "_" + DeviceInfo.getDeviceId();
    options.userAgent = context.getUserAgent();
    // Encryption follows isEnabled, the same flag that sets uploadEnabled in createNlpConfig.
    options.useEncryption = context.isEnabled();
    options.retryMode = context.getRetryMode();
    options.enabled = context.isGeocodeEnabled();
    // These are static fields, so the last call sets the timeout and retry count for all geocode
    // configs.
    GeocodeConfig.timeoutMillis = context.getTimeoutMillis();
    GeocodeConfig.maxRetries = context.getMaxRetries();
    return options;
  }
}
