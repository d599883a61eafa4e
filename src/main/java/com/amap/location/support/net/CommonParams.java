/*
 * Builds the "&commonparmeter=" query fragment. Device and app values are joined as key=value
 * pairs separated by &, turned into UTF-8 bytes, passed through the native xxt call with argument
 * 1, Base64-encoded without line breaks, and finally URL-encoded. buildOaidParam carries only the
 * oaid pair, while buildCommonParams carries the full set plus any extra pairs. Any exception
 * along the way leaves the value empty, so callers always get the prefix, possibly followed by
 * nothing.
 */
package com.amap.location.support.net;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;

public class CommonParams {
  private static final String TAG = "c";

  public static String buildOaidParam() {
    StringBuilder sb = new StringBuilder();
    sb.append("oaid=");
    sb.append(DeviceInfo.getOaid());
    String s;
    try {
      byte[] inputData = sb.toString().getBytes("UTF-8");
      String encoded = Base64.encodeToString(SupportRegistry.getNative().xxt(inputData, 1), Base64.NO_WRAP);
      // URL-encoding is needed because Base64 output may contain '+', '/' and '=', which become
      // %2B, %2F and %3D in a query string.
      s = URLEncoder.encode(encoded, "UTF-8");
      onEncoded(s);
    } catch (Exception e) {
      s = "";
    }
    return "&commonparmeter=" + s;
  }

  public static String buildCommonParams(Map<String, String> extraParams) {
    String s = "";
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("model=");
      sb.append(DeviceInfo.getModel());
      sb.append("&brand=");
      sb.append(DeviceInfo.getBrand());
      sb.append("&osinfo=");
      // osinfo is the word "android" followed directly by the OS info value, with no separator.
      sb.append("android" + DeviceInfo.getOsInfo());
      sb.append("&osVer=");
      sb.append(DeviceInfo.getOsVersion());
      sb.append("&appName=");
      sb.append(DeviceInfo.getAppName());
      sb.append("&packageName=");
      sb.append(DeviceInfo.getPackageName());
      sb.append("&diu=");
      sb.append(DeviceInfo.getDiu());
      sb.append("&imsi=");
      sb.append(DeviceInfo.getImsi());
      sb.append("&productVerion=");
      sb.append(DeviceInfo.getProductVersion());
      sb.append("&colVer=");
      sb.append(DeviceInfo.getCollectorVersion());
      sb.append("&utdid=");
      sb.append(DeviceInfo.getUtdid());
      sb.append("&adiu=");
      sb.append(DeviceInfo.getAdiu());
      sb.append("&sn=");
      sb.append(DeviceInfo.getDeviceSerial());
      sb.append("&oaid=");
      sb.append(DeviceInfo.getOaid());
      sb.append("&networkOperator=");
      sb.append(SupportRegistry.getSystemInfo().getNetworkOperator());
      sb.append("&src=");
      sb.append(DeviceInfo.getSource());
      sb.append("&license=");
      sb.append(DeviceInfo.getLicense());
      sb.append("&productId=");
      sb.append(DeviceInfo.getProductId());
      sb.append("&mapkey=");
      sb.append(DeviceInfo.getMapKey());
      // Extra pairs follow the fixed ones in the map's iteration order. A null map adds nothing,
      // and a key already used above is appended a second time.
      if (extraParams != null) {
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
          sb.append("&");
          sb.append(entry.getKey());
          sb.append("=");
          sb.append(entry.getValue());
        }
      }
      byte[] inputData = sb.toString().getBytes("UTF-8");
      byte[] encrypted = SupportRegistry.getNative().xxt(inputData, 1);
      String encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);
      s = URLEncoder.encode(encoded, "UTF-8");
    } catch (Exception e) {
    }
    return "&commonparmeter=" + s;
  }

  private static void onEncoded(String value) {
  }
}
