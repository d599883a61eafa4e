/*
 * Keeps one process-wide ComponentProvider in a volatile static field; setProvider ignores null,
 * so once set the provider can be replaced but not cleared.
 */
package com.amap.provider;

import com.amap.location.support.manager.ComponentProvider;

public class ProviderHolder {

    private static volatile ComponentProvider provider;

    public static void setProvider(ComponentProvider otherProvider) {
        if (otherProvider != null) {
            provider = otherProvider;
        }
    }

    public static ComponentProvider getProvider() {
        return provider;
    }
}
