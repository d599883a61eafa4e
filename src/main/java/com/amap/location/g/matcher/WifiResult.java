/*
 * A mutable holder of cell entries. The list starts empty, and each WifiEntry carries a cell's
 * mcc, mnc, cellCode and cellIdentity as plain fields.
 */
package com.amap.location.g.matcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a fingerprint as LocationMatcher.fillCells lists them.
 */
public class WifiResult {
    public List<WifiEntry> entries = new ArrayList<>();

    public static class WifiEntry {
        public int mcc;
        public int mnc;
        public long cellCode;
        public long cellIdentity;
    }
}
