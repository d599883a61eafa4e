/*
 * Compares fingerprints by their cells and wifi MACs and copies fingerprint data into result
 * objects. Two cells are the same when their toIdString values are equal. Wifi similarity needs
 * twice the shared MAC count to reach a share of both list sizes combined. That share is given by
 * the caller for fingerprints and fixed at 0.618 for sets. compareMacSets turns two MAC sets into
 * 0/1 vectors over their union, and computeSimilarity scores those vectors.
 */
package com.amap.location.g.matcher;

import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CdmaCellData;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.wifi.WifiInfo2;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LocationMatcher {
    private static TimeComparator timeOrder = new TimeComparator();

    private static boolean isSameCell(CellBase base, CellBase base1) {
        boolean z = false;
        if (base == base1) {
            return true;
        }
        if (base == null || base1 == null) {
            return false;
        }
        // A null id never matches, not even another null id; identical references are caught
        // earlier.
        if (base.toIdString() == null) {
            return false;
        }
        if (base.toIdString().equals(base1.toIdString())) {
            z = true;
        }
        return z;
    }

    /**
     * Cells are compared position by position, so the same cells in a different order do not
     * match. With newApiOnly, positions where the first list's cell is not newApi are skipped, but
     * the sizes must still agree.
     */
    private static boolean isSameCellList(List<CellBase> list, List<CellBase> list1, boolean newApiOnly) {
        boolean z = true;
        if (list == list1) {
            return true;
        }
        if (list == null || list1 == null) {
            return false;
        }
        if (list.size() != list1.size()) {
            return false;
        }
        int i1 = list.size();
        for (int i = 0; i < i1; i++) {
            if (newApiOnly && !list.get(i).newApi) {
                continue;
            }
            if (!isSameCell(list.get(i), list1.get(i))) {
                return false;
            }
        }

        return z;
    }

    public static boolean isSameCells(Fingerprint fingerprint, Fingerprint fingerprint1) {
        if (fingerprint == fingerprint1) {
            return true;
        }
        if (!isSameCell(fingerprint.mainAmapCell, fingerprint1.mainAmapCell)) {
            return false;
        }
        return isSameCellList(fingerprint.amapCellList, fingerprint1.amapCellList, true);
    }

    public static boolean isWifiSimilar(Fingerprint fingerprint, Fingerprint fingerprint1, double d) {
        boolean flag = true;
        if (fingerprint == fingerprint1) {
            return true;
        }
        // count is reused as the out value for both calls, so the first length is read before the
        // second call overwrites it.
        int count[] = new int[1];
        long macs[] = collectWifiMacs(fingerprint, count);
        int i = count[0];
        long macs1[] = collectWifiMacs(fingerprint1, count);
        int j = count[0];
        if (i == 0 && j == 0) {
            return true;
        }
        // Each MAC of the first list counts at most once, on its first hit in the second list.
        int k = 0;
        if (macs != null && macs1 != null) {
            for (int j1 = 0; j1 < i; j1++) {
                long mac = macs[j1];
                for (int k1 = 0; k1 < j; k1++) {
                    if (mac == macs1[k1]) {
                        k++;
                        break;
                    }
                }
            }

        }
        // similar when the shared macs reach the given share of both lists
        double d1 = (k * 2);
        // Example: 4 and 6 MACs with 3 shared and d of 0.5 give 6 >= 5, so they are similar. If
        // exactly one list is empty, k is 0 and the result is false for any positive d.
        double d2 = i + j;
        if (!(d1 >= d2 * d)) {
            flag = false;
        }
        return flag;
    }

    /**
     * Zero counts as absent, so two zero values never match.
     */
    static boolean isSameNonZero(long l, long l1) {
        return l != 0L && l == l1;
    }

    /**
     * A nonzero main MAC goes first and is not repeated from the list, and zero BSSIDs are
     * dropped. The array can be longer than its filled part, so callers must use count[0]. A
     * fingerprint with no MACs gives null and a count of 0.
     */
    private static long[] collectWifiMacs(Fingerprint fingerprint, int count[]) {
        long mainMac = 0L;
        if (fingerprint.mainAmapWifi != null && fingerprint.mainAmapWifi.bssid != 0L) {
            mainMac = fingerprint.mainAmapWifi.bssid;
        }
        long result[];
        if (fingerprint.amapWifiList.size() > 0) {
            List list = fingerprint.amapWifiList;
            int j;
            long macs[], main;
            int k;
            if (mainMac != 0L) {
                int i = list.size();
                macs = new long[i + 1];
                macs[0] = mainMac;
                j = 1;
            } else {
                k = list.size();
                macs = new long[k];
                j = 0;
            }
            main = mainMac;
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                WifiInfo2 wifiinfo2 = (WifiInfo2) iterator.next();
                if (wifiinfo2.bssid != 0L && wifiinfo2.bssid != main) {
                    macs[j] = wifiinfo2.bssid;
                    j++;
                }
            }

            result = macs;
            count[0] = j;
        } else if (mainMac != 0L) {
            long single[] = new long[1];
            single[0] = mainMac;
            result = single;
            count[0] = 1;
        } else {
            count[0] = 0;
            result = null;
        }
        return result;
    }

    static void fillCells(Fingerprint fingerprint, WifiResult wr) {
        if (fingerprint == null) {
            return;
        }
        if (fingerprint.amapCellList.size() <= 0) {
            return;
        }
        // Sorts the fingerprint's own list in place by ascending cell identity before the cells
        // are appended.
        Collections.sort(fingerprint.amapCellList, timeOrder);
        CellBase cell;
        WifiResult.WifiEntry entry;
        for (Iterator iterator = fingerprint.amapCellList.iterator(); iterator.hasNext(); ) {
            cell = (CellBase) iterator.next();
            entry = toWifiInfo(cell);
            if (entry != null) {
                wr.entries.add(entry);
            }
        }

    }

    private static WifiResult.WifiEntry toWifiInfo(CellBase cellbase) {
        if (cellbase != null) {
            WifiResult.WifiEntry wr = new WifiResult.WifiEntry();
            wr.mcc = cellbase.getMcc();
            wr.mnc = cellbase.getMnc();
            wr.cellCode = cellbase.getCellCode();
            wr.cellIdentity = cellbase.getCellIdentity();
            // For CDMA cells the sid replaces the mnc.
            if (cellbase instanceof CdmaCellData) {
                wr.mnc = ((CdmaCellData) cellbase).sid;
                return wr;
            }
            return wr;
        } else {
            return null;
        }
    }

    static void fillWifiMacs(Fingerprint fingerprint, CellIdResult result) {
        // mainMac is copied even when zero, but it is added to macs only when nonzero, after the
        // list's nonzero BSSIDs.
        if (fingerprint.mainAmapWifi != null) {
            result.mainMac = fingerprint.mainAmapWifi.bssid;
        }
        int i = fingerprint.amapWifiList.size();
        if (i > 0) {
            for (int j = 0; j < i; j++) {
                WifiInfo2 wifiInfo2 = fingerprint.amapWifiList.get(j);
                if (wifiInfo2.bssid != 0L) {
                    result.macs.add(Long.valueOf(wifiInfo2.bssid));
                }
            }
        }
        if (result.mainMac != 0L) {
            result.macs.add(Long.valueOf(result.mainMac));
        }
    }

    /**
     * k counts the second set's MACs that also appear in the first. Example: two sets of 5 with 4
     * shared give 8 >= 6.18, so they are similar; with 3 shared, 6 falls short. Two empty sets
     * count as similar.
     */
    static boolean isMacSetSimilar(HashSet<Long> hashSet, HashSet<Long> s) {
        int i = hashSet.size();
        int j = 0;
        int k = 0;
        Long mac;
        if (!s.isEmpty()) {
            j = s.size();
            for (Iterator iterator = s.iterator(); iterator.hasNext(); ) {
                mac = (Long) iterator.next();
                if (hashSet.contains(mac)) {
                    k++;
                }
            }
        }
        // similar when the shared macs reach 0.618 of both sets
        double d = (k * 2);
        double d1 = i + j;
        return i == 0 && j == 0 || d >= (d1 * 0.618D);
    }

    /**
     * Returns cosine similarity, hit ratio and hit count of the two vectors.
     */
    private static double[] computeSimilarity(double vector[], double vector1[]) {
        double result[] = {0.0D, 0.0D, 0.0D};
        double d = 0.0D;
        double d1 = 0.0D;
        double d2 = 0.0D;
        double d3 = 0.0D;
        int i = 0;
        int j = 0;
        // All entries are 0 or 1, so d and d1 count the ones in each vector and d2 counts the
        // shared ones. j counts the ones in vector1, and i counts those also set in vector.
        for (int k = 0; k < vector.length; k++) {
            double d4 = vector[k];
            d += d4 * d4;
            double d5 = vector1[k];
            d1 += d5 * d5;
            double d6 = vector[k];
            double d7 = vector1[k];
            d2 += d6 * d7;
            if (vector1[k] == 1.0D) {
                j++;
                if (vector[k] == 1.0D) {
                    i++;
                }
            }
        }

        if (j == 0) {
            return result;
        }
        // Example: [1,1,0] and [1,0,1] give a cosine of 1/(√2·√2) = 0.5, a ratio of 1/2 = 0.5 and
        // a count of 1. An all-zero first vector makes the cosine NaN, which Math.round turns into
        // 0.
        result[0] = d2 / (Math.sqrt(d) * Math.sqrt(d1));
        result[1] = Double.valueOf(i) * 1.0D / Double.valueOf(j);
        result[2] = Double.valueOf(i);
        // Only the cosine and the ratio are capped at 1 and rounded to two decimals; the count is
        // left as it is.
        for (int l = 0; l < 2; l++) {
            if (result[l] > 1.0D) {
                result[l] = 1.0D;
            }
            result[l] = (double) Math.round(result[l] * 100D) / 100D;
        }

        return result;
    }

    static double[] compareMacSets(HashSet<Long> hashSet, HashSet<Long> s) {
        Set set;
        set = new HashSet();
        set.addAll(hashSet);
        set.addAll(s);

        if (set.size() == 0) {
            return new double[]{0.0D, 0.0D, 0.0D};
        }
        // Both vectors follow the same union order, so position v means the same MAC in each; the
        // ratio is the share of s that is also in hashSet.
        double[] vector = new double[set.size()];
        double[] vector1 = new double[set.size()];
        int v = 0;

        for (Iterator iterator1 = set.iterator(); iterator1.hasNext(); v++) {
            Long mac = (Long) iterator1.next();
            vector[v] = hashSet.contains(mac) ? 1.0D : 0.0D;
            vector1[v] = s.contains(mac) ? 1.0D : 0.0D;
        }

        return computeSimilarity(vector, vector1);

    }

    private static class TimeComparator implements Comparator {
        public int compareTime(CellBase cellbase, CellBase cellbase1) {
            // Sorts by getCellIdentity in ascending order.
            return Long.compare(cellbase.getCellIdentity(), cellbase1.getCellIdentity());
        }

        public int compare(Object obj, Object obj1) {
            return compareTime((CellBase) obj, (CellBase) obj1);
        }
    }
}
