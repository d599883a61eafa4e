/*
 * Acts as the Wi-Fi list reader in front of the WifiProvider singleton and fans its updates out to
 * listeners. getList, getFirst, isLoaded, isClosed and isEmpty go to the provider, and isEmpty is
 * throttled by TimeHolder.lastUpdateTime. Listeners join through readWithConfig and leave through
 * read, and each gets a ListCallbackHandler from createHandler. updateRegistration keeps this
 * object registered with the provider only while count() is above zero. Lists the provider pushes
 * to onList are dispatched as message 1 with the update flag in arg1, which ListCallbackHandler
 * decodes.
 */
package com.amap.a.a.e.scheduler;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.provider.TimeHolder;
import com.amap.a.a.e.bluetooth.WifiProvider;
import com.amap.a.a.e.listener.CallbackHandler;
import com.amap.a.a.e.listener.ListenerSet;
import com.amap.a.a.e.util.SignalThreads;

import java.util.List;

public class LocationCache extends ListenerSet implements ListCallback, Reader {

    /**
     * Clock time of the last isEmpty call that reached the provider.
     */
    private long lastFetchTime;

    @Override
    public void onList(List<WifiInfo2> infoList, boolean isUpdate) {
        // The flag travels as 1 or 0 so ListCallbackHandler can read it back with arg1 > 0.
        dispatchWithArgs(1, isUpdate ? 1 : 0, 0, infoList);
    }

    @Override
    public List<WifiInfo2> getList() {
        return WifiProvider.getInstance().getList();
    }

    @Override
    public WifiInfo2 getFirst() {
        return WifiProvider.getInstance().getFirst();
    }

    @Override
    public boolean isEmpty() {
        // 距上次调用未超过配置的最小间隔时直接返回
        if (TimeHolder.lastUpdateTime > 0 && SupportRegistry.getClock().currentTimeMillis() - lastFetchTime < TimeHolder.lastUpdateTime) {
            // While throttled this reports non-empty without asking the provider. For example,
            // with an interval of 1000 and the last fetch 400 ms ago, it returns false.
            return false;
        }
        // Updated only when the provider is actually asked, so calls inside the window do not
        // extend it.
        lastFetchTime = SupportRegistry.getClock().currentTimeMillis();
        return WifiProvider.getInstance().isEmpty();
    }

    @Override
    public boolean readWithConfig(ListCallback listener, CellRequest request) {
        return addListener(listener, request);
    }

    /**
     * Despite its name, read removes the listener; it is the counterpart of readWithConfig.
     */
    @Override
    public boolean read(ListCallback listener) {
        return removeListener(listener);
    }

    @Override
    public boolean isLoaded() {
        return WifiProvider.getInstance().isLoaded();
    }

    @Override
    public boolean isClosed() {
        return WifiProvider.getInstance().isClosed();
    }

    @Override
    public CallbackHandler createHandler(Object listener, CellRequest request) {
        return createMessageHandler((ListCallback) listener, request);
    }

    public CallbackHandler<ListCallback> createMessageHandler(ListCallback listener, CellRequest request) {
        return new ListCallbackHandler(listener, request);
    }

    @Override
    public void updateRegistration() {
        // Registers with the provider when the first listener arrives and unregisters when the
        // last one leaves. If readWithConfig fails, registered stays false and the next change
        // retries.
        if (count() > 0 && !registered) {
            // The shared request held by SignalThreads is what gets passed to the provider here.
            registered = WifiProvider.getInstance().readWithConfig(this, SignalThreads.getCallback());
        } else if (count() == 0 && registered) {
            registered = false;
            WifiProvider.getInstance().read(this);
        }
    }
}
