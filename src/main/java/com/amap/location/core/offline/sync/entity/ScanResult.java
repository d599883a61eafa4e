/*
 * Two growable lists that the download reader fills and the database reads back by index. The
 * lists are final, but their contents change freely.
 */
package com.amap.location.core.offline.sync.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The positions of one download reply, access points and cells apart.
 */
public class ScanResult {
    public final List<ScanEntry> aps = new ArrayList<>();
    public final List<ScanEntry> cells = new ArrayList<>();

    public int apCount() {
        return aps.size();
    }

    public ScanEntry getAp(int index) {
        // An index outside 0..apCount()-1 makes the list throw IndexOutOfBoundsException.
        return aps.get(index);
    }

    public int cellCount() {
        return cells.size();
    }

    public ScanEntry getCell(int index) {
        return cells.get(index);
    }
}
