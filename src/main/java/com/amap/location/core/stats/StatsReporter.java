/*
 * Static forwarders to the up-tunnel: a counter id goes to notifyStatus and a record with its id
 * to writeBytes. Nothing is buffered here.
 */
package com.amap.location.core.stats;

import com.amap.location.tunnel.Tunnel;

/**
 * Engine statistics, sent through the up-tunnel: counters to its count channel, records to its
 * log channel.
 */
public class StatsReporter {

    public static void addCount(int id) {
        Tunnel.notifyStatus(id);
    }

    public static void addRecord(int id, byte[] record) {
        Tunnel.writeBytes(id, record);
    }
}
