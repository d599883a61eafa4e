/*
 * Turns signal identities into the long row ids of the offline database. Cell id strings are
 * hashed with 64-bit FNV-1a, and BSSIDs are kept as they are when they fit in 48 bits.
 */
package com.amap.location.core.util;

import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CellBase;

import java.nio.charset.StandardCharsets;

/**
 * Row ids of the offline database: a cell is named by the id string of the main cell and stored
 * under a 64-bit hash of it; an access point is stored under its BSSID.
 */
public class KeyBuilder {

    /**
     * The main cell's id string (ResultFilter picks it), or "" when the fingerprint has no valid
     * main cell.
     */
    public static String cellKey(Fingerprint fingerprint) {
        CellBase cell = fingerprint.mainAmapCell;
        return cell != null && cell.isValid() ? cell.toIdString() : "";
    }

    /**
     * FNV-1a over the UTF-8 bytes, kept non-negative.
     */
    public static long hash(String key) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff treats each byte as 0..255, so non-ASCII bytes are not
            // sign-extended into the hash.
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        // Clearing the sign bit keeps every hash at 0 or above, so a cell hash can never be -1.
        return hash & Long.MAX_VALUE;
    }

    /**
     * The BSSID itself, or -1 when it is no 48-bit address.
     */
    public static long wifiKey(long mac) {
        // Both 0 and anything above 0xFFFFFFFFFFFF, such as 0x1000000000000, give -1.
        return mac > 0 && mac <= 0xFFFFFFFFFFFFL ? mac : -1;
    }
}
