/*
 * Lets many listeners share a single subscription to the cell provider singleton. The registry
 * base tracks the listeners, and each one gets a ScanEventHandler. The subscription to the
 * provider is held only while at least one listener is registered, and the shared `started` flag
 * tracks it. Provider callbacks are passed to dispatch using the same codes 1, 2 and 3 that
 * ScanEventHandler switches on. The Collector getters do not use the registry and simply ask the
 * provider.
 */
package com.amap.location.core.scan;

import com.amap.location.bluetooth.CellProvider;
import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.cell.Listener;

import java.util.List;

public class ScanSubscriber extends ListenerRegistry implements Listener, Collector {
    @Override
    public ListenerHandler createHandler(Object listener, CellRequest request) {
        return buildHandler((Listener) listener, request);
    }

    public ListenerHandler<Listener> buildHandler(Listener listener, CellRequest request) {
        return new ScanEventHandler(listener, request);
    }

    @Override
    public boolean registerListener(Listener listener, CellRequest request) {
        return addListener((Object) listener, request);
    }

    @Override
    public boolean unregisterListener(Listener listener) {
        return removeListener((Object) listener);
    }

    @Override
    public void onListenersChanged() {
        if (count() > 0 && !started) {
            // `started` takes the result of addListener, so if subscribing fails it stays false
            // and the next change to the listener set tries again.
            started = CellProvider.getInstance().addListener(this, SignalThreads.getListener());
        } else if (count() == 0 && started) {
            // The flag is cleared before unsubscribing, so it reads false even if removeListener
            // fails.
            started = false;
            CellProvider.getInstance().removeListener(this);
        }

    }

    @Override
    public String getKey() {
        return CellProvider.getInstance().getKey();
    }

    @Override
    public List<CellBase> getItems() {
        return CellProvider.getInstance().getItems();
    }

    @Override
    public boolean isReady() {
        return CellProvider.getInstance().isReady();
    }

    @Override
    public int getSize() {
        return CellProvider.getInstance().getSize();
    }

    @Override
    public int getMaxSize() {
        return CellProvider.getInstance().getMaxSize();
    }

    @Override
    public int getPriority() {
        return CellProvider.getInstance().getPriority();
    }

    @Override
    public void onBatch(List<CellBase> data) {
        this.dispatch(1, data);
    }

    @Override
    public void onUpdate(int totalTimes, int interval, int totalTime) {
        // The values are packed in this order because ScanEventHandler unpacks index 0, 1 and 2 as
        // totalTimes, interval and totalTime.
        this.dispatch(2, new int[]{totalTimes, interval, totalTime});
    }

    @Override
    public void onStart() {
        this.dispatch(3, null);
    }
}
