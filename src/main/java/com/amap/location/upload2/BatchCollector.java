/*
 * Buffers items and hands them to a listener in batches. A batch goes out when the summed item
 * size reaches the listener's maximum, or when a delayed flush message fires after getTimeout.
 * start creates a handler for the request's thread and opens the collector. add, flush and stop do
 * their work inline when called on the handler's thread; otherwise they post message codes 1, 2 or
 * 3 to it. The item list, pending size and scheduled flag are used only on that thread. The
 * read/write lock guards the handler reference and state.
 */
package com.amap.location.upload2;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.HandlerWrapper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 批量数据收集器
 */
public class BatchCollector<Item extends BatchCollector.BatchItem> {

    /**
     * onStart runs either inline inside start, when the caller is on the request's thread, or
     * later through message 4; onStop runs from release after a final dispatch.
     */
    public static interface BatchListener<Item extends BatchItem> {

        /**
         * 启动时回调
         */
        void onStart();

        /**
         * 停止时回调
         */
        void onStop();

        /**
         * 是否需要当前Batch
         * @param batchSize 当前总大小
         */
        boolean shouldDispatch(long batchSize);

        /**
         * 发起上传
         * @param items 当前批量
         */
        void onBatchReady(ArrayList<Item> items);

        /**
         * 最大存储
         */
        long getMaxSize();

        /**
         * 存储周期
         */
        long getTimeout();
    }

    /**
     * appendItem adds each item's size into pendingSize and compares the sum with getMaxSize, so
     * both values must use the same unit.
     */
    public static interface BatchItem {

        long getSize();

    }

    //状态
    private int state = 0;

    /**
     * start acts only in STATE_CLOSED and stop only in STATE_OPENED, so repeated calls to either
     * are ignored.
     */
    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENED = 1;
    private static final int STATE_CLOSING = 2;

    /**
     * The write lock covers start and stop, which replace handler and state; the read lock lets
     * add, flush and the timer paths read handler at the same time.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    //队列
    private ArrayList<Item> items = new ArrayList<Item>();

    //监听者
    private BatchListener<Item> callback;

    //总大小
    private long pendingSize;

    //处理者
    private HandlerWrapper handler;

    /**
     * True while a delayed flush (message 2) is pending, so a run of small adds arms only one
     * timer; dispatch clears it.
     */
    private boolean scheduled;

    public void start(BatchListener<Item> callback, CellRequest request) {
        //必要的参数检查
        if (callback == null || request == null) {
            throw new RuntimeException("business 和 looper 都不能为 null");
        }
        try {
            lock.writeLock().lock();
            if (state == STATE_CLOSED) {
                this.callback = callback;
                final BatchCollector<Item> self = this;

                // Exceptions from handleMessage are caught here so a failing listener does not
                // escape into the handler's message loop.
                this.handler = SupportRegistry.getThreadManager().newHandler(request, new MessageCallback() {
                    @Override
                    public void handleMessage(int msg, int p1, int p2, Object data) {
                        try {
                            self.handleMessage(msg, p1, p2, data);
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                });

                if (SupportRegistry.getThreadManager().currentThread() == request.getThread()) {
                    callback.onStart();
                } else {
                    handler.sendEmptyMessage(4);
                }
                state = STATE_OPENED;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        lock.writeLock().lock();
        try {
            if (state == STATE_OPENED) {
                state = STATE_CLOSING;
                // Queued adds, flush timers and a not yet delivered onStart are dropped here;
                // release then dispatches only what is already buffered.
                handler.removeCallbacksAndMessages(null);
                if (SupportRegistry.getThreadManager().currentThread() == handler.getLooper().getThread()) {
                    release();
                } else {
                    // Message 3 is posted after the clear above, so it survives it.
                    handler.sendEmptyMessage(3);
                }
                // With handler null, add, flush and scheduleFlush post nothing more, while the
                // already posted message 3 still runs.
                handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Calls before start or after stop are dropped because handler is null.
     */
    public void add(Item item) {
        try {
            lock.readLock().lock();
            if (handler != null) {
                if (SupportRegistry.getThreadManager().currentThread() == handler.getLooper().getThread()) {
                    appendItem(item);
                } else {
                    handler.sendMessage(1, item);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void flush() {
        try {
            lock.readLock().lock();
            if (handler != null) {
                if (SupportRegistry.getThreadManager().currentThread() == handler.getLooper().getThread()) {
                    // Cancelling the timer first keeps it from firing later on the now empty
                    // buffer.
                    handler.removeMessages(2);
                    dispatch();
                } else {
                    // Removing and then re-posting message 2 turns a pending timed flush into one
                    // immediate flush.
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Message codes: 1 append, 2 dispatch, 3 release, 4 onStart; the wrapping callback ignores the
     * return value.
     */
    private boolean handleMessage(int msg, int ex1, int ex2, Object data) {
        switch (msg) {
            case 4:
                callback.onStart();
                break;
            case 2:
                dispatch();
                break;
            case 3:
                release();
                break;
            case 1:
                appendItem((Item) data);
                break;
            default:
                break;
        }
        return true;
    }

    //释放
    private void release() {
        // The remaining buffer is dispatched before onStop, so buffered items still reach the
        // listener.
        dispatch();
        callback.onStop();
        callback = null;
    }

    //开始收集
    private void appendItem(Item item) {
        items.add(item);
        // Example: with getMaxSize 100 and items of size 40, the third add brings pendingSize to
        // 120, cancels the timer and dispatches all three items at once.
        pendingSize += item.getSize();

        //数量或者字节数量
        if (pendingSize >= callback.getMaxSize()) {
            // The timer is removed under the read lock because stop may null handler concurrently.
            try {
                lock.readLock().lock();
                HandlerWrapper h = this.handler;
                if (h != null) {
                    h.removeMessages(2);
                }
            } finally {
                lock.readLock().unlock();
            }
            dispatch();
        } else {
            scheduleFlush();
        }
    }

    //发起上传请求
    private void dispatch() {
        scheduled = false;
        // When shouldDispatch rejects the batch, the items are still cleared, so that batch is
        // dropped rather than kept for later.
        if (callback.shouldDispatch(pendingSize)) {
            // The listener gets the live list, which is cleared right after onBatchReady returns;
            // a listener that needs the items later has to copy them.
            callback.onBatchReady(items);
        }
        //清理缓存
        items.clear();
        pendingSize = 0;
    }

    //延迟调度
    private void scheduleFlush() {
        // The timer is armed by the first item after a dispatch, so getTimeout bounds how long the
        // oldest buffered item waits.
        if (!scheduled) {
            try {
                lock.readLock().lock();
                HandlerWrapper h = this.handler;
                if (h != null) {
                    h.sendEmptyMessageDelayed(2, callback.getTimeout());
                }
            } finally {
                lock.readLock().unlock();
            }
            scheduled = true;
        }
    }
}
