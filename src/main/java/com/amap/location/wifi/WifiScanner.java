/*
 * Combines the bit masks of all registered JsonSink listeners and stays registered with
 * SystemStateMonitor while that union is non-zero, registering again whenever the union changes.
 * Updates come back through writeJson, which splits the 64-bit value into message arguments for
 * WifiHandler to filter per listener. The StateChecker queries delegate straight to
 * SystemStateMonitor, and getTimestamp reports the current union.
 */
package com.amap.location.wifi;

import com.amap.location.bluetooth.SystemStateMonitor;
import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.ByteUtils;

import org.json.JSONObject;

public class WifiScanner extends ListenerRegistry<JsonSink>
  implements StateChecker, JsonSink {
  /**
   * The union at the previous listener change, compared with currentMask to detect a change.
   */
  private long previousMask = 0L;
  private long currentMask = 0L;

  public ListenerHandler<JsonSink> createHandler(JsonSink listener, CellRequest request)
  {
    return new WifiHandler(listener, request);
  }

  public void onListenersChanged()
  {
    this.currentMask = computeMask();
    // Example: listeners with masks 1 and 4 give 5. When the mask-4 listener leaves, the union
    // drops to 1, which differs from 5, so register is called again even though started is already
    // set.
    if ((this.currentMask > 0L) && ((!this.started) || (this.currentMask != this.previousMask))) {
      this.started = SystemStateMonitor.getInstance().register(this, SignalThreads.getListener());
    }
    else if (this.currentMask == 0L) {
      this.started = false;
      SystemStateMonitor.getInstance().unregister(this);
    }
    this.previousMask = this.currentMask;
  }

  // union of the masks of all registered listeners
  private long computeMask() {
    long mask = 0L;
    for (JsonSink target: getTargets()) {
      mask |= target.getTimestamp();
    }
    return mask;
  }

  public boolean register(JsonSink listener, CellRequest request) {
    return super.register(listener, request);
  }

  public boolean unregister(JsonSink listener) {
    return super.unregister(listener);
  }

  public boolean isActive()
  {
    return SystemStateMonitor.getInstance().isActive();
  }

  public boolean isSuspended() {
    return SystemStateMonitor.getInstance().isSuspended();
  }

  public boolean isEnabled() {
    return SystemStateMonitor.getInstance().isEnabled();
  }

  public void writeJson(long timestamp, JSONObject jsonObject) {
    int[] intArray = ByteUtils.toIntArray(timestamp);
    dispatchWithArgs(1, intArray[0], intArray[1], jsonObject);
  }

  public long getTimestamp() {
    return this.currentMask;
  }
}
