/*
 * Starts the cloud configuration service and spreads each JSON document it delivers across the
 * location modules. init registers a listener whose onCloudUpdated passes the raw text to
 * applyCloudConfig. That method parses the text once and routes each section to its consumer: the
 * HTTPS flags go to static fields, gather goes to GatherManager, forceOnline goes to the
 * dispatcher's strategy, c and nl go to the collector and the network locator, and l becomes an
 * OfflineConfig handed to ConfigManager. Several sections, when absent, clear saved peak-time
 * state to empty and zero instead of keeping earlier values, and each document overwrites the
 * process-wide fields written by the one before it.
 */
package com.amap.android.location.nlp;

import com.amap.android.location.common.NlpSettings;
import com.amap.android.location.engine.NlpManager;
import com.amap.location.cloud.CloudManager;
import com.amap.location.cloud.CloudResult;
import com.amap.location.cloud.listener.CloudListener;
import com.amap.location.cloud.net.HttpsSwitch;
import com.amap.location.collection.CollectorConfig;
import com.amap.location.core.LocationConfig;
import com.amap.location.network.NlpLocator;
import com.amap.location.config.ConfigManager;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationUtil;
import com.amap.location.support.util.PeakTimeManager;
import com.amap.location.tunnel.Tunnel;

import org.json.JSONObject;

public class CloudConfigManager {
  public static void init() {
    // An exception from starting the service or adding the listener is logged and swallowed, so
    // init does not throw Exception to its caller.
    try {
      CloudManager.getInstance().start();
      CloudManager.getInstance().addListener(new CloudListener() {
        @Override
        public void onCloudUpdated(CloudResult result) {
          // The text is forwarded unchanged, and applyCloudConfig ignores it when it is empty.
          String jsonString = result.getJson();
          if (NlpSettings.debugEnabled) {
            Logger.error("CloudManager", "onCloudCommandUpdated jsonString:" + jsonString);
          }
          applyCloudConfig(jsonString);
        }

        @Override
        public void onLocalLoadFailed() {
          // A failed local load is only logged, and no settings are reset here.
          Logger.info("CloudManager", "onCloudLoadLocalFailed..");
        }
      });
    } catch (Exception e) {
      Logger.warn("CloudManager", "CloudConfig init error " + e.getMessage());
    }
  }

  /**
   * Text that LocationUtil.isEmpty reports as empty leaves every setting as it was. Once parsing
   * starts, an exception in any step skips all later steps, so those sections keep their previous
   * values; the exception and the raw text are logged.
   */
  public static void applyCloudConfig(String text) {
    if (!LocationUtil.isEmpty(text)) {
      try {
        JSONObject json = new JSONObject(text);

        // The dispatcher can be null, and then the upload flag and forceOnline steps are skipped
        // while the other sections still apply.
        NlpLocationProxy nlpManager = NlpManager.getInstance().getDispatcher();
        if (nlpManager != null) {
          // A missing nlhttps key means true, so upload stays enabled unless the document sets it
          // to false explicitly.
          nlpManager.setUploadEnabled(json.optBoolean("nlhttps", true));
        }

        // Each HTTPS switch likewise defaults to true when its key is missing, and it is rewritten
        // on every update.
        HttpsSwitch.cloudHttps = json.optBoolean("cloudhttps", true);
        LocationConfig.offlineHttps = json.optBoolean("offlinehttps", true);
        Tunnel.https = json.optBoolean("uptunnelhttps", true);
        CollectorConfig.collectionHttps = json.optBoolean("collectionhttps", true);

        // A present gather object starts the gatherer or leaves it running when the version
        // matches; a missing one stops any running gatherer.
        final JSONObject gather = json.optJSONObject("gather");
        if (gather != null) {
          GatherManager.startGather(gather);
        } else {
          GatherManager.stopGather();
        }

        JSONObject forceOnline = json.optJSONObject("forceOnline");
        if (forceOnline != null && nlpManager != null) {
          nlpManager.updateCloudConfig(forceOnline);
        }

        // The whole document goes to NlpSwitches, not just the c value. Without a c key, the
        // collection peak times are cleared to empty and the random count is set to 0.
        if (json.has("c")) {
          NlpSwitches.applyConfig(json);
        } else {
          PeakTimeManager.savePeakTimes("collection_peaktime_key", "");
          PeakTimeManager.savePeakCount("collection_randomtime_key", 0);
        }

        JSONObject nlp = json.optJSONObject("nlp");
        if (nlp != null) {
          // When an nlp object is present but has no upt key, the value falls back to 20000. A
          // missing nlp object keeps the current value.
          NlpSettings.uptInterval = nlp.optLong("upt", 20000L);
        }

        JSONObject uptunnel = json.optJSONObject("uptunnel");
        if (uptunnel != null) {
          DataReporter.report(uptunnel);
        }

        // Presence is tested with has, so an nl key holding a non-object value still calls
        // NlpLocator.applyConfig, with null.
        if (json.has("nl")) {
          NlpLocator.applyConfig(json.optJSONObject("nl"));
        } else {
          PeakTimeManager.savePeakTimes("nl_peaktime_key", "");
          PeakTimeManager.savePeakCount("nl_randomtime_key", 0);
        }

        // The offline config is replaced on every update. A missing l section builds an
        // OfflineConfig from null, which keeps the field defaults and clears the offline peak
        // state.
        JSONObject nl = json.optJSONObject("l");
        ConfigManager.setConfig(new OfflineConfig(nl));
      } catch (Exception e) {
        Logger.warn("CloudManager", e + "," + text);
      }
    }
  }

  /**
   * Snapshot of the l section exposed through the config interface, with fields left at their
   * declared defaults when keys are missing. Getter names do not follow the field names:
   * getTimeoutMillis returns the loct value, getMaxRetries returns lott and getMaxEntries returns
   * lomrt, so check this mapping before changing either side.
   */
  private static class OfflineConfig implements com.amap.location.config.LocationConfig {
    private static String configName = "nlconfig";
    private boolean offlineEnabled = true;
    private long offlineCacheTime = 0;
    private boolean offlineAutoStart = false;
    private int offlineTimeout = 6;
    private int offlineMaxWaitNum = 8;

    private int locationMinRate = 10;
    private int noWifiRate = 5;
    private int maxPoints = 100;
    private boolean nfdEnabled = false;
    private int uploadQuota = 3;
    private float sensorDecay = 0.95f;
    private int sampleFrequency = 100;
    private float sensorRadius = 1000f;
    private int cacheAge = 60;
    private int wifiAge = 16;
    private int offlineRandomTime = 0;
    /**
     * Stays null when locpl is missing or empty.
     */
    private String[] locationProviders;

    OfflineConfig(JSONObject json) {
      if (json != null) {
        offlineEnabled = json.optBoolean("loe", true);
        offlineCacheTime = json.optLong("loct", 0L);
        offlineAutoStart = json.optBoolean("loca", false);
        offlineTimeout = json.optInt("lott", 6);
        offlineMaxWaitNum = json.optInt("lomwn", 8);

        try {
          String providers = json.optString("locpl", "");
          if (!LocationUtil.isEmpty(providers)) {
            // Splits on commas, so "a,b" gives {"a", "b"}; String.split drops trailing empty
            // strings.
            locationProviders = providers.split(",");
          }
        } catch (Exception e) {
          Logger.logError(e);
        }

        locationMinRate = json.optInt("lomrt", 10);
        noWifiRate = json.optInt("lomnwrt", 5);
        maxPoints = json.optInt("lomnpr", 100);
        nfdEnabled = json.optBoolean("lonfd", false);
        uploadQuota = json.optInt("louq", 3);
        // The fallback is the field's current value, which at this point is still the declared
        // default.
        sampleFrequency = json.optInt("sfe", sampleFrequency);
        try {
          // A missing or unparseable sdecay makes getString or parseFloat throw, and the 0.95
          // default is kept; sradius below behaves the same way with 1000.
          sensorDecay = Float.parseFloat(json.getString("sdecay"));
        } catch (Exception e) {
          //ignore
        }
        try {
          sensorRadius = Float.parseFloat(json.getString("sradius"));
        } catch (Exception e) {
          //ignore
        }

        cacheAge = json.optInt("cage", cacheAge);
        wifiAge = json.optInt("wage", wifiAge);
        offlineRandomTime = json.optInt("odrt", offlineRandomTime);
        // The random count is saved as a side effect of construction, before ConfigManager
        // receives the instance.
        PeakTimeManager.savePeakCount("offline_randomtime_key", offlineRandomTime);

        // A missing opeaktime saves an empty string, which clears any previous peak times.
        PeakTimeManager.savePeakTimes("offline_peaktime_key",
            json.optString("opeaktime", ""));
      } else {
        // A null section clears both offline keys, the same as a section without opeaktime and
        // odrt.
        PeakTimeManager.savePeakTimes("offline_peaktime_key", "");
        PeakTimeManager.savePeakCount("offline_randomtime_key", 0);
      }
    }

    @Override
    public boolean isEnabled() {
      return offlineEnabled;
    }

    @Override
    public long getTimeoutMillis() {
      return offlineCacheTime;
    }

    @Override
    public boolean isCacheEnabled() {
      return offlineAutoStart;
    }

    @Override
    public boolean isDebugEnabled() {
      // Reports false regardless of the document.
      return false;
    }

    @Override
    public int getMaxRetries() {
      return offlineTimeout;
    }

    @Override
    public int getBatchSize() {
      return offlineMaxWaitNum;
    }

    @Override
    public int getMaxEntries() {
      return locationMinRate;
    }

    @Override
    public int getMinSamples() {
      return noWifiRate;
    }

    @Override
    public int getThreshold() {
      return maxPoints;
    }

    @Override
    public boolean isFallbackEnabled() {
      return nfdEnabled;
    }

    @Override
    public int getRetryCount() {
      return uploadQuota;
    }

    @Override
    public float getConfidence() {
      return sensorDecay;
    }

    @Override
    public int getMaxCells() {
      return sampleFrequency;
    }

    @Override
    public float getMaxDistance() {
      return sensorRadius;
    }

    @Override
    public int getIntervalSeconds() {
      return cacheAge;
    }

    @Override
    public int getMaxAge() {
      return wifiAge;
    }
  }
}
