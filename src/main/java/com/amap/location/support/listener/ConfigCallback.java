/*
 * Callback pair: onData receives a JSON object, while onComplete takes no data.
 */
package com.amap.location.support.listener;

import org.json.JSONObject;

public interface ConfigCallback {
  void onData(JSONObject data);

  void onComplete();
}
