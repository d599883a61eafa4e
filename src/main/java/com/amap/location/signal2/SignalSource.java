/*
 * Serves as both the Wi-Fi list reader and the registry of ListCallback listeners, forwarding
 * reads to the WifiService singleton and giving each listener a SignalMessageHandler. When the
 * listener count goes from zero to some, it registers itself with WifiService; when it falls back
 * to zero, it unregisters. Lists that WifiService delivers to onList are passed to
 * dispatchWithArgs as message code 1, which SignalMessageHandler unpacks. isEmpty is throttled by
 * an interval shared through TimeHolder.
 */
package com.amap.location.signal2;

import com.amap.location.core2.TimeHolder;
import com.amap.location.bluetooth.WifiService;
import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.location.support.request.CellRequest;

import java.util.List;

public class SignalSource extends ListenerRegistry implements ListCallback, Reader {

    /**
     * Clock time of the last isEmpty call that reached WifiService; it starts at 0, so the first
     * call normally queries.
     */
    private long lastTime;

    @Override
    public ListenerHandler createHandler(Object listener, CellRequest request) {
        return newHandler((ListCallback) listener, request);
    }

    @Override
    public List<WifiInfo2> getList() {
        return WifiService.getInstance().getList();
    }

    @Override
    public WifiInfo2 getFirst() {
        return WifiService.getInstance().getFirst();
    }

    @Override
    public boolean isEmpty() {
        // If TimeHolder.lastTime is a positive interval and fewer milliseconds than that have
        // passed since the last real query, the method answers false without asking WifiService.
        // For example, with an interval of 5000 and a query 2000 ms ago, the result is false. A
        // zero or negative interval turns the throttle off.
        if (TimeHolder.lastTime > 0
                && SupportRegistry.getClock().currentTimeMillis() - lastTime < TimeHolder.lastTime) {
            return false;
        }
        // The timestamp is stored before the query, so the next throttle window starts now.
        lastTime = SupportRegistry.getClock().currentTimeMillis();
        return WifiService.getInstance().isEmpty();
    }

    @Override
    public boolean registerListener(ListCallback listener, CellRequest request) {
        return register((Object) listener, request);
    }

    @Override
    public boolean unregister(ListCallback listener) {
        // The cast to Object selects the registry's unregister overload; without it, the call
        // would resolve to this same method and recurse.
        return unregister((Object) listener);
    }

    @Override
    public boolean isLoaded() {
        return WifiService.getInstance().isLoaded();
    }

    @Override
    public boolean isClosed() {
        return WifiService.getInstance().isClosed();
    }

    public ListenerHandler<ListCallback> newHandler(ListCallback listener, CellRequest request) {
        return new SignalMessageHandler(listener, request);
    }

    @Override
    public void onListenersChanged() {
        // Only the change from no listeners to some registers with WifiService, using the shared
        // CellRequest from SignalThreads. started keeps the value register returned, so a failed
        // registration is tried again on the next listener change.
        if (count() > 0 && !started) {
            started = WifiService.getInstance().register(this, SignalThreads.getListener());
        } else if (count() == 0 && started) {
            started = false;
            WifiService.getInstance().unregister(this);
        }
    }

    @Override
    public void onList(List<WifiInfo2> list, boolean trigger) {
        // The boolean is encoded as arg1 = 1 or 0 to match the arg1 > 0 test in
        // SignalMessageHandler.
        dispatchWithArgs(1, trigger ? 1 : 0, 0, list);
    }
}
