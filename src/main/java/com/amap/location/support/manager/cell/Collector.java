package com.amap.location.support.manager.cell;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.request.CellRequest;

import java.util.List;

/**
 * NetworkUtils reads getMaxSize, getSize and getPriority as network type values, not sizes.
 */
public interface Collector {
    boolean collect(Listener listener);

    boolean collectWithConfig(Listener listener, CellRequest request);

    List<CellBase> getItems();

    boolean isReady();

    int getSize();

    int getMaxSize();

    int getPriority();

    String getKey();

    /**
     * dBm of the serving cell, 99 when unknown.
     */
    int getSignalStrength();

    /**
     * elapsedRealtime of the last cell list.
     */
    long getLastUpdate();
}
