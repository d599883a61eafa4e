/*
 * Guards one network or offline locator behind a single lock, with the mode chosen by the first
 * start call. That call keeps its options and either builds an OfflineLocator and registers an
 * NlpCallbackAdapter, or builds an NlpLocator and registers it; later start calls are ignored.
 * After stop, submitRequest and requestLocation do nothing, and both need network mode.
 * setUploadEnabled and updateCloudConfig edit the NlpRequest kept from start.
 */
package com.amap.android.location.nlp;

import com.amap.location.network.NlpLocator;
import com.amap.location.network.NlpRequest;
import com.amap.location.network.OfflineLocator;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.task.PeriodicTask;

import org.json.JSONObject;

/**
 * 代理类，包含是否使用网络定位的逻辑
 */
public class NlpLocationProxy {

  private NlpRequest config;

  private boolean initialized;

  private boolean stopped;

  private NlpLocator nlpLocator;

  private OfflineLocator offlineLocator;

  private CellRequest gatherInfo;

  public void start(NlpRequest options, boolean offline) {
    synchronized (this) {
      if (!initialized) {
        config = options;
        gatherInfo = SupportRegistry.getCellRequest();

        if (offline) {
          offlineLocator = new OfflineLocator(options);
          SupportRegistry.register(new NlpCallbackAdapter(options));
        } else {
          nlpLocator = new NlpLocator(options);
          SupportRegistry.register(nlpLocator);
        }
      }
      // Set after the branch, so a repeated start keeps the first options and locator.
      initialized = true;
    }
  }

  public void stop() {
    synchronized (this) {
      if (!stopped) {
        if (nlpLocator != null) {
          nlpLocator.stop();
        }
        if (offlineLocator != null) {
          offlineLocator.stop();
        }
      }
      stopped = true;
    }
  }

  public void setUploadEnabled(boolean enabled) {
    synchronized (this) {
      if (config != null) {
        config.uploadEnabled = enabled;
      }
    }
  }

  public void updateCloudConfig(JSONObject json) {
    synchronized (this) {
      if (config != null && config.strategy != null) {
        // The cast expects the NlpLocationStrategy that NlpRequestFactory installs. Any other type
        // throws ClassCastException, which CloudConfigManager's catch logs.
        NlpLocationStrategy strategy = (NlpLocationStrategy) config.strategy;
        strategy.applyCloudConfig(json);
      }
    }
  }

  public void submitRequest(PeriodicTask task) {
    synchronized (this) {
      if (!stopped && nlpLocator != null) {
        nlpLocator.submit(task);
      }
    }
  }

  public void requestLocation(int delayMillis, PeriodicTask task, boolean passive) {
    synchronized (this) {
      if (!stopped && nlpLocator != null) {
        // The task gets the delay and is disabled before it is handed over, together with the cell
        // request captured at start.
        task.setIntervalMillis(delayMillis);
        task.setEnabled(false);
        nlpLocator.request(task, passive, gatherInfo);
      }
    }
  }
}
