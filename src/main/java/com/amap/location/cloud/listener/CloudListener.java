/*
 * Callbacks CloudManager invokes on its handler's thread, once per stored or fetched
 * configuration.
 */
package com.amap.location.cloud.listener;

import com.amap.location.cloud.CloudResult;

/**
 * Told each cloud configuration, the stored one first; or that none was stored.
 */
public interface CloudListener {
    void onCloudUpdated(CloudResult result);

    void onLocalLoadFailed();
}
