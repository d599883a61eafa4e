/*
 * Runs offline-data download checks and database maintenance on a dedicated handler thread. start
 * creates the thread, blocks until its handler exists, then schedules init (0), a first download
 * check (1), cleanup (3) and a decay check (5). Later messages come from the trigger's retry
 * callback (2) and from the state sink (1 and 5). These callbacks post only under the read lock
 * while task is non-null, and stop clears task under the write lock before posting quit (4).
 * Download checks back off during configured peak windows and pick mode byte 0 or 1 from the
 * network type and quotas.
 */
package com.amap.location.h.offline;

import com.amap.location.core.DownloadConfig;
import com.amap.location.core.LocationConfig;
import com.amap.location.core.task.LocationTaskManager;
import com.amap.location.core.stats.StatsReporter;
import com.amap.location.core.util.NetworkStatus;
import com.amap.location.h.db.OfflineDatabase;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.util.PeakTimeManager;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class OfflineDownloader {
    /**
     * Guards task: the sink, the retry callback and the start-up scheduling post under the read
     * lock, and stop takes the write lock to clear the field, so those paths never post after stop
     * has cleared it.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * start waits on this until the worker thread has assigned task and called notify.
     */
    private Object monitor = new Object();

    private LocationConfig context;

    private DownloadConfig config;

    private PeakTrigger trigger;

    private HandlerWrapper task;

    /**
     * Elapsed-realtime when the worker thread started; the state sink ignores events within 10 s
     * of it.
     */
    private long lastUpdateTime;

    /**
     * Peak windows checked by PeakTimeManager.isPeakTime; randomTime is the input to randomDelay
     * for every deferred check.
     */
    private int[][] peakTimes;
    private int randomTime;


    /**
     * writeJson only acts on events whose type equals getTimestamp (4). Such an event replaces any
     * pending download check (1) and decay check (5) with immediate ones.
     */
    private JsonSink peakListener = new JsonSink() {
        @Override
        public long getTimestamp() {
            return 4L;
        }

        @Override
        public void writeJson(long type, JSONObject jo) {
            if (type == getTimestamp()) {
                // 启动后10s内不加速下载
                if (SupportRegistry.getClock().elapsedRealtime() - lastUpdateTime < 10000L) {
                    return;
                }
                lock.readLock().lock();
                try {
                    if (task != null) {
                        task.removeMessages(1);
                        task.sendEmptyMessage(1);
                        task.removeMessages(5);
                        task.sendEmptyMessage(5);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        }
    };

    /**
     * The retry callback re-posts message 2, the peak-aware retry. No thread or handler exists
     * until start is called.
     */
    public OfflineDownloader(LocationConfig context, DownloadConfig config) {
        this.context = context;
        this.config = config;

        this.peakTimes = PeakTimeManager.getPeakTimes("offline_peaktime_key");
        this.randomTime = PeakTimeManager.getPeakCount("offline_randomtime_key");

        // Peak settings are logged only when peakTimes is non-null or randomTime is non-zero.
        if (this.peakTimes != null || this.randomTime != 0) {
            Logger.info("OfflineDownloader", "offline peaktime:" + Arrays.deepToString(peakTimes) + ",random" + randomTime);
        }

        trigger = new PeakTrigger(this.context, this.config, new PeakTrigger.TriggerCallback() {
            @Override
            public void onRetry() {
                lock.readLock().lock();
                try {
                    if (task != null) {
                        task.removeMessages(2);
                        task.sendEmptyMessage(2);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        });
    }

    public void start() {
        SupportRegistry.getThreadManager().newThread("OfflineDownloader", 10, new ThreadStartListener() {
            @Override
            public void onThreadStarted(CellRequest request) {
                // task is assigned before notify so start's wait loop sees it non-null and
                // returns.
                task = SupportRegistry.getThreadManager().newHandler(request, new TaskHandler(request));
                synchronized (monitor) {
                    monitor.notify();
                }

                lastUpdateTime = SupportRegistry.getClock().elapsedRealtime();

                lock.readLock().lock();
                try {
                    if (task != null) {
                        // The sink is registered with the state checker on this handler's looper,
                        // so its events arrive on the worker thread.
                        SupportRegistry.getComponentProvider().getStateChecker().checkStateWith(peakListener, task.getLooper());

                        //启动的时候检测
                        task.removeMessages(0);
                        // Each removeMessages before a send keeps at most one pending message of a
                        // kind. Init and first download wait randomDelay(randomTime) plus 10 s,
                        // cleanup 15 s and decay 60 s.
                        task.sendEmptyMessageDelayed(0, PeakTimeManager.randomDelay(randomTime) + 10000L);

                        //定时检测
                        task.removeMessages(5);
                        task.sendEmptyMessageDelayed(5, 60000L);

                        //首次下载
                        task.removeMessages(1);
                        task.sendEmptyMessageDelayed(1, PeakTimeManager.randomDelay(randomTime) + 10000L);

                        //清理
                        task.removeMessages(3);
                        task.sendEmptyMessageDelayed(3, 15000L);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        }).start();

        // Blocks the caller until the worker thread sets task. An interrupt is logged and the loop
        // waits again, so start returns only once task is non-null.
        synchronized (monitor) {
            while (task == null) {
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    /**
     * On the old handler this drops every pending message and posts 4, which lets the thread pass
     * the sink to checkState and quit its request. A second stop finds task null and posts
     * nothing.
     */
    public void stop() {
        HandlerWrapper t;
        lock.writeLock().lock();
        try {
            t = task;
            task = null;
        } finally {
            lock.writeLock().unlock();
        }
        if (t != null) {
            t.removeCallbacksAndMessages(null);
            t.sendEmptyMessage(4);
        }
    }

    /**
     * Handles message 1. It returns at once if the trigger is downloading or downloads are
     * disallowed. In a peak window it re-posts itself after randomDelay plus 10 s. Otherwise it
     * uses mode 0 on network type 2 when the cache is enabled and the network is not limited, mode
     * 1 when the quotas allow, and nothing else.
     */
    private void checkDownload() {
        if (trigger.isDownloading() || !isDownloadAllowed()) {
            return;
        }
        int networkType = SupportRegistry.getSystemInfo().getNetworkType();

        if (PeakTimeManager.isPeakTime(SupportRegistry.getClock().currentTimeMillis(), peakTimes)) {
            //高峰时刻, 延后再检测
            task.removeMessages(1);
            task.sendEmptyMessageDelayed(1, PeakTimeManager.randomDelay(randomTime) + 10000L);
            Logger.info("OfflineDownloader", "Offline 首次下载命中高峰时刻..");
            return;
        }

        if (canDownloadOnNetwork(networkType)) {
            //当前有网的条件下, 尝试触发下载
            trigger.download((byte) 0, networkType);
        } else if (canDownloadOnType(networkType)) {
            //否则看是否满足条件下载
            trigger.download((byte) 1, networkType);
        }
    }

    /**
     * Handles message 2. Unlike checkDownload, the peak test comes first, so it reschedules even
     * while downloading or disabled, and only mode 1 is tried.
     */
    private void checkPeakDownload() {
        if (PeakTimeManager.isPeakTime(SupportRegistry.getClock().currentTimeMillis(), peakTimes)) {
            //高峰时刻, 延后再检测
            task.removeMessages(2);
            task.sendEmptyMessageDelayed(2, PeakTimeManager.randomDelay(randomTime) + 10000L);
            Logger.info("OfflineDownloader", "Offline 命中高峰时刻..");
            return;
        }
        int networkType = SupportRegistry.getSystemInfo().getNetworkType();
        //触发检查
        if (!trigger.isDownloading() && isDownloadAllowed() && canDownloadOnType(networkType)) {
            trigger.download((byte) 1, networkType);
        }
    }


    /**
     * False when either config is null, offline is disabled in the location config, or the
     * download config is disabled. Every message except quit (4) checks it.
     */
    private boolean isDownloadAllowed() {
        if (context == null || !context.offlineEnabled || config == null || !this.config.isEnabled()) {
            return false;
        }
        return true;
    }

    //可普通下载
    private boolean canDownloadOnNetwork(int networkType) {
        return this.config.isCacheEnabled() && networkType == 2 && !NetworkStatus.isLimited();
    }

    //只允许符合条件的下载
    private boolean canDownloadOnType(int networkType) {
        // Type 2 needs only the entry quota from getMaxEntries. Type 1 also needs the mobile quota
        // from getMinSamples and counts stat 100052 when allowed. Any other type returns false.
        if (networkType == 2) {
            return NetworkStatus.isWithinQuota(config.getMaxEntries());
        } else if (networkType == 1) {
            boolean ret = NetworkStatus.isWithinQuota(config.getMaxEntries()) && NetworkStatus.isWithinMobileQuota(config.getMinSamples());
            if (ret) {
                StatsReporter.addCount(100052);
            }
            return ret;
        }
        return false;
    }

    /**
     * Dispatches worker-thread messages by what; arg1, arg2 and obj are ignored. Any Throwable is
     * logged, so a failing step does not propagate out of the handler.
     */
    private final class TaskHandler implements MessageCallback {
        private CellRequest request;

        public TaskHandler(CellRequest request) {
            this.request = request;
        }

        @Override
        public void handleMessage(final int what, final int arg1, final int arg2, final Object obj) {
            try {
                switch (what) {
                    case 0: {
                        if (isDownloadAllowed()) {
                            LocationTaskManager.getInstance().init();
                        }
                        break;
                    }
                    case 1: {
                        checkDownload();
                        break;
                    }
                    case 2: {
                        checkPeakDownload();
                        break;
                    }
                    case 3: {
                        if (!isDownloadAllowed()) {
                            return;
                        }
                        // A full clear needs fallback enabled and NetworkStatus reporting a clear
                        // due for the configured timeout. The two trims run either way.
                        if (config.isFallbackEnabled() && NetworkStatus.isClearDue(config.getTimeoutMillis())) {
                            OfflineDatabase.getInstance().clearAll();
                        }
                        OfflineDatabase.getInstance().trimOldRecords();
                        OfflineDatabase.getInstance().trimLowFrequencyRecords();
                        break;
                    }
                    case 4: {
                        //退出
                        SupportRegistry.getComponentProvider().getStateChecker().checkState(peakListener);
                        // request is the CellRequest given to onThreadStarted; quit is called on
                        // it after the sink is passed to checkState.
                        if (request != null) {
                            request.quit();
                        }
                        break;
                    }
                    case 5: {
                        // This class posts message 5 only at start-up and from the state sink; it
                        // is not rescheduled here.
                        if (NetworkStatus.isDecayDue() && isDownloadAllowed()) {
                            OfflineDatabase.getInstance().decayFrequencies();
                        }
                        break;
                    }
                }
            } catch (Throwable t) {
                Logger.debugCause("OfflineDownloader", t);
            }
        }
    }
}
