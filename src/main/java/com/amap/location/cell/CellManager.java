/*
 * Fans Reporter callbacks out to every registered listener as messages that CellHandler decodes,
 * and stays registered with GnssFacade only while at least one listener exists. Each callback maps
 * to one of the message codes 1 to 4. reportWithScore also caches the latest list and the time it
 * arrived.
 */
package com.amap.location.cell;

import com.amap.location.bluetooth.GnssFacade;
import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.gnss.Reporter;
import com.amap.location.support.model.gnss.SatelliteInfo;
import com.amap.location.support.request.CellRequest;

import java.util.List;

public class CellManager extends ListenerRegistry<Reporter> implements Reporter {
    private List<SatelliteInfo> cellList;
    private long lastUpdateTime = 0;

    public ListenerHandler<Reporter> createHandler(Reporter listener, CellRequest request) {
        return new CellHandler(listener, request);
    }

    @Override
    public void onListenersChanged() {
        // started keeps the result of register, so a failed registration is tried again on the
        // next listener change.
        if (count() > 0 && !started) {
            started = GnssFacade.getInstance().register(this, SignalThreads.getListener());
        } else if (count() == 0 && started) {
            started = false;
            GnssFacade.getInstance().unregister(this);
        }
    }


    public void flush() {
        dispatch(1, (Object)null);
    }

    public void reset() {
        dispatch(2, (Object)null);
    }

    public void reportCode(int code) {
        dispatchWithArgs(3, code, 0, null);
    }

    public void reportWithScore(int code, float score, List<SatelliteInfo> list) {
        this.cellList = list;
        this.lastUpdateTime = SupportRegistry.getClock().currentTimeMillis();
        // The score travels as whole hundredths, truncated; for example, 0.567 becomes 56 and
        // arrives as 0.56.
        dispatchWithArgs(4, code, (int)(score * 100.0F), list);
    }
}
