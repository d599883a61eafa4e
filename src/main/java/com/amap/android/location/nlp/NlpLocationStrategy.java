/*
 * Supplies mostly fixed tuning values to the network locator. Three values can change: enabled can
 * be toggled, request and background permission are read from the ConfigProvider, and the forced
 * online interval can be set by cloud config. With a null provider, both permission checks return
 * true.
 */
package com.amap.android.location.nlp;

import com.amap.android.location.engine.ConfigProvider;
import com.amap.location.network.LocationStrategy;
import com.amap.location.support.log.Logger;

import java.util.Random;

import org.json.JSONObject;

public class NlpLocationStrategy implements LocationStrategy {

  /**
   * Starts at 20000 and is changed only by applyCloudConfig.
   */
  private int forceInterval = 20000;

  private boolean enabled = true;

  private ConfigProvider context = null;

  public NlpLocationStrategy(ConfigProvider context) {
    this.context = context;
  }

  @Override
  public boolean isGpsEnabled() {
    return true;
  }

  @Override
  public boolean isCacheEnabled() {
    return true;
  }

  @Override
  public int getTimeoutMillis() {
    return 45000;
  }

  @Override
  public int getMinIntervalMillis() {
    return 20000;
  }

  @Override
  public int getMaxAgeMillis() {
    return 300000;
  }

  @Override
  public int getMinDelayMillis() {
    return 15000;
  }

  @Override
  public boolean isFallbackEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean isAutoStart() {
    return true;
  }

  @Override
  public long getCacheDurationMillis() {
    return 5000;
  }

  @Override
  public long getMaxWaitMillis() {
    return Long.MAX_VALUE;
  }

  @Override
  public boolean isRequestAllowed() {
    boolean result = true;
    if (context != null) {
      // Requests are allowed only while the provider reports isReportAllowed.
      result = context.isReportAllowed();
    }
    return result;
  }

  @Override
  public boolean isBackgroundAllowed() {
    boolean result = true;
    if (context != null) {
      // Background permission follows the provider's isCacheEnabled flag.
      result = context.isCacheEnabled();
    }
    return result;
  }

  @Override
  public long getForceIntervalMillis() {
    return forceInterval;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void applyCloudConfig(JSONObject json) {
    try {
      int rd = json.optInt("rd", 0);
      if (rd > 0) {
        // nextInt(rd) returns 0 to rd-1, so the offset is 1 to rd. A zero or missing rd adds
        // nothing, and a negative rd is added unchanged.
        rd = 1 + (new Random()).nextInt(rd);
      }
      // A missing forceInterval key falls back to the current value, so random offsets add up
      // across updates. For example, with rd 1000 and no forceInterval, 20000 might become 20537
      // and then 21012 on the next update.
      forceInterval = rd + json.optInt("forceInterval", forceInterval);
      Logger.info("NlpLocationStrategy", "云控配置强制在线请求间隔:" + forceInterval);
    } catch (Exception e) {
      Logger.debugCause("NlpLocationStrategy", e);
    }
  }

  @Override
  public long getRetryDelayMillis() {
    return 20000;
  }

  @Override
  public boolean isSensorEnabled() {
    return true;
  }

  @Override
  public boolean isWifiScanEnabled() {
    return false;
  }

  @Override
  public long getSampleDelayMillis() {
    return 10000;
  }

  @Override
  public int getMaxSamples() {
    return 360;
  }

  @Override
  public int getWindowMillis() {
    // 43200000 is 12 hours if read as milliseconds.
    return 43200000;
  }

  @Override
  public double getDecayFactor() {
    return 0.618;
  }

  @Override
  public boolean isCellEnabled() {
    return true;
  }

  @Override
  public boolean isGpsScanEnabled() {
    return true;
  }
}
