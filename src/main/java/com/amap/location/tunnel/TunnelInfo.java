/*
 * Plain holder of settings objects given to Tunnel.setConfig, which passes them to the
 * UpTunnelWorker it creates.
 */
package com.amap.location.tunnel;

import com.amap.location.settings.IntSettings;
import com.amap.location.settings.LongSettings;

public class TunnelInfo {

    public LongSettings first;

    public IntSettings primary;

    public IntSettings secondary;

    public IntSettings tertiary;

    public IntSettings quaternary;
}
