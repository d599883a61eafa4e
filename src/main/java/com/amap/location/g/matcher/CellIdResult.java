/*
 * A mutable holder: mainMac starts at 0, and macs is an empty list the filler appends to.
 */
package com.amap.location.g.matcher;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The access point BSSIDs of a fingerprint as LocationMatcher.fillWifiMacs lists them.
 */
public class CellIdResult {
    public long mainMac;
    public Collection<Long> macs = new ArrayList<>();
}
