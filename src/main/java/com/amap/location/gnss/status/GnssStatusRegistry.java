/*
 * Serves as the single ResultHandler registered with GnssFacade and forwards measurements and
 * status events to each subscriber's GnssStatusHandler. Status updates start when the first
 * subscriber arrives and stop after the last one is removed. A failed start leaves started false,
 * so the next change in subscribers retries the start.
 */
package com.amap.location.gnss.status;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.bluetooth.GnssFacade;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.ResultHandler;

import java.util.List;

/**
 * 卫星信息订阅
 */
public class GnssStatusRegistry extends ListenerRegistry<ResultHandler> implements ResultHandler {

    @Override
    public ListenerHandler<ResultHandler> createHandler(ResultHandler target, CellRequest cellRequest) {
        return new GnssStatusHandler(target, cellRequest);
    }

    @Override
    public void onListenersChanged() {
        // Nothing happens when started is already true, or when count is zero and nothing is
        // running.
        if (count() > 0 && !started) {
            started = GnssFacade.getInstance().startStatus(this, SignalThreads.signalScheduledSource());
        } else if (count() == 0 && started) {
            started = false;
            GnssFacade.getInstance().stopStatus(this);
        }
    }

    @Override
    public void handleResults(List<GnssMeasurementInfo> list, GnssClockInfo gnssClockInfo) {
        // Both values go into one array because a message carries one obj; the order must match
        // the indices read in GnssStatusHandler.
        dispatch(1, new Object[]{list, gnssClockInfo});
    }

    @Override
    public void handleResult(int event) {
        // The event code travels in arg1 of the posted message.
        dispatch(2, event);
    }
}
