/*
 * Keeps a map from item key to an Entry holding signal, timestamp and last-seen clock, and
 * persists it as encoded lines in a per-device file. The constructor loads that file. start posts
 * onSchedule, which writes the map back every 60000 while it is dirty and reposts itself until
 * stop. add and addAll pass items through putEntry, which also sets each item's timestamp to when
 * its signal last changed. Subclasses supply keys, signals, timestamps and the two limits.
 */
package com.amap.location.cache;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.LocationUtil;
import com.amap.location.support.util.StringEncoder;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PageCache<T> {
    public String name;
    private HandlerWrapper scheduler;
    private boolean started = false;
    Map<String, Entry> entries = new ConcurrentHashMap<>();
    private boolean dirty;

    private File fileback;

    /**
     * Does nothing once started is false, so stop ends the repost chain. dirty is cleared only
     * after backup returns.
     */
    private Runnable onSchedule = new Runnable() {
        @Override
        public void run() {
            if (started) {
                if (dirty) {
                    backup();
                    dirty = false;
                }
                if (scheduler != null) {
                    scheduler.postDelayed(onSchedule, 60_000L);
                }
            }
        }
    };

    public PageCache(String name, HandlerWrapper scheduler) {
        this.scheduler = scheduler;
        this.name = (LocationUtil.isEmpty(name)) ? "unknow" : name;
        try {
            fileback = new File(FileUtils.getSdcardPath(), this.name + "_" + DeviceInfo.getDeviceId());
        } catch (Throwable e) {
            Logger.logError(e);
        }
        // restore runs after the field initializers, so entries already exists. It calls no
        // subclass method, so no subclass state is needed yet.
        restore();
    }

    public void start() {
        if (!started && scheduler != null) {
            scheduler.removeCallbacks(onSchedule);
            scheduler.postDelayed(onSchedule, 60_000L);
        }
        started = true;
    }

    public void stop() {
        if (scheduler != null) {
            scheduler.removeCallbacks(onSchedule);
        }
        //最后一次保存缓存数据到文件
        onSchedule.run();
        // started is cleared only after the final run, so that run still backs up a dirty map. If
        // start was never called, the run writes nothing.
        started = false;
    }

    public void clear() {
        // stop backs up first, so the file keeps the entries that are then dropped from memory.
        stop();
        entries.clear();
    }

    public void add(T d) {
        long now = SupportRegistry.getClock().elapsedRealtime();
        putEntry(d, now);
    }

    public void addAll(List<T> ds) {
        long now = SupportRegistry.getClock().elapsedRealtime();
        if (ds == null) {
            return;
        }
        for (T d : ds) {
            putEntry(d, now);
        }
        if (entries.size() >= ds.size()) {
            dirty = true;
        }
        // Below getCacheInterval entries, stale ones are trimmed. With a duration of 30000 and now
        // at 100000, an entry last seen at 60000 is removed and one seen at 80000 stays. At or
        // above the limit, the map is rebuilt from this list alone, reusing the timestamps
        // putEntry just wrote.
        if (entries.size() < getCacheInterval()) {
            //entries长度太小时才需要remove。
            Iterator<Map.Entry<String, Entry>> iter = entries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Entry> entry = iter.next();
                Entry ce = entries.get(entry.getKey());
                if (now - ce.lastSeen > getCacheDuration()) {
                    iter.remove();
                }
            }
        } else {
            //直接把扫描到的data放进去，不需要remove太久以前的记录。
            entries.clear();
            for (T d : ds) {
                entries.put(keyOf(d), new Entry(getSignal(d), getTimestamp(d), now));
            }
        }
    }

    private void putEntry(T d, long time) {
        // Negative timestamps are rejected, which keeps the cells ResultFilter stamped -1 out of
        // the cache.
        if (d == null || getTimestamp(d) < 0) {
            //错误值范围内的直接丢弃
            return;
        }

        String key = keyOf(d);
        Entry ce = entries.get(key);
        // Trace: first seen at 1000 with signal -70, the entry stores time 1000. Seen at 2000 with
        // -70, only lastSeen moves and the item is set back to 1000. Seen at 3000 with -65, both
        // are stamped 3000 and the map is marked dirty. A lastSeen change alone never marks it
        // dirty.
        if (ce == null) {
            setTimestamp(d, time);
            entries.put(key, new Entry(getSignal(d), getTimestamp(d), time));
            dirty = true;
        } else {
            ce.lastSeen = time;
            if (ce.signal != getSignal(d)) {
                setTimestamp(d, time);
                ce.signal = getSignal(d);
                ce.time = getTimestamp(d);
                dirty = true;
            } else {
                setTimestamp(d, ce.time);
            }
        }
    }

    private void restore() {
        StringBuilder sb = new StringBuilder();
        sb.append("restore from：").append("\n");
        List<String> lines = FileUtils.readLines(fileback);
        for (String line : lines) {
            try {
                String l = StringEncoder.decode(line);
                if (l == null) {
                    continue;
                } else {
                    sb.append(l).append("\n");
                }
                String[] splits = l.split(",");

                long now = SupportRegistry.getClock().elapsedRealtime();
                // Each line is key,signal,time and an optional lastSeen, as backup writes them. A
                // missing lastSeen becomes now, and a larger one is capped at now, so the age
                // check never sees a future value.
                long lastSeen = splits.length < 4 ? now :
                        Math.min(Long.parseLong(splits[3]), now);
                entries.put(splits[0],
                        new Entry(Integer.parseInt(splits[1]), Long.parseLong(splits[2]),
                                lastSeen));
            } catch (Exception e) {
                // A line that fails to parse is logged and skipped, and the other lines still
                // load.
                Logger.debugCause(name, e);
            }
        }
        Logger.info(name, sb.toString());
    }

    /**
     * 数据备份到文件
     */
    private void backup() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Entry> entry : entries.entrySet()) {
            sb.append(StringEncoder.encode(entry.getKey() + "," + entry.getValue().signal + "," +
                    entry.getValue().time + "," + entry.getValue().lastSeen)).append("\n");
        }
        String s = sb.toString();
        if (!LocationUtil.isEmpty(s)) {
            FileUtils.writeFile(s, fileback, false);
        }
    }

    /**
     * time is the item timestamp as of its last signal change; lastSeen is the clock value of its
     * latest report.
     */
    class Entry {
        public Entry(int i, long l, long l3) {
            signal = i;
            time = l;
            lastSeen = l3;
        }

        int signal;
        long time;
        long lastSeen;
    }

    abstract void setTimestamp(T d, long time);

    public abstract String keyOf(T d);

    abstract int getSignal(T d);

    abstract long getCacheDuration();

    abstract long getTimestamp(T d);

    abstract long getCacheInterval();
}
