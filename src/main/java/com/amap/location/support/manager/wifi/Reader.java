/*
 * Wifi list source read through a ListCallback, optionally with a CellRequest, exposing the list,
 * its first entry and three status flags.
 */
package com.amap.location.support.manager.wifi;

import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.request.CellRequest;

import java.util.List;

public interface Reader {
    boolean read(ListCallback callback);

    boolean readWithConfig(ListCallback callback, CellRequest request);

    List<WifiInfo2> getList();

    WifiInfo2 getFirst();

    boolean isEmpty();

    boolean isLoaded();

    boolean isClosed();
}
