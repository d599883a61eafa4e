/*
 * Gnss hub where Record, NmeaListener, Reporter, ResultHandler and EventCallback objects are
 * offered, each with or without a CellRequest, and where only a Record can be revoked; every
 * method returns a boolean outcome.
 */
package com.amap.location.support.manager.gnss;

import com.amap.location.support.request.CellRequest;

public interface Dispatcher {
    boolean offer(Record record);

    boolean offer(Record record, CellRequest request);

    boolean offer(NmeaListener logger);

    boolean offer(NmeaListener logger, CellRequest request);

    boolean offer(Reporter reporter);

    boolean offer(Reporter reporter, CellRequest request);

    boolean offer(ResultHandler handler);

    boolean offer(ResultHandler handler, CellRequest request);

    boolean offer(EventCallback callback);

    boolean offer(EventCallback callback, CellRequest request);

    boolean revoke(Record record);

    boolean revoke(Record record, CellRequest request);
}
