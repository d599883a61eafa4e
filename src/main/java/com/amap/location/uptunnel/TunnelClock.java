/*
 * Returns the registry clock in whole seconds, truncated (1999 ms gives 1), or 0 when that is not
 * positive or does not fit in an int.
 */
package com.amap.location.uptunnel;

import com.amap.location.support.SupportRegistry;

/**
 * Wall-clock time of the up-tunnel in whole seconds. 0 means the time is unknown.
 */
public class TunnelClock {

    public int now() {
        long seconds = SupportRegistry.getClock().currentTimeMillis() / 1000L;
        return seconds > 0 && seconds <= Integer.MAX_VALUE ? (int) seconds : 0;
    }
}
