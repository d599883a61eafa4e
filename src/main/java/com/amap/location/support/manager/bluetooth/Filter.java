/*
 * Bluetooth checks on a type code or a BatchSink, optionally with a CellRequest.
 */
package com.amap.location.support.manager.bluetooth;

import com.amap.location.support.request.CellRequest;

public interface Filter {
    boolean acceptsType(int type);

    boolean accepts(BatchSink batchSink);

    boolean acceptsWithConfig(BatchSink batchSink, CellRequest request);
}
