/*
 * Describes one outgoing request: url, body, headers, a weakly held owner and an enabled switch,
 * with defaults of 3 retries and a 10000 ms timeout. addSecurityHeaders fills two fixed headers
 * from DeviceInfo values built by the two static helpers.
 */
package com.amap.location.support.net;

import com.amap.location.support.codec.DeviceInfo;
import android.util.Base64;
import com.amap.location.support.util.LocationUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RequestConfig {
  public WeakReference<Object> owner;
  public Map<String, String> headers = new HashMap<String, String>();
  public String url;
  public boolean enabled = true;
  public byte[] body;
  public int retryCount = 3;
  public int timeoutMillis = 10000;

  public void addSecurityHeaders() {
    // getBytes() uses the platform default charset. For productId "x1" the source is "lc_x1",
    // which is stored as "bGNfeDE=".
    byte[] srcBytes = RequestConfig.buildSourceParam().getBytes();
    this.headers.put("aps_c_src", Base64.encodeToString(srcBytes, Base64.NO_WRAP));
    byte[] keyBytes = RequestConfig.buildKeyParam().getBytes();
    this.headers.put("aps_c_key", Base64.encodeToString(keyBytes, Base64.NO_WRAP));
  }

  public void addHeader(String name, String value) {
    // Empty names or values are dropped, and a name already present has its value replaced.
    if (LocationUtil.isEmpty(name)) {
      return;
    }
    if (LocationUtil.isEmpty(value)) {
      return;
    }
    this.headers.put(name, value);
  }

  public static String buildSourceParam() {
    return "lc_" + DeviceInfo.getProductId();
  }

  public static String buildKeyParam() {
    return DeviceInfo.getProductVersion() + "*" + DeviceInfo.getKeySuffix();
  }
}
