/*
 * Runs a single upload loop on a handler looper. Each attempt checks the pause flag, network and
 * byte limits taken from a caller-supplied config, then polls one batch and hands it to an
 * executor. At most one UploadTask runs at a time. Its result, or a timeout message, comes back to
 * the looper, which releases the batch, commits it on success, updates the failure count and
 * quota, and schedules the next attempt. Retries use retryDelay plus backoff and stop once the
 * failure count reaches getMaxFailures, until scheduleUpload or a success resets the count.
 */
package com.amap.location.upload;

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
 * 数据上传控制器，用于控制数据的批量上传
 *
 */
public class UploadController {

    /**
     * Supplies every policy value and storage operation the controller uses. pollBatch,
     * releaseBatch and commitBatch handle the batch as an opaque Object. All methods except
     * uploadBatch are called on the looper thread; uploadBatch runs on the executor.
     */
    public interface UploadConfig {

        /**
         * 开始事件
         */
        void onStart();

        /**
         * 是否允许在该类型网络上上传
         *
         * @param netType 网络类型
         */
        boolean allowsNetwork(int netType);

        /**
         * 是否允许仅在 WiFi 下上传数据
         *
         * @return 是否仅在 WiFi 下上传数据
         */
        boolean isWifiOnly();

        /**
         * 通知一次上传的结果
         *
         * @param offset 1 为成功，0 为失败，-1 为超时
         */
        void adjustQuota(int offset);

        /**
         * 是否暂停上传
         *
         * @return 是否暂停上传
         */
        boolean isPaused();

        /**
         * 获取上传的执行器
         *
         * @return 执行器
         */
        Executor getExecutor();

        /**
         * 取出数据后网络类型发生变化时回调
         */
        void onNetworkChanged();

        /**
         * 获取准备上传的批量数据的最小阈值
         *
         * @param netType 网络类型
         * @return 返回准备上传阈值
         */
        long getMinBytes(int netType);

        /**
         * 获取准备上传的批量数据的最大阈值
         *
         * @param netType 网络类型
         * @return 返回准备上传阈值
         */
        long getMaxBytes(int netType);

        /**
         * 获取延时处理的时间粒度
         *
         * @return 返回延时时间
         */
        long getRetryDelay();

        /**
         * 获取退避时间的时间粒度
         *
         * @return 返回延时时间
         */
        long getBackoff();

        /**
         * 最大重试次数
         *
         * @return 返回的最大重试次数
         */
        int getMaxFailures();

        /**
         * 获取当前未上传数据总大小
         *
         * @return 返回数据总大小
         */
        long getAvailableBytes();

        /**
         * 获取一次批量数据
         *
         * @param size 期望的数据大小
         * @return 返回批量数据
         */
        Object pollBatch(long size);

        /**
         * 批量上传
         *
         * @param batch 批量数据
         * @return 是否上传成功
         */
        boolean uploadBatch(Object batch);

        /**
         * 释放批量数据
         *
         * @param netType 网络类型
         * @param batch 批量数据
         */
        void releaseBatch(int netType, Object batch);

        /**
         * 提交批量数据
         *
         * @param batch 批量数据
         */
        void commitBatch(Object batch);

        /**
         * 获取上传超时时长
         *
         * @return 超过该时长未返回结果则视为上传超时
         */
        int getPriority();
    }

    // 请求处理
    private HandlerWrapper handler;
    // 配置信息
    private UploadConfig config;

    /**
     * Moves only forward from STATE_INIT to STATE_DATA to STATE_STOP, so start and stop each take
     * effect at most once.
     */
    private int state = 0;

    private static final int STATE_INIT = 0;
    private static final int STATE_DATA = 1;
    private static final int STATE_STOP = 2;

    /**
     * arg1 of MSG_APP_UPLOAD is 1 when the upload comes from scheduleUpload and 0 when it is a
     * retry; MSG_LAG_UPLOAD is the per-task timeout.
     */
    private static final int MSG_APP_UPLOAD = 101;
    private static final int MSG_LAG_UPLOAD = 102;
    private static final int MSG_UPLOAD_SUCCESS = 103;
    private static final int MSG_UPLOAD_FAIL = 104;
    private static final int MSG_APP_START = 105;
    private static final int MSG_APP_STOP = 106;

    /**
     * A network type of 0 means there is no connection, and no upload is attempted.
     */
    private static final int NET_TYPE_UNKNOWN = 0;

    // 线程安全锁
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // 数据上传线程池
    private Executor executor;
    /**
     * 0 means no executor yet, 1 means the executor came from the config, 2 means the controller
     * created its own; only kind 2 is shut down in release.
     */
    private int executorKind = 0;

    // 上传失败次数
    private int failCount;

    // 当前上传任务
    private UploadTask currentTask;
    // 上一次采集时间(时钟)
    private long lastUploadTime;

    /**
     * Nothing is set up here; start must be called before any upload can be scheduled.
     */
    public UploadController() {
    }

    /**
     * 开始上传数据
     *
     * @param config 调用方传入实现 UploadConfig
     * @param request cellRequest 由基础框架提供
     */
    public void start(UploadConfig config, CellRequest request) {
        // Both arguments are checked before the lock, so a null argument throws even after the
        // controller has started or stopped.
        if (config == null || request == null) {
            throw new RuntimeException("params not be null!");
        }
        try {
            lock.writeLock().lock();
            if (state != STATE_INIT) {
                return;
            }

            this.config = config;
            // If handling a message throws, for example from a config call, a retry is scheduled,
            // so the upload loop does not stop on an exception.
            handler = SupportRegistry.getThreadManager().newHandler(request, new MessageCallback() {

                @Override
                public void handleMessage(int what, int arg1, int arg2, Object obj) {
                    try {
                        UploadController.this.handleMessage(what, arg1, arg2, obj);
                    } catch (Exception ex) {
                        scheduleNextUpload();
                    }
                }
            });
            // 立即执行，避免切换线程
            if (SupportRegistry.getThreadManager().currentLooper() == request.getLooper()) {
                // When start is called on the looper thread, onStart runs at once; otherwise it is
                // posted, so it always runs on that thread.
                config.onStart();
            } else {
                handler.sendEmpty(MSG_APP_START);
            }
            state = STATE_DATA;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 结束数据上传
     */
    void stop() {
        // After stop, scheduleUpload, scheduleNextUpload and postResult find a null handler and do
        // nothing.
        try {
            lock.writeLock().lock();
            if (state != STATE_DATA) {
                return;
            }
            state = STATE_STOP;
            handler.removeCallbacks(null);
            // 立即执行，避免切换线程
            if (SupportRegistry.getThreadManager().currentLooper() == handler.getRequest().getLooper()) {
                release();
            } else {
                handler.sendEmpty(MSG_APP_STOP);
            }
            // Nulled under the write lock after the stop work has been started, so threads holding
            // the read lock never see a stopped handler.
            handler = null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Replaces any pending upload with one marked as requested, which resets the failure count.
     * Example: delay -500 with backoff 200 gives max(0, -300), so the upload is sent at once.
     */
    void scheduleUpload(long delay) {
        try {
            lock.readLock().lock();
            HandlerWrapper h = handler;
            if (h != null) {
                h.removeMessages(MSG_APP_UPLOAD);
                h.sendDelayed(MSG_APP_UPLOAD, 1, 0, null, Math.max(0, delay + config.getBackoff()));
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Runs on the looper thread, so currentTask, failCount and lastUploadTime are only changed on
     * that thread.
     */
    private boolean handleMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_APP_UPLOAD:
                // 是否是主动事件
                if (arg1 == 1) {
                    // A requested upload clears the failure count, so it restarts retries that
                    // scheduleNextUpload had stopped.
                    failCount = 0;
                }
                tryUpload();
                break;
            // The timeout fires only if no result has cleared it. The task is cancelled, so a late
            // result either is not posted or no longer matches currentTask and is ignored.
            case MSG_LAG_UPLOAD:
                // 上传超时
                config.releaseBatch(currentTask.type, currentTask.data);
                // 取消任务
                currentTask.cancel();
                currentTask = null;
                // 累加失败计数，等待重试
                failCount++;
                // 通知上传结果
                config.adjustQuota(-1);
                scheduleNextUpload();
                break;
            case MSG_UPLOAD_SUCCESS:
                Logger.info("UploadController", "collection upload success");
                UploadTask task = (UploadTask) obj;
                // Results are matched to the current task by identity; a result from a task that
                // timed out or was cancelled is dropped.
                if (obj != currentTask) {
                    break;
                }
                // uploadBatch 之后，上传任务释放
                currentTask = null;
                // 清除超时消息
                try {
                    // The timeout message is removed so it cannot count this finished upload as a
                    // failure.
                    lock.readLock().lock();
                    HandlerWrapper h = handler;
                    if (h != null) {
                        h.removeMessages(MSG_LAG_UPLOAD);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                // 释放批量数据
                config.releaseBatch(task.type, task.data);
                // On success the batch is released and then committed, and failCount is reset.
                config.commitBatch(task.data);
                failCount = 0;
                // 通知上传结果
                config.adjustQuota(1);

                // A success starts the next attempt at once instead of waiting for the retry
                // delay.
                tryUpload();
                break;
            case MSG_UPLOAD_FAIL:
                Logger.info("UploadController", "collection upload fail");
                // Same identity check as the success case, taken from currentTask before it is
                // cleared.
                UploadTask task2 = currentTask;
                if (obj != task2) {
                    break;
                }
                // 释放批量数据
                config.releaseBatch(task2.type, task2.data);
                currentTask = null;
                // 清除该任务对应的超时消息
                try {
                    lock.readLock().lock();
                    HandlerWrapper h = handler;
                    if (h != null) {
                        h.removeMessages(MSG_LAG_UPLOAD);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                // 累加失败计数，等待重试
                failCount++;
                // 通知上传结果
                config.adjustQuota(0);
                // Unlike success, a failure waits retryDelay plus backoff, and stops retrying once
                // failCount reaches the maximum.
                scheduleNextUpload();
                break;
            case MSG_APP_START:
                config.onStart();
                break;
            // 退出上传
            case MSG_APP_STOP:
                // Reached when stop was called away from the looper thread; the cleanup runs on
                // the looper thread, as when stop runs there.
                release();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Cancelling only sets a flag; an upload already inside uploadBatch keeps running, but its
     * result is not posted.
     */
    private void release() {
        // 取消当前任务
        if (currentTask != null) {
            currentTask.cancel();
        }
        // 关闭线程池
        if (executorKind == 2) {
            ((ExecutorService) executor).shutdown();
        }
        // config is nulled too, so this must run after every other config use, which the looper
        // ordering gives.
        executor = null;
        config = null;
        currentTask = null;
    }

    /**
     * Each check that blocks an upload schedules a retry instead. A running task makes it return
     * without scheduling, because the result or the timeout of that task drives the next attempt.
     */
    private void tryUpload() {
        // 当前有任务执行则等待
        if (currentTask != null) {
            return;
        }
        // 暂停上传时，等待下一次执行
        if (config.isPaused()) {
            scheduleNextUpload();
            return;
        }
        // 仅 WiFi 上传时，WiFi 未连接则不上传
        if (config.isWifiOnly() && !SupportRegistry.getSystemInfo().isWifiConnected()) {
            scheduleNextUpload();
            return;
        }
        // The network type is read once here and compared again after polling, and it is saved on
        // the task for the runtime check.
        int netType = SupportRegistry.getSystemInfo().getNetworkType();
        // 无网络连接时，不上传
        if (netType == NET_TYPE_UNKNOWN) {
            scheduleNextUpload();
            return;
        }
        // 不允许当前网络上传时等一会儿
        if (!config.allowsNetwork(netType)) {
            scheduleNextUpload();
            return;
        }
        // 无当前网络最大流量时等一会儿
        long maxBytes = config.getMaxBytes(netType);
        // A maximum of zero or less on this network turns uploads off for it.
        if (maxBytes <= 0) {
            scheduleNextUpload();
            return;
        }
        // 无未上传数据时等一会儿
        long available = config.getAvailableBytes();
        if (available <= 0) {
            scheduleNextUpload();
            return;
        }
        // 判断是否有足够数据上传
        long minBytes = Math.min(config.getMinBytes(netType), maxBytes);
        // Example: min 8000 and max 5000 give minBytes 5000. With 3000 bytes available and 10 s
        // since the last poll against a 60 s retryDelay, it waits. After 60 s it polls the smaller
        // batch anyway.
        if (available < minBytes) {
            // 数据不足时，距上次上传未超过重试间隔则等待
            long elapsedTime = SupportRegistry.getClock().currentTimeMillis() - lastUploadTime;
            // lastUploadTime starts at 0, so the first attempt always finds enough time has
            // passed.
            if (elapsedTime < config.getRetryDelay()) {
                scheduleNextUpload();
                return;
            }
        }
        // 从本地取数据
        Object batch = config.pollBatch(minBytes);
        // pollBatch gets minBytes, not maxBytes, as the wanted size.
        if (batch == null) {
            scheduleNextUpload();
            return;
        }
        // Set when a batch is polled, before the upload succeeds, so the retry interval counts
        // from the last poll.
        lastUploadTime = SupportRegistry.getClock().currentTimeMillis();
        // 再次检查网络
        if (netType != SupportRegistry.getSystemInfo().getNetworkType()) {
            // 通知网络状态改变
            config.onNetworkChanged();
            scheduleNextUpload();
            return;
        }
        try {
            lock.readLock().lock();
            // If stop ran meanwhile, it returns without creating a task or scheduling a retry.
            if (handler == null) {
                return;
            }
            Logger.info("UploadController", "begin collect:" + minBytes);
            // 数据存在，可以上传
            currentTask = new UploadTask(this, config, batch, netType);
            // Runs the upload off the looper thread; the result comes back through postResult as a
            // message.
            obtainExecutor().execute(currentTask);
            // 上传超时检测
            handler.sendEmptyDelayed(MSG_LAG_UPLOAD, config.getPriority());
        } catch (Throwable e) {
            // If execute throws, for example when the pool's queue rejects the task, the batch is
            // released, the task is dropped and a retry is scheduled.
            Logger.debugCause("UploadController", e);
            if (currentTask != null) {
                config.releaseBatch(currentTask.type, currentTask.data);
                currentTask.cancel();
                currentTask = null;
            }
            scheduleNextUpload();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The executor is created on the first upload and reused until release. An executor from the
     * config is used as given; otherwise the controller makes its own.
     */
    private Executor obtainExecutor() {
        if (executor != null) {
            return executor;
        }
        Executor injectExecutor = config.getExecutor();
        if (injectExecutor != null) {
            executorKind = 1;
            executor = injectExecutor;
        } else {
            executorKind = 2;
            // One named worker with a bounded queue of 1024; at most one task is in flight at a
            // time, so the queue stays nearly empty.
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue(1024), new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "UploadController");
                        }
                    });
        }
        return executor;
    }

    /**
     * Example: retryDelay 30000 and backoff 5000 send the next upload after 35000 ms with arg1 0,
     * so failCount is kept.
     */
    private void scheduleNextUpload() {
        try {
            lock.readLock().lock();
            HandlerWrapper h = handler;
            if (h == null) {
                return;
            }
            // 失败超过阈值，停止重试
            if (config.getMaxFailures() > 0 && failCount >= config.getMaxFailures()) {
                // With getMaxFailures 3, the third failure or timeout stops the retries. Only
                // scheduleUpload or a success restarts them; a value of 0 or less never stops
                // them.
                return;
            }
            // 重复定时任务
            if (h.hasMessages(MSG_APP_UPLOAD)) {
                // A pending upload, whether requested or a retry, is kept instead of being pushed
                // later.
                return;
            }
            // Reads config under the lock; handler is non-null here, so stop has not yet nulled
            // config through release on this thread.
            h.sendDelayed(MSG_APP_UPLOAD, 0, 0, null, config.getRetryDelay() + config.getBackoff());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Called from the executor thread; posting the message moves the result handling back onto the
     * looper thread.
     */
    private void postResult(UploadTask task, boolean success) {
        try {
            lock.readLock().lock();
            HandlerWrapper h = handler;
            if (h == null) {
                return;
            }
            h.sendMessage(success ? MSG_UPLOAD_SUCCESS : MSG_UPLOAD_FAIL, task);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Uploads one polled batch on the executor. It checks the cancelled flag before and after the
     * upload so that a cancelled task never reports a result.
     */
    static class UploadTask implements Runnable {

        // 是否取消
        volatile boolean cancelled;
        
        // 采集上传控制
        WeakReference<UploadController> controllerRef;
        /**
         * The controller and config are held only weakly; if either has been collected, run
         * returns without uploading or posting.
         */
        WeakReference<UploadConfig> configRef;
        // 待上传的数据
        Object data;
        // 上传的网络类型
        final int type;

        UploadTask(UploadController controller, UploadConfig config, Object data, int netType) {
            controllerRef = new WeakReference<>(controller);
            configRef = new WeakReference<>(config);
            this.data = data;
            type = netType;
        }

        /**
         * volatile, so the looper thread's cancel is seen by the executor thread.
         */
        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // 任务已被取消
            if (cancelled) {
                return;
            }
            boolean success = false;

            UploadController controller = controllerRef.get();
            UploadConfig config = configRef.get();
            if (controller == null || config == null) {
                return;
            }
            // 当前网络类型小于任务创建时的网络类型，则认为任务失败
            if (SupportRegistry.getSystemInfo().getNetworkType() < type) {
                // A failure is reported without calling uploadBatch, so the looper releases the
                // batch and counts a failure.
                controller.postResult(this, false);
                return;
            }
            try {
                success = config.uploadBatch(data);
            } catch (Throwable e) {
                Logger.debugCause("UploadController", e);
            }
            // 无效任务返回
            if (cancelled) {
                // A task cancelled during the upload, such as after a timeout or stop, posts
                // nothing; the timeout handler has already released its batch.
                return;
            }
            // An exception thrown by uploadBatch leaves success false, so it is reported as a
            // failure.
            controller.postResult(this, success);
        }
    }
}
