/*
 * Receives satellite callbacks from SystemGnssProvider and forwards each one to all listeners as a
 * numbered message. It subscribes only while at least one listener exists. The latest list and its
 * arrival time are kept before forwarding.
 */
package com.amap.a.a.e.d.satellite;

import com.amap.a.a.e.bluetooth.SystemGnssProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Reporter;

import java.util.List;

public class SatelliteReporter extends ListenerSet<Reporter> implements Reporter {
    private List<SatelliteInfo> satellites;
    private long lastUpdateTime = 0;

    @Override
    public CallbackHandler<Reporter> createHandler(Reporter target, CellRequest cellRequest) {
        return new SatelliteHandler(target, cellRequest);
    }

    @Override
    public void updateRegistration() {
        // A failed offer leaves registered false, so the next updateRegistration call tries again;
        // when no listener remains, the one-argument offer is called.
        if (count() > 0 && !registered) {
            registered = SystemGnssProvider.getInstance().offer(this, SignalThreads.getCallback());
        } else if (count() == 0 && registered) {
            registered = false;
            SystemGnssProvider.getInstance().offer(this);
        }
    }

    @Override
    public void flush() {
        dispatch(1, null);
    }

    @Override
    public void reset() {
        dispatch(2, null);
    }

    @Override
    public void reportCode(int errorCode) {
        dispatchWithArgs(3, errorCode, 0, null);
    }

    @Override
    public void reportWithScore(int status, float score, List<SatelliteInfo> satellites) {
        this.satellites = satellites;
        lastUpdateTime = SupportRegistry.getClock().currentTimeMillis();
        // The score travels as whole hundredths and is truncated: 0.876 becomes 87 and arrives at
        // the handler as 0.87.
        dispatchWithArgs(4, status, (int) (score * 100), satellites);
    }
}
