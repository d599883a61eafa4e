/*
 * Runs the collectors listed in IceGatherConfig.collectors and packs their encoded output, with
 * tag, version and a session string, into one FlatBuffers message. That message is
 * gzip-compressed, Base64-encoded and logged. Uploads come from two paths: collectTask, which
 * repeats every configured interval on the scheduler handler, and collectListener, which fires on
 * location fixes that pass shouldCollect. Both paths check UploadLimiter after uploading and, once
 * over the limit, pause and stop the collectors and notify the callback. Collectors are created
 * lazily on the scheduler's looper and kept until reset(). The expected order is start, optional
 * pause/resume, stop, then reset.
 */
package com.amap.gather.collect;

import android.util.Log;

import com.google.flatbuffers.FlatBufferBuilder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.logging.LogFacade;
import android.util.Base64;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.LocationUtil;
import com.amap.collector.gather.CellCollector;
import com.amap.collector.gather.EntryCollector;
import com.amap.collector.gather.GatherCollector;
import com.amap.collector.gather.GnssCollector;
import com.amap.collector.gather.GroupCollector;
import com.amap.collector.gather.LocationCollector;
import com.amap.collector.gather.NameCollector;
import com.amap.collector.gather.SensorCollector;
import com.amap.collector.gather.WifiCollector;
import com.amap.ice.gather.GpsValidator;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.ice.gather.UploadLimiter;
import com.amap.gather.codec.GnssClockEncoder;
import com.amap.plugin.info.CollectorInfo;

public class GatherScheduler {
    /**
     * The field is static, and each constructor overwrites it with IceGatherConfig.getGatherKey(),
     * so all instances log under the most recent key.
     */
    private static String TAG = "ice_gather";
    private CellCollector cellCollector;
    private GroupCollector gsmCollector;
    private LocationCollector mobileCollector;
    private EntryCollector accessCollector;
    private WifiCollector sensorCollector;
    private GnssCollector baseCollector;
    private NameCollector bluetoothCollector;
    private SensorCollector wifiCollector;
    private boolean started = false;
    /**
     * Reset to 0 by start() and increased once per upload. Example: sessionId "5000_300" gives
     * session strings "5000_300_0", then "5000_300_1".
     */
    private int sequence;
    private GatherCallback callback;
    private String sessionId;
    private HandlerWrapper scheduler;
    /**
     * Returns at once when started is false, so a run still queued after stop() does nothing.
     * While under the upload limit, it reposts itself every IceGatherConfig.interval.
     */
    private Runnable collectTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            uploadGatherData();
            // In the over-limit branch nothing is reposted. stop() also removes any pending run.
            if (UploadLimiter.exceedsLimit(IceGatherConfig.cooldown)) {
                pause();
                stop();
                if (callback != null) {
                    callback.onGatherStop();
                }
            } else if (scheduler != null && IceGatherConfig.interval > 0) {
                scheduler.postDelayed(collectTask, IceGatherConfig.interval);
            }
        }
    };

    GatherScheduler(CellRequest request, GatherCallback callback) {
        TAG = IceGatherConfig.getGatherKey();
        this.callback = callback;
        scheduler = SupportRegistry.getThreadManager().newHandler(request, null);
        // Computed once here, so later changes to the four thresholds do not affect it. When it is
        // false, start() never registers collectListener and shouldCollect always returns false.
        hasAnyTrigger = IceGatherConfig.lowSpeedDistance > 0 ||
                IceGatherConfig.highSpeedThreshold > 0 ||
                IceGatherConfig.lowSpeedThreshold > 0 ||
                IceGatherConfig.lowSpeedTime > 0;
    }

    /**
     * Only the first call while stopped registers the listener, opens a new session and starts the
     * collectors. The field is set to true in either case.
     */
    public void start() {
        if (!started) {
            if (scheduler != null && hasAnyTrigger) {
                // Fix callbacks are delivered on the scheduler's looper, the same one the
                // collectors are built on.
                SupportRegistry.getComponentProvider().getDispatcher().offer(collectListener, scheduler.getLooper());
            }
            sessionId = SupportRegistry.getClock().currentTimeMillis() + "_" + SupportRegistry.getClock().elapsedRealtime();
            sequence = 0;
            /*
              开始采集
             */
            dispatchStart(false);
            if (IceGatherConfig.interval > 0) {
                HandlerWrapper temp = scheduler;
                if (temp != null) {
                    // Posted without delay, so the first periodic upload happens on the next turn
                    // of the handler rather than after a full interval.
                    temp.post(collectTask);
                }
            }
        }
        started = true;
    }

    /**
     * Removes pending collectTask runs before stopping the collectors, so no upload is attempted
     * against stopped collectors from the timer path.
     */
    public void stop() {
        if (started) {
            HandlerWrapper temp = scheduler;
            if (temp != null) {
                temp.removeCallbacks(collectTask);
            }
            SupportRegistry.getComponentProvider().getDispatcher().offer(collectListener);
            dispatchStop(false);
        }
        started = false;
    }

    /**
     * resume() and pause() only affect the collectors. started, the listener and collectTask are
     * left as they are.
     */
    public void resume() {
        dispatchStart(true);
    }

    public void pause() {
        dispatchStop(true);
    }

    /**
     * 调用service start
     *
     * @param paused 是否暂停
     */
    private void dispatchStart(boolean paused) {
        // A configured type with no case in getCollector yields null. It is logged and skipped,
        // and the loop goes on to the next entry.
        for (CollectorInfo info : IceGatherConfig.collectors) {
            GatherCollector collector = getCollector(info);
            if (collector != null) {
                if (paused) {
                    collector.resume();
                } else {
                    collector.start();
                }
            } else {
                Logger.error(TAG, "采集实例对象NULl start " + info.type);
            }
        }
    }

    /**
     * 调用service stop
     *
     * @param paused 是否暂停
     */

    private void dispatchStop(boolean paused) {
        for (CollectorInfo info : IceGatherConfig.collectors) {
            GatherCollector collector = getCollector(info);
            if (collector != null) {
                if (paused) {
                    collector.pause();
                } else {
                    collector.stop();
                }
            } else {
                Logger.error(TAG, "采集实例对象NULl stop" + info.type);
            }
        }
    }

    /**
     * Maps type 1 to GnssCollector, 2 to CellCollector, 3 to GroupCollector, 4 to NameCollector, 5
     * to LocationCollector, 6 to EntryCollector, 8 to SensorCollector and 9 to WifiCollector. Each
     * instance is built once and reused, so start, pause and stop all reach the same object. Two
     * config entries of the same type share one instance, which is then started twice.
     */
    private GatherCollector getCollector(CollectorInfo info) {
        GatherCollector collector = null;
        switch (info.type) {
            case 1:
                if (baseCollector == null) {
                    baseCollector = new GnssCollector(scheduler.getLooper(), info);
                }
                collector = baseCollector;
                break;
            case 2:
                if (cellCollector == null) {
                    cellCollector = new CellCollector(scheduler.getLooper(), info);
                }
                collector = cellCollector;
                break;
            case 3:
                if (gsmCollector == null) {
                    gsmCollector = new GroupCollector(scheduler.getLooper(), info);
                }
                collector = gsmCollector;
                break;
            case 4:
                if (bluetoothCollector == null) {
                    bluetoothCollector = new NameCollector(scheduler.getLooper(), info);
                }
                collector = bluetoothCollector;
                break;
            case 5:
                if (mobileCollector == null) {
                    mobileCollector = new LocationCollector(scheduler.getLooper(), info);
                }
                collector = mobileCollector;
                break;
            case 6:
                if (accessCollector == null) {
                    accessCollector = new EntryCollector(scheduler.getLooper(), info);
                }
                collector = accessCollector;
                break;
            case 8:
                if (wifiCollector == null) {
                    wifiCollector = new SensorCollector(scheduler.getLooper(), info);
                }
                collector = wifiCollector;
                break;
            case 9:
                if (sensorCollector == null) {
                    sensorCollector = new WifiCollector(scheduler.getLooper(), info);
                }
                collector = sensorCollector;
                break;
            default:
                break;
        }
        return collector;
    }

    /**
     * Drops every collector reference so the next getCollector builds fresh ones. Only the
     * SensorCollector held in wifiCollector gets release() called. The handler and the listener
     * registration are left untouched, which is why GatherService calls stop() first.
     */
    public void reset() {
        started = false;
        baseCollector = null;
        cellCollector = null;
        bluetoothCollector = null;
        mobileCollector = null;
        gsmCollector = null;
        accessCollector = null;
        sensorCollector = null;
        if (wifiCollector != null) {
            wifiCollector.release();
            wifiCollector = null;
        }
    }

    /**
     * The synchronized block keeps the timer path and the location path from interleaving builds
     * or racing on sequence. Every nested object, meaning collector output and the strings, is
     * written before startMessage, because FlatBuffers allows no nested building while a table is
     * open. A value of -1 marks a collector that does not exist.
     */
    private void uploadGatherData() {
        synchronized (this) {
            try {
                // A fresh builder on each call, so nothing is carried over from earlier messages.
                FlatBufferBuilder stringTable = new FlatBufferBuilder();
                int gnssPos = -1;
                if (baseCollector != null) {
                    gnssPos = baseCollector.flush(stringTable);
                }
                int cellPos = -1;
                if (cellCollector != null) {
                    // cell
                    cellPos = cellCollector.flush(stringTable);
                }
                int bluetoothPos = -1;
                if (bluetoothCollector != null) {
                    bluetoothPos = bluetoothCollector.encode(stringTable);
                }

                int gsmPos = -1;
                if (gsmCollector != null) {
                    gsmPos = gsmCollector.encode(stringTable);
                }
                int mobilePos = -1;
                if (mobileCollector != null) {
                    mobilePos = mobileCollector.flush(stringTable);
                }
                int accessPos = -1;
                if (accessCollector != null) {
                    accessPos = accessCollector.encode(stringTable);
                }

                int sensorPos = -1;
                if (wifiCollector != null) {
                    sensorPos = wifiCollector.encode(stringTable);
                }
                int wifiPos = -1;
                if (sensorCollector != null) {
                    wifiPos = sensorCollector.flush(stringTable);
                }


                String tag = LocationUtil.isEmpty(IceGatherConfig.tag) ? "" : IceGatherConfig.tag;
                int tagPos = stringTable.createString(tag);

                // version
                String version = LocationUtil.isEmpty(IceGatherConfig.version) ? "" : IceGatherConfig.version;
                int versionPos = stringTable.createString(version);

                // sessionId
                String session = sessionId + "_" + (this.sequence++);
                int sessionPos = stringTable.createString(LocationUtil.isEmpty(session) ? "" : session);

                // 开始写方法
                GnssClockEncoder.startMessage(stringTable);
                // 时间戳
                GnssClockEncoder.writeLongField1(stringTable, SupportRegistry.getClock().currentTimeMillis());
                GnssClockEncoder.writeLongField0(stringTable, SupportRegistry.getClock().elapsedRealtime());

                GnssClockEncoder.writeIntField2(stringTable, versionPos);
                // Only positive positions are linked into the message. This skips -1 for an absent
                // collector, and also 0 if a collector returns it. versionPos above is written
                // without such a check.
                if (gnssPos > 0) {
                    GnssClockEncoder.writeIntField3(stringTable, gnssPos);
                }
                if (cellPos > 0) {
                    // cell
                    GnssClockEncoder.writeIntField4(stringTable, cellPos);
                }
                if (bluetoothPos > 0) {
                    GnssClockEncoder.writeIntField5(stringTable, bluetoothPos);
                }
                if (gsmPos > 0) {
                    GnssClockEncoder.writeIntField6(stringTable, gsmPos);
                }

                if (mobilePos > 0) {
                    GnssClockEncoder.writeIntField7(stringTable, mobilePos);
                }
                if (accessPos > 0) {
                    GnssClockEncoder.writeIntField8(stringTable, accessPos);
                }
                if (sensorPos > 0) {
                    GnssClockEncoder.writeIntField9(stringTable, sensorPos);
                }

                // The SensorCollector output goes to field 9 and the WifiCollector output to field
                // 11. Tag goes to field 12 and the session string to field 13, so field 10 is left
                // unset.
                if (wifiPos > 0) {
                    GnssClockEncoder.writeIntField11(stringTable, wifiPos);
                }
                if (sessionPos > 0) {
                    GnssClockEncoder.writeIntField13(stringTable, sessionPos);
                }
                if (tagPos > 0) {
                    GnssClockEncoder.writeIntField12(stringTable, tagPos);
                }

                int msg = GnssClockEncoder.finishMessage(stringTable);
                // finish records msg as the root, and sizedByteArray then returns just the
                // finished message bytes.
                stringTable.finish(msg);

                // The bytes from sizedByteArray() are gzip-compressed, then Base64-encoded and logged under
                // configId.
                byte[] bytes = GZipUtils.compress(stringTable.sizedByteArray());
                String encodedStr = Base64.encodeToString(bytes, Base64.NO_WRAP);
                LogFacade.logBinary(IceGatherConfig.configId, encodedStr.getBytes());
                // Reached only when encoding and logging succeed, so a failed attempt does not
                // count toward the limit.
                UploadLimiter.incrementUploadCount();
            } catch (Throwable throwable) {
                // The failure is logged under 190001 with the full stack trace. sequence may
                // already have been incremented, so that session number is skipped.
                String error = IceGatherConfig.name + " col error:" + Log.getStackTraceString(throwable);
                LogFacade.logBytes(190001, error.getBytes());
                Logger.warn(TAG, error);
            }
        }
    }

    private boolean hasAnyTrigger;
    private Record collectListener = new Record("Gather_ColManager") {
        /**
         * 数据回调
         *
         * @param location 定位数据
         */
        @Override
        public void process(LocationResult location) {
            // Fixes that fail GpsValidator are dropped before any time or distance check, and
            // lastLocation is not updated for them.
            if (!GpsValidator.isValidGps(location)) {
                return;
            }
            long now = SupportRegistry.getClock().currentTimeMillis();
            // 开始判定，是否继续上传
            if (shouldCollect(now, location)) {
                uploadGatherData();
                // The reference point moves only after an upload, so distance and time are
                // measured from the last fix that was actually sent.
                lastLocation = location;
                lastLocationTime = now;
                if (IceGatherConfig.interval > 0 && scheduler != null) {
                    // Restarts the periodic timer from now, so a timed upload does not follow
                    // right after one triggered by location.
                    scheduler.removeCallbacks(collectTask);
                    scheduler.postDelayed(collectTask, IceGatherConfig.interval);
                }
                // 频控
                if (UploadLimiter.exceedsLimit(IceGatherConfig.cooldown)) {
                    pause();
                    stop();
                    if (callback != null) {
                        callback.onGatherStop();
                    }
                }
            }
        }

        @Override
        public void update(String s, int i) {

        }

        @Override
        public void setName(String s) {

        }

        @Override
        public void appendTag(String s) {

        }
    };
    private LocationResult lastLocation;
    private long lastLocationTime;

    /**
     * All enabled checks must pass. Example: with lowSpeedTime 10000, a fix at 8000 after one at
     * 1000 is rejected, since 7000 < 10000. lastLocationTime starts at 0 and is not reset by
     * start(), so the first fix in a process passes the time check once now ≥ lowSpeedTime.
     */
    private boolean shouldCollect(long nowTime, LocationResult location) {
        if (hasAnyTrigger && location != null) {
            if (IceGatherConfig.lowSpeedTime > 0 && nowTime - lastLocationTime < IceGatherConfig.lowSpeedTime) {
                return false;
            }
            // The distance check is skipped on the first fix, when lastLocation is still null.
            if (IceGatherConfig.lowSpeedDistance > 0 && lastLocation != null) {
                double changeType = lastLocation.distanceTo(location);
                if (changeType < IceGatherConfig.lowSpeedDistance) {
                    return false;
                }
            }
            // Example with highSpeedThreshold 30 and lowSpeedThreshold 2: speed 35 and speed 1 are
            // rejected, speed 10 passes. If lowSpeedThreshold is 0, only negative speeds fail the
            // lower bound.
            if ((IceGatherConfig.highSpeedThreshold > 0 || IceGatherConfig.lowSpeedThreshold > 0) &&
                    ((IceGatherConfig.highSpeedThreshold > 0 && location.getSpeed() > IceGatherConfig.highSpeedThreshold) ||
                            location.getSpeed() < IceGatherConfig.lowSpeedThreshold)) {
                return false;
            }
            return true;
        }
        return false;
    }

}
