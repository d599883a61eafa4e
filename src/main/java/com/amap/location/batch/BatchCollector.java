/*
 * Gathers weighted items into a batch and passes the batch to a listener. A flush happens either
 * when the summed weight reaches the listener's threshold or when a delayed message fires. add may
 * be called from any thread. When the caller is not on the request's looper, the item is posted to
 * a handler, so the item list, pending weight and flush flag are only changed on that looper
 * thread. A read-write lock guards the handler and state: start and stop take the write lock, and
 * add and scheduling take the read lock. The state only moves forward from init to data to stop,
 * so a stopped collector cannot be started again.
 */
package com.amap.location.batch;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.HandlerWrapper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 批量采集器，用于采集数据并批量处理
 *
 */
public class BatchCollector<Item extends BatchCollector.Weighable> {

    /**
     * Gives each item a size that is added to the pending weight and compared with the listener's
     * threshold.
     */
    public interface Weighable {

        long weight();
    }

    /**
     * 批量存储及上传类
     *
     */
    public interface BatchListener<Item extends Weighable> {

        /**
         * 开始事件
         */
        void onStart();

        /**
         * 上传一次
         *
         * @param items 一批数据的集合
         */
        void onFlush(ArrayList<Item> items);

        /**
         * 是否上传
         *
         * @param pendingWeight 即将上传的数据大小
         */
        boolean shouldFlush(long pendingWeight);

        /**
         * 获取触发上传的数据大小阈值
         *
         * @return 返回阈值
         */
        long getThreshold();

        /**
         * 获取延时处理的时长
         *
         * @return 返回延时时间
         */
        long getDelay();
    }

    /**
     * Set once in start and never cleared, so messages still queued after stop can use it.
     */
    private BatchListener<Item> listener;

    // 状态
    private int state = 0;

    /**
     * start acts only in STATE_INIT and stop only in STATE_DATA, so each of them takes effect at
     * most once.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_DATA = 1;
    private static final int STATE_STOP = 2;

    /**
     * Message codes for the looper handler: a posted add, the delayed flush, the final flush on
     * stop, and the deferred onStart.
     */
    private static final int MSG_APP_ADD = 1;
    private static final int MSG_LAG_FLUSH = 2;
    private static final int MSG_APP_STOP = 3;
    private static final int MSG_APP_START = 4;

    // 线程安全锁
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Null before start and after stop; add and the scheduling code check it under the read lock
     * and do nothing when it is null.
     */
    private HandlerWrapper handler;

    // 即将写入的数据
    private ArrayList<Item> items;
    // 即将写入的数据大小
    private long pendingWeight;
    /**
     * True while a delayed flush message is pending, so a run of small adds schedules only one
     * delayed flush.
     */
    private boolean flushScheduled;

    public BatchCollector() {
        items = new ArrayList<>();
    }

    /**
     * 开始采集
     *
     * @param listener 调用方传入实现的 BatchListener
     * @param request cellRequest 由基础框架提供
     */
    public void start(BatchListener<Item> listener, CellRequest request) {
        // Both arguments are checked before the lock is taken, so a null argument throws even if
        // the collector is already running or stopped.
        if (listener == null || request == null) {
            throw new RuntimeException("business 和 looper 都不能为 null");
        }
        try {
            lock.writeLock().lock();
            // A second call to start, or a call after stop, is ignored and keeps the first
            // listener.
            if (state != STATE_INIT) {
                return;
            }

            this.listener = listener;
            // Any exception from message handling is swallowed, so a throwing listener loses that
            // one message but does not stop the handler.
            handler = SupportRegistry.getThreadManager().newHandler(request, new MessageCallback() {

                @Override
                public void handleMessage(int what, int arg1, int arg2, Object obj) {
                    try {
                        BatchCollector.this.handleMessage(what, arg1, arg2, obj);
                    } catch (Exception ex) {
                        return;
                    }
                }
            });

            // 立即执行，避免切换线程
            if (SupportRegistry.getThreadManager().currentLooper() == request.getLooper()) {
                // On the looper thread onStart runs before start returns; otherwise it is posted,
                // so onStart always runs on the looper thread and ahead of any items posted later.
                listener.onStart();
            } else {
                handler.sendEmpty(MSG_APP_START);
            }
            // Set while the write lock is still held, so no add can see a handler without the data
            // state.
            state = STATE_DATA;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 回收采集器
     */
    public void stop() {
        lock.writeLock().lock();
        try {
            if (state != STATE_DATA) {
                return;
            }
            // The state is set before the final flush, so a concurrent start or stop sees
            // STATE_STOP and returns.
            state = STATE_STOP;
            handler.removeCallbacks(null);
            // 立即执行，避免切换线程
            if (SupportRegistry.getThreadManager().currentLooper() == handler.getRequest().getLooper()) {
                flushNow();
            } else {
                handler.sendEmpty(MSG_APP_STOP);
            }
            // Nulled inside the write lock, so any later add returns early instead of posting to a
            // stopped handler.
            handler = null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 向采集器中添加数据
     *
     * @param item 添加一个采集数据
     */
    public void add(Item item) {
        try {
            lock.readLock().lock();
            // Items added before start or after stop are dropped without any notice.
            if (handler == null) {
                return;
            }
            // 立即执行，避免切换线程
            if (SupportRegistry.getThreadManager().currentLooper() == handler.getRequest().getLooper()) {
                enqueue(item);
            } else {
                handler.sendMessage(MSG_APP_ADD, item);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Runs on the looper thread. MSG_APP_START has no break, but it only falls into the empty
     * default case. The return value is ignored by the callback.
     */
    private boolean handleMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_APP_ADD:
                enqueue((Item) obj);
                break;
            case MSG_LAG_FLUSH:
                flush();
                break;
            case MSG_APP_STOP:
                flushNow();
                break;
            case MSG_APP_START:
                listener.onStart();
            default:
                break;
        }
        return true;
    }

    /**
     * Used on stop, either directly or through MSG_APP_STOP. It performs a normal flush, so
     * shouldFlush still decides whether the remaining items are delivered.
     */
    private void flushNow() {
        flush();
    }

    /**
     * Example with threshold 100: adding weight 40 makes the pending weight 40, which schedules a
     * delayed flush. Adding weight 70 makes it 110, which cancels that delayed flush and flushes
     * both items at once.
     */
    private void enqueue(Item item) {
        // 添加数据
        items.add(item);
        // 增加大小
        pendingWeight += item.weight();
        // 判断大小是否满足阈值
        if (pendingWeight >= listener.getThreshold()) {
            // 清除下一个延时
            try {
                // Only the handler reference needs the lock; the item list itself belongs to the
                // looper thread.
                lock.readLock().lock();
                HandlerWrapper h = handler;
                if (h != null) {
                    h.removeMessages(MSG_LAG_FLUSH);
                }
            } finally {
                lock.readLock().unlock();
            }
            flush();
        } else {
            // 必要时延迟处理
            scheduleFlush();
        }
    }

    /**
     * Clears the scheduled flag first, so the next small add after any flush can schedule a new
     * delay.
     */
    private void flush() {
        flushScheduled = false;
        // 根据类型及大小判断是否需要上传
        if (listener.shouldFlush(pendingWeight)) {
            // onFlush receives the live list, which is cleared as soon as the call returns, so a
            // listener that keeps the items must copy them. If shouldFlush returns false the items
            // are discarded anyway.
            listener.onFlush(items);
        }
        // 清空已上传记录
        items.clear();
        // 清零数据大小
        pendingWeight = 0;
    }

    /**
     * The delay comes from getDelay each time a flush is scheduled. The flag is set even when the
     * handler is already null; it is cleared again by the next flush.
     */
    private void scheduleFlush() {
        if (flushScheduled) {
            return;
        }
        // 延时 flush
        try {
            lock.readLock().lock();
            HandlerWrapper h = handler;
            if (h != null) {
                h.sendEmptyDelayed(MSG_LAG_FLUSH, listener.getDelay());
            }
        } finally {
            lock.readLock().unlock();
        }
        flushScheduled = true;
    }
}
