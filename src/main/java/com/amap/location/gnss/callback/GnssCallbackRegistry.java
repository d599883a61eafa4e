/*
 * Stands as the single EventCallback handed to GnssFacade and fans each record or event out to
 * every subscriber's GnssCallbackHandler. The source is started when the first subscriber arrives
 * and stopped when the last one leaves.
 */
package com.amap.location.gnss.callback;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.bluetooth.GnssFacade;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.model.gnss.GnssNavigationInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.EventCallback;

/**
 * GPS更新结果
 */
public class GnssCallbackRegistry extends ListenerRegistry<EventCallback> implements EventCallback {


    @Override
    public ListenerHandler<EventCallback> createHandler(EventCallback target, CellRequest cellRequest) {
        return new GnssCallbackHandler(target, cellRequest);
    }

    @Override
    public void onListenersChanged() {
        // If startCallback returns false, started stays false, so the next registration or removal
        // with subscribers left tries again.
        if (count() > 0 && !started) {
            started = GnssFacade.getInstance().startCallback(this, SignalThreads.signalScheduledSource());
        } else if (count() == 0 && started) {
            // The flag is cleared before stopping so that any later change with subscribers
            // present starts the source afresh.
            started = false;
            GnssFacade.getInstance().stopCallback(this);
        }
    }

    @Override
    public void onRecord(GnssNavigationInfo gnssNavigationInfo) {
        // Codes 1 and 2 must match the branches in GnssCallbackHandler.handleMessage.
        dispatch(1, gnssNavigationInfo);
    }

    @Override
    public void onEvent(int event) {
        dispatch(2, event);
    }
}
