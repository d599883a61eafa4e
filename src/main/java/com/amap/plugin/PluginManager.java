/*
 * Base class that runs a plugin on its own worker thread for at most six hours. start asks the
 * support thread manager for a thread. When that thread reports ready, ManagerListener builds the
 * handler in locator, calls the subclass onStart and schedules timeoutTask. stop, called directly
 * or by that timeout, cancels a pending listener, clears locator and posts onStop plus a thread
 * quit onto the handler.
 */
package com.amap.plugin;

import com.amap.ice.gather.IceGatherConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.thread.WorkThread;
import com.amap.location.support.log.Logger;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 插件统一管理类
 */
public abstract class PluginManager {

    /**
     * 工作线程就绪回调
     */
    private ManagerListener listener;

    /**
     * 插件工作线程
     */
    private WorkThread worker = null;

    /**
     * 插件锁
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 调度器
     */
    public HandlerWrapper locator = null;

    /**
     * 运行状态标志
     */
    volatile boolean running = false;

    protected abstract void onStart();

    protected abstract void onStop();

    protected void start() {
        synchronized (this) {
            Logger.error(IceGatherConfig.getGatherKey(), "插件开始运行");
            if (!running) {
                listener = new ManagerListener();
                listener.cancelled = false;
                worker = SupportRegistry.getThreadManager().newThread("AbstractManager", 10, listener);
                worker.start();
                running = true;
            }
        }
    }

    // 6小时的毫秒数
    private static final long COLLECTION_TIMEOUT = 6 * 3600 * 1000;
    protected void stop() {
        synchronized (this) {
            Logger.error(IceGatherConfig.getGatherKey(), "插件停止运行");
            if (running) {
                if (listener != null) {
                    // Handles a stop that arrives before the worker reports ready; the listener
                    // then quits the thread instead of building a handler.
                    listener.cancelled = true;
                }
                // Because both sides hold the write lock, either stop receives the handler the
                // listener built, or the listener sees cancelled and builds none.
                lock.writeLock().lock();
                final HandlerWrapper locator = this.locator;
                this.locator = null;
                lock.writeLock().unlock();

                if (locator != null) {
                    // Drops the pending timeoutTask and other queued work, then queues onStop and
                    // the quit so that onStop runs on the worker thread before it exits.
                    locator.removeCallbacksAndMessages(null);
                    locator.post(new Runnable() {
                        @Override
                        public void run() {
                            onStop();
                            CellRequest request = locator.getLooper();
                            if (request != null) {
                                request.quit();
                            }
                        }
                    });
                }
            }
            running = false;
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.error(IceGatherConfig.getGatherKey(), "插件本次生命周期已到");
            PluginManager.this.stop();
        }
    };

    private final class ManagerListener implements ThreadStartListener {
        private volatile boolean cancelled;

        @Override
        public void onThreadStarted(CellRequest request) {
            lock.writeLock().lock();
            try {
                if (cancelled) {
                    if (request != null) {
                        request.quit();
                    }
                    return;
                }
                locator = SupportRegistry.getThreadManager().newHandler(request, null);
                onStart();

                // ReentrantReadWriteLock permits taking the read lock while this thread holds the
                // write lock.
                lock.readLock().lock();
                if (locator != null) {
                    // COLLECTION_TIMEOUT is 6 × 3600 × 1000 = 21,600,000 ms; the int product fits
                    // before widening to long.
                    locator.postDelayed(timeoutTask, COLLECTION_TIMEOUT);//到6小时停止插件运行
                }
                lock.readLock().unlock();
            } finally {
                lock.writeLock().unlock();
            }
        }
    }



}
