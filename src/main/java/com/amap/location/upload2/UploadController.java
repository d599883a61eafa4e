/*
 * Repeatedly uploads batches pulled from an UploadSource, one batch at a time. Decisions run on a
 * handler thread and each send runs on an executor. scheduleUpload and scheduleNext post message
 * 101, which runs tryUpload. tryUpload checks pause, charging, network, limits and pending count,
 * polls a batch, submits an UploadTask and arms timeout message 102. The task reports back as 103
 * on success or 104 on failure. Both clear currentTask: success continues uploading at once, while
 * failure counts and reschedules. The read/write lock guards handler, which start creates and stop
 * nulls, because executor threads also read it.
 */
package com.amap.location.upload2;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 上传控制器
 */
public class UploadController {
    /**
     * sendBatch runs on the executor thread inside UploadTask, and getDelayOffset is read on
     * whatever thread calls scheduleUpload.
     */
    public static interface UploadSource {

        //准备
        void prepare();

        //关闭
        void close();

        //重置
        void reset();

        //网络允许
        boolean isNetworkAllowed(int type);

        //超时延迟
        int getBatchId();

        //最大字节数
        long getMaxBytes(int type);

        //最大个数
        long getMaxCount(int type);

        //获取数量
        long getPendingCount();

        //输出批量
        Object pollBatch(long maxCount);

        //丢弃批量
        void discardBatch(Object batch);

        //发送批量
        boolean sendBatch(Object batch);

        //最大失败次数
        int getMaxRetries();

        //获取间隔,毫秒
        long getMinRetryInterval();

        //偏移量
        long getDelayOffset();

        //通知
        void notifyEvent(int event, Object source);

        //通知状态
        void notifyState(int state);

        //是否充电中
        boolean isCharging();

        //创建线程池,返回空使用默认的线程池
        Executor createExecutor();

        //是否暂停
        boolean isPaused();
    }

    /**
     * Created on the first submission by getExecutor and released by close.
     */
    private Executor executor;

    private UploadSource source;

    /**
     * While set, tryUpload returns at once, so no second batch is polled until this task's result,
     * timeout or stop clears it.
     */
    private UploadTask currentTask;

    //失败次数
    private int failureCount;

    // 0 未开启 1 开启 2 关闭中
    private int state = 0;

    /**
     * The write lock covers start and stop, which set state and handler; the read lock covers
     * every other read of handler, including notifyTask on executor threads.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    //线程池类型 1 外部 2 自建
    private int executorType = 0;

    /**
     * Stamped when a batch is polled; tryUpload uses it to hold back partial batches until
     * getMinRetryInterval has passed.
     */
    private long lastUploadTime;

    private HandlerWrapper handler;

    public void start(UploadSource source, CellRequest request) {
        if (source == null || request == null) {
            throw new RuntimeException("params not be null!");
        }

        try {
            lock.writeLock().lock();
            // start acts only in state 0 and stop only in state 1, so repeated calls are ignored.
            if (state == 0) {

                this.source = source;
                final UploadController self = this;

                //创建处理者
                this.handler = SupportRegistry.getThreadManager().newHandler(request, new MessageCallback() {
                    @Override
                    public void handleMessage(int msg, int p1, int p2, Object data) {
                        try {
                            self.handleMessage(msg, p1, p2, data);
                        } catch (Exception e) {
                            // Any exception during message handling re-arms the next attempt
                            // instead of leaving the upload loop stopped.
                            self.scheduleNext();
                        }
                    }
                });

                if (SupportRegistry.getThreadManager().currentThread() == request.getThread()) {
                    source.prepare();
                } else {
                    // prepare runs inline on the request thread, or is deferred to it as message
                    // 105.
                    handler.sendEmptyMessage(105);
                }
                this.state = 1;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        try {
            lock.writeLock().lock();
            if (state == 1) {

                state = 2;
                // Pending attempts and the timeout message are dropped before close, which cancels
                // any in-flight task so its result is never reported.
                handler.removeCallbacksAndMessages(null);

                //释放
                if (SupportRegistry.getThreadManager().currentThread() == handler.getLooper().getThread()) {
                    close();
                } else {
                    handler.sendEmptyMessage(106);
                }
                // From here on, notifyTask, scheduleNext and scheduleUpload find no handler and
                // post nothing.
                handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void scheduleUpload(long delay) {
        try {
            lock.readLock().lock();
            HandlerWrapper h = handler;
            if (h != null) {
                h.removeMessages(101);
                // p1 = 1 marks an external request so the failure count resets. Example: delay
                // 5000 with offset -8000 gives max(0, -3000) = 0, an immediate attempt. The
                // earlier removeMessages makes this call replace any pending attempt.
                h.sendMessageDelayed(101, 1, 0, null, Math.max(0, delay + source.getDelayOffset()));
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    //处理消息
    private boolean handleMessage(int msg, int p1, int p2, Object data) {
        switch (msg) {
            case 105:
                source.prepare();
                break;
            case 106:
                close();
                break;
            case 101:

                //外部调度计数清零
                if (p1 == 1) {
                    // Retries posted by scheduleNext use p1 = 0 and keep the failure count.
                    failureCount = 0;
                }
                tryUpload();
                break;
            case 103:

                UploadTask t = (UploadTask) data;
                // A result from a task that is no longer current, such as one replaced after a
                // timeout, is ignored.
                if (data != currentTask) {
                    break;
                }
                this.currentTask = null;

                try {
                    lock.readLock().lock();
                    HandlerWrapper h = this.handler;
                    if (h != null) {
                        // The timeout for this task is removed so it cannot fire against a later
                        // task.
                        h.removeMessages(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }

                source.notifyEvent(t.batchType, t.batch);
                source.discardBatch(t.batch);
                // State 1 reports success. Because discardBatch has already run, the next
                // tryUpload polls new data, and it starts at once without the retry delay.
                source.notifyState(1);

                //继续上传
                tryUpload();
                break;
            case 104:

                t = this.currentTask;
                if (data != t) {
                    break;
                }
                // Unlike on success, discardBatch is not called on this path.
                source.notifyEvent(t.batchType, currentTask.batch);

                this.currentTask = null;
                try {
                    lock.readLock().lock();
                    HandlerWrapper h = this.handler;
                    if (h != null) {
                        h.removeMessages(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }

                // Only an external scheduleUpload resets this count, and scheduleNext uses it to
                // cap retries.
                failureCount++;
                //通知状态
                source.notifyState(0);
                //计划下次发送
                scheduleNext();
                break;
            case 102:
                //失败处理
                source.notifyEvent(currentTask.batchType, currentTask.batch);
                currentTask.cancel();
                currentTask = null;

                failureCount++;
                //通知状态
                source.notifyState(-1);
                //计划下次发送
                scheduleNext();
                break;
            default:
                break;
        }
        return true;
    }

    //关闭,主动释放资源
    private void close() {
        // The source is closed first. The in-flight task is cancelled so it does not report back.
        source.close();
        if (currentTask != null) {
            currentTask.cancel();
        }
        // Only a pool built by getExecutor (type 2) is shut down; an executor returned by
        // createExecutor is left running.
        if (executorType == 2) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        source = null;
        currentTask = null;
    }

    //尝试上传
    private void tryUpload() {

        // Returning without rescheduling is enough here, because the in-flight task's result or
        // timeout message continues the loop.
        if (currentTask != null) {
            return;
        }

        if (source.isPaused()) {
            scheduleNext();
            return;
        }

        // When the source requires charging and the device is not charging, the attempt waits for
        // the next retry.
        if (source.isCharging() && !SupportRegistry.getSystemInfo().isCharging()) {
            scheduleNext();
            return;
        }

        int networkType = SupportRegistry.getSystemInfo().getNetworkType();
        if (networkType == 0) {
            scheduleNext();
            return;
        }

        if (!source.isNetworkAllowed(networkType)) {
            scheduleNext();
            return;
        }

        long maxBatchSize = source.getMaxBytes(networkType);
        if (maxBatchSize <= 0) {
            scheduleNext();
            return;
        }

        long pendingCount = source.getPendingCount();

        if (pendingCount <= 0) {
            scheduleNext();
            return;
        }

        //批次大小
        long batchCount = Math.min(source.getMaxCount(networkType), maxBatchSize);

        //数量小于批次
        if (pendingCount < batchCount) {

            // Example: getMaxCount 50 and getMaxBytes 200 give batchCount 50. With 30 pending and
            // the last upload 10 s ago against a 60 s minimum interval, the attempt waits. With 50
            // or more pending it uploads regardless of the interval.
            long now = SupportRegistry.getClock().currentTimeMillis();

            //距上次上传的间隔
            long upLastInterval = now - lastUploadTime;

            if (upLastInterval < source.getMinRetryInterval()) {
                scheduleNext();
                return;
            }
        }

        //输出批量
        Object batch = source.pollBatch(batchCount);
        if (batch == null) {
            scheduleNext();
            return;
        }

        // The time is stamped before the send result is known, so success and failure both delay
        // the next partial batch.
        lastUploadTime = SupportRegistry.getClock().currentTimeMillis();

        // The limits above were chosen for networkType, so a change while polling stops this batch
        // from being submitted.
        if (networkType != SupportRegistry.getSystemInfo().getNetworkType()) {
            //极端情况, 标记未发送
            source.reset();
            scheduleNext();
            return;
        }

        try {
            lock.readLock().lock();
            if (handler != null) {
                // The task holds only weak references, so if the controller or source is
                // collected, a queued task returns without sending.
                currentTask = new UploadTask(this, source, batch, networkType);
                // The 102 timeout posted next uses getBatchId as its delay. If the default pool's
                // 1024-slot queue is full, execute throws, and the catch cancels the task and
                // reschedules.
                getExecutor().execute(currentTask);
                //发送一个超时延迟通知
                handler.sendEmptyMessageDelayed(102, source.getBatchId());
            }
        } catch (Throwable e) {
            //提交失败, 清除任务并计划下次
            if (currentTask != null) {
                currentTask.cancel();
                currentTask = null;
            }
            scheduleNext();
        }
        lock.readLock().unlock();
    }

    //获取线程池
    private Executor getExecutor() {
        if (executor != null) {
            return executor;
        }
        //外部线程池
        executor = source.createExecutor();
        // A non-null executor from createExecutor is used as is and marked type 1. Otherwise a
        // single-thread pool is built and marked type 2.
        if (executor != null) {
            executorType = 1;
            return executor;
        }
        //单实例线程池
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "UploadController");
                    }
                });
        executorType = 2;
        return executor;
    }

    //下次提交
    private void scheduleNext() {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            // A getMaxRetries of zero or less means unlimited retries. Example: with 3, after the
            // third failure in a row no retry is posted, and uploading stops until scheduleUpload
            // is called again.
            if (source.getMaxRetries() <= 0 || failureCount < source.getMaxRetries()) {
                // An already pending attempt is kept, so scheduleNext never moves an existing
                // schedule later.
                if (!handler.hasMessages(101)) {
                    //计划下一批次
                    handler.sendMessageDelayed(101, 0, 0, null,
                            source.getMinRetryInterval() + source.getDelayOffset());
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    //通知任务结果
    private void notifyTask(UploadTask task, boolean success) {
        try {
            lock.readLock().lock();
            HandlerWrapper h = this.handler;
            if (h != null) {
                // Runs on the executor thread and hands the result to the handler thread as 103 or
                // 104; nothing is posted once stop has cleared handler.
                h.sendMessage(success ? 103 : 104, task);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    static class UploadTask implements Runnable {

        final int batchType;

        /**
         * Volatile because cancel is called on the handler thread while run reads the flag on the
         * executor thread.
         */
        volatile boolean cancelled;

        WeakReference<UploadController> controllerRef;

        WeakReference<UploadSource> sourceRef;

        Object batch;

        UploadTask(UploadController controller, UploadSource source, Object batch, int batchType) {
            this.controllerRef = new WeakReference<UploadController>(controller);
            this.sourceRef = new WeakReference<UploadSource>(source);
            this.batch = batch;
            this.batchType = batchType;

        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            UploadController controller = controllerRef.get();
            UploadSource source = sourceRef.get();
            if (controller == null || source == null) {
                return;
            }
            int networkType = SupportRegistry.getSystemInfo().getNetworkType();
            // Network types are compared as numbers: if the current type is lower than the one the
            // batch was polled for, failure is reported without sending.
            if (networkType < batchType) {
                controller.notifyTask(this, false);
                return;
            }
            boolean success = false;
            try {
                success = source.sendBatch(batch);
            } catch (Throwable throwable) {
                Logger.debugCause("UploadController", throwable);
            }
            // Checked again after the send so that a task cancelled by timeout or close during the
            // send does not report.
            if (cancelled) {
                return;
            }
            controller.notifyTask(this, success);
        }
    }
}
