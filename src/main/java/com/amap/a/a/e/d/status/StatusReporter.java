/*
 * Forwards GNSS navigation records and events from SystemGnssProvider to every registered listener
 * as messages 1 and 2. It subscribes to the provider only while at least one listener is
 * registered.
 */
package com.amap.a.a.e.d.status;

import com.amap.a.a.e.bluetooth.SystemGnssProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.EventCallback;

public class StatusReporter extends ListenerSet<EventCallback> implements EventCallback {

    @Override
    public CallbackHandler<EventCallback> createHandler(EventCallback target, CellRequest cellRequest) {
        return new StatusHandler(target, cellRequest);
    }

    @Override
    public void updateRegistration() {
        // Subscribes on the first listener and calls the one-argument offer when none remain; a
        // failed subscribe leaves registered false, so the next update retries it.
        if (count() > 0 && !registered) {
            registered = SystemGnssProvider.getInstance().offer(this, SignalThreads.getCallback());
        } else if (count() == 0 && registered) {
            registered = false;
            SystemGnssProvider.getInstance().offer(this);
        }
    }

    @Override
    public void onRecord(GnssNavigationInfo gnssNavigationInfo) {
        dispatch(1, gnssNavigationInfo);
    }

    @Override
    public void onEvent(int event) {
        dispatch(2, event);
    }
}
