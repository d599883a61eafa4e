/*
 * Adds nothing to CellRequest; it only passes the given worker looper to its superclass.
 */
package com.amap.location.device.provider;

import android.os.Looper;

import com.amap.location.support.request.CellRequest;

/**
 * The worker looper the device providers deliver on; registered, it is the registry's cell request.
 */
public class ProviderSource extends CellRequest {
    public ProviderSource(Looper looper) {
        super(looper);
    }
}
