/*
 * Collects, in first-seen order and without duplicates, the ids of cells whose lookup failed. When
 * the downloader asks, it hands over the whole set and empties it. Lookup and download threads
 * share the set, so both methods lock the instance.
 */
package com.amap.location.core.task;

import com.amap.location.h.cache.SampleRecord;
import com.amap.location.support.util.LocationUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Cells that lookups found no offline position for, asked for first by the next download. Records
 * are kept only once the downloader has started downloading (init).
 */
public class LocationTaskManager {
    private static final LocationTaskManager INSTANCE = new LocationTaskManager();
    private static final int MAX_CELLS = 100;

    private final LinkedHashSet<String> missedCells = new LinkedHashSet<>();
    private volatile boolean started;

    public static LocationTaskManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        started = true;
    }

    public synchronized void add(SampleRecord record) {
        // A record is ignored before init, when it is valid, when its id is empty, and once 100
        // ids are held. A repeated id changes nothing.
        if (started && !record.valid && !LocationUtil.isEmpty(record.cellId) && missedCells.size() < MAX_CELLS) {
            missedCells.add(record.cellId);
        }
    }

    public synchronized List<String> takeMissedCells() {
        // The copy is taken before clearing, so the caller keeps the ids after the set empties.
        List<String> cells = new ArrayList<>(missedCells);
        missedCells.clear();
        return cells;
    }
}
