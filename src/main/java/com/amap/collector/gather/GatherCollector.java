/*
 * Base for the collectors: it holds the started and resumed flags, a read-write lock, and a
 * handler the thread manager builds from the request. Each constructor call overwrites the static
 * tag, which all subclasses share.
 */
package com.amap.collector.gather;

import com.amap.ice.gather.IceGatherConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class GatherCollector {
    public static String tag = "ice_gather";

    // 状态标志
    boolean started = false; // 启动
    boolean resumed = false; // 恢复

    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    HandlerWrapper handler;

    GatherCollector(CellRequest cellRequest) {
        tag = IceGatherConfig.getGatherKey();
        handler = SupportRegistry.getThreadManager().newHandler(cellRequest, null);
    }

    public abstract void start();

    public abstract void stop();

    public abstract void resume();

    public abstract void pause();
}
