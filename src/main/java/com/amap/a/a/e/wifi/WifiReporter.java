/*
 * Sits between PhoneStateProvider and many Wi-Fi JSON listeners. It subscribes itself with the
 * union of all listeners' flag masks and forwards each update to every listener's WifiHandler,
 * which filters by that listener's own mask. Listeners join through checkStateWith and leave
 * through checkState; the state queries pass straight through to the provider.
 */
package com.amap.a.a.e.wifi;

import com.amap.a.a.e.bluetooth.PhoneStateProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.support.util.ByteUtils;

import org.json.JSONObject;

public class WifiReporter extends ListenerSet<JsonSink> implements StateChecker, JsonSink {
    /**
     * Mask from the previous updateRegistration, used to detect a change that needs a new
     * subscription.
     */
    private long lastWifiFlags = 0;
    private long wifiFlags = 0;

    @Override
    public CallbackHandler<JsonSink> createHandler(JsonSink target, CellRequest cellRequest) {
        return new WifiHandler(target, cellRequest);
    }

    @Override
    public void updateRegistration() {
        wifiFlags = computeWifiFlags();
        // register again whenever the combined flags change
        if (wifiFlags > 0) {
            // Example: listeners asking for 0b01 and 0b10 give 0b11. When the second leaves, the
            // union becomes 0b01, which differs from lastWifiFlags, so the reporter subscribes
            // again with the narrower mask.
            if (!registered || wifiFlags != lastWifiFlags) {
                registered = PhoneStateProvider.getInstance().checkStateWith(this, SignalThreads.getCallback());
            }
        } else if (wifiFlags == 0) {
            registered = false;
            PhoneStateProvider.getInstance().checkState(this);
        }
        lastWifiFlags = wifiFlags;
    }

    // union of the flags requested by all listeners
    private long computeWifiFlags() {
        long flags = 0;
        for (JsonSink listener : getListeners()) {
            flags |= listener.getTimestamp();
        }
        return flags;
    }

    @Override
    public boolean checkStateWith(JsonSink listener, CellRequest cellRequest) {
        return addListener(listener, cellRequest);
    }

    @Override
    public boolean checkState(JsonSink listener) {
        return removeListener(listener);
    }

    @Override
    public boolean isActive() {
        return PhoneStateProvider.getInstance().isActive();
    }

    @Override
    public boolean isSuspended() {
        return PhoneStateProvider.getInstance().isSuspended();
    }

    @Override
    public boolean isEnabled() {
        return PhoneStateProvider.getInstance().isEnabled();
    }

    @Override
    public void writeJson(long timestamp, JSONObject wifi) {
        // Splits the 64-bit mask into two ints for the message args; WifiHandler joins them back
        // together.
        int[] flags = ByteUtils.toIntArray(timestamp);
        dispatchWithArgs(1, flags[0], flags[1], wifi);
    }

    @Override
    public long getTimestamp() {
        // Returns the union computed by the last updateRegistration, not the flags passed to
        // writeJson.
        return wifiFlags;
    }
}
