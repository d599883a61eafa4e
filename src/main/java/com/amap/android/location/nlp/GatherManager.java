/*
 * Keeps one plugin gatherer built from the cloud gather section and skips restarting it when the
 * same config version arrives again while it is running; the three static fields are the only
 * state shared by startGather and stopGather.
 */
package com.amap.android.location.nlp;

import com.amap.location.support.listener.ConfigCallback;
import com.amap.location.support.log.Logger;
import com.amap.plugin.PluginController;

import org.json.JSONObject;

public class GatherManager {

  private static boolean gathering;

  private static ConfigCallback gatherer;

  private static String configVersion = "";

  public static void startGather(JSONObject config) {
    if (config == null) {
      return;
    }
    try {
      String version = config.optString("ver", "");
      // A matching ver while running returns early. A different ver, or a stopped gatherer, forces
      // a stop and a rebuild.
      if (configVersion.equals(version) && gathering) {
        return;
      }
      stopGather();

      Logger.info("GatherWrapper", "nlp gather start");
      gatherer = new PluginController();
      gatherer.onData(config);
      // The version and the flag are set only after onData returns, so if it throws, gathering
      // stays false and the next call tries again.
      configVersion = version;
      gathering = true;
    } catch (Exception e) {
      Logger.debugCause("GatherWrapper", e);
    }
  }

  public static void stopGather() {
    if (gatherer != null) {
      gatherer.onComplete();
      gathering = false;
    }
  }
}
