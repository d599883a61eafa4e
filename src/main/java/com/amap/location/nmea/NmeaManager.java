/*
 * Relays NMEA sentences from GnssFacade to every registered NmeaListener. It registers with the
 * facade when the first listener arrives and unregisters when the last one leaves.
 */
package com.amap.location.nmea;

import com.amap.location.bluetooth.GnssFacade;
import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.manager.gnss.NmeaListener;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.ByteUtils;

public class NmeaManager extends ListenerRegistry<NmeaListener> implements NmeaListener {
    private String managerName = "nmeamgr";

    @Override
    public ListenerHandler<NmeaListener> createHandler(NmeaListener listener, CellRequest request) {
        return new NmeaHandler(listener, request);
    }

    @Override
    public void onListenersChanged() {
        // started holds the result of the registration, so a failed attempt is retried on the next
        // change.
        if (count() > 0 && !started) {
            started = GnssFacade.getInstance().register(this, SignalThreads.getListener());
        } else if (count() == 0 && started) {
            started = false;
            GnssFacade.getInstance().unregister(this);
        }
    }

    @Override
    public void log(long time, String nmeaSentence) {
        // Message arguments are ints, so the long time is split into two here and rejoined by
        // NmeaHandler.
        int[] intArray = ByteUtils.toIntArray(time);
        dispatchWithArgs(1, intArray[0], intArray[1], nmeaSentence);
    }
}
