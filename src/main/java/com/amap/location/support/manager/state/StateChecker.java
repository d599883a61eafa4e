/*
 * State queries for suspended, enabled and active flags, plus checks writing to a JsonSink.
 */
package com.amap.location.support.manager.state;

import com.amap.location.support.request.CellRequest;

public interface StateChecker {
    boolean isSuspended();

    boolean checkState(JsonSink sink);

    boolean checkStateWith(JsonSink sink, CellRequest request);

    boolean isEnabled();

    boolean isActive();
}
