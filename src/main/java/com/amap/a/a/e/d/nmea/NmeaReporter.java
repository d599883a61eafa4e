/*
 * Fans NMEA sentences from SystemGnssProvider out to every registered listener, each through its
 * own NmeaHandler. It keeps its provider subscription tied to whether any listener is left.
 */
package com.amap.a.a.e.d.nmea;

import com.amap.a.a.e.bluetooth.SystemGnssProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.util.ByteUtils;

public class NmeaReporter extends ListenerSet<NmeaListener> implements NmeaListener {

    private String tag = "nmeamgr";

    @Override
    public CallbackHandler<NmeaListener> createHandler(NmeaListener target, CellRequest cellRequest) {
        return new NmeaHandler(target, cellRequest);
    }

    @Override
    public void updateRegistration() {
        // Subscribes when the first listener appears. registered stays false if offer fails, so a
        // later update tries again. The one-argument offer is called once the last listener
        // leaves.
        if (count() > 0 && !registered) {
            registered = SystemGnssProvider.getInstance().offer(this, SignalThreads.getCallback());
        } else if (count() == 0 && registered) {
            registered = false;
            SystemGnssProvider.getInstance().offer(this);
        }
    }

    @Override
    public void log(long timeMs, String sentence) {
        // split the timestamp so it fits into the message's two int args
        int[] ints = ByteUtils.toIntArray(timeMs);
        dispatchWithArgs(1, ints[0], ints[1], sentence);
    }
}
