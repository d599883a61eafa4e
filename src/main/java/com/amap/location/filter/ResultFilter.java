/*
 * Turns a raw cell scan into a Fingerprint. filterAndSort drops unusable cells, clamps
 * out-of-range area codes, fills a missing signal from the previous main cell, picks a main cell
 * and repairs its mcc and mnc. It then sorts the list by cell identity and records it in a
 * WifiCache, which rewrites the cells' timestamps in place. needsResult decides from a finished
 * fingerprint whether a result is worth returning, and the other predicates read flags from
 * LocationCollector's config.
 */
package com.amap.location.filter;

import com.amap.location.cache.WifiCache;
import com.amap.location.collection.LocationCollector;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CdmaCellData;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellCdma;
import com.amap.location.support.model.cell.CellGsm;
import com.amap.location.support.model.cell.CellNr;
import com.amap.location.support.model.cell.CellWcdma;
import com.amap.location.support.util.LocationUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultFilter {
    /**
     * Shared by every call; it holds no state.
     */
    private static TimestampComparator comparator = new TimestampComparator();

    public static boolean isCollectEnabled() {
        return LocationCollector.getConfig().getSettings().isFilter();
    }

    public static boolean hasActiveSource() {
        if (LocationCollector.getConfig().getState().isActive()
                || LocationCollector.getConfig().getScanner().isEnabled()) {
            return true;
        }
        return false;
    }

    public static boolean isSensorEnabled() {
        return LocationCollector.getConfig().getSettings().isSensor();
    }

    /**
     * @param inCells       the cells to be filter and sort
     * @param lastResult    the previous fingerprint, whose main cell supplies a missing signal strength
     * @param cacheWifiList the cache the kept cells are added to
     * @return the new fingerprint with the kept cells sorted
     */
    public static Fingerprint filterAndSort(List<CellBase> inCells, Fingerprint lastResult,
                                            WifiCache cacheWifiList) {
        Fingerprint result = new Fingerprint();

        result.cellUpdateSystemTime = SupportRegistry.getClock().elapsedRealtime();

        String op = SupportRegistry.getSystemInfo().getNetworkOperator();
        // The operator is set only when non-empty, so an empty reading leaves the Fingerprint's
        // default.
        if (!LocationUtil.isEmpty(op)) {
            result.networkOperator = op;
        }

        // A null list yields a fingerprint with no cells, which still goes through sorting and the
        // cache.
        if (inCells != null) {
            for (CellBase ba : inCells) {
                if (ba == null) {
                    continue;
                }
                // Valid old-API cells skip the type checks below. New-API or invalid cells must
                // pass a per-type test, and such a cell of any other type is dropped.
                if (ba.newApi || !ba.isValid()) {
                    if (ba instanceof CellGsm) {
                        CellGsm cgi = (CellGsm) ba;
                        // An invalid GSM cell survives only when its lac lies in
                        // 0..Short.MAX_VALUE; a valid one is always kept.
                        if (!cgi.isValid() && !isValidCode(cgi.lac)) {
                            continue;
                        }
                        // 范围外保护
                        cgi.lac = (short) ((cgi.lac >= 0 && cgi.lac <= Short.MAX_VALUE) ? cgi.lac :
                                Short.MAX_VALUE);
                        result.amapCellList.add(ba);
                    } else if (ba instanceof CdmaCellData) {
                        if (ba.isValid()) {
                            result.amapCellList.add(ba);
                        }
                    } else if (ba instanceof CellWcdma) {
                        CellWcdma wcdma = (CellWcdma) ba;
                        if (!wcdma.isValid() && !isValidCode(wcdma.lac)) {
                            continue;
                        }
                        // 范围外保护
                        wcdma.lac = (short) ((wcdma.lac >= 0 && wcdma.lac <= Short.MAX_VALUE) ?
                                wcdma.lac : Short.MAX_VALUE);
                        if (!wcdma.isValid()) {
                            // An invalid WCDMA cell kept for its lac gets timestamp -1. It stays
                            // in the fingerprint, but WifiCache.putEntry refuses to cache it.
                            // CellCdma below works the same way.
                            wcdma.lastUpdateUtcMills = -1;
                        }
                        result.amapCellList.add(ba);
                    } else if (ba instanceof CellCdma) {
                        CellCdma cdma = (CellCdma) ba;
                        if (!cdma.isValid() && !isValidCode(cdma.tac)) {
                            continue;
                        }
                        // 范围外保护
                        cdma.tac = (short) ((cdma.tac >= 0 && cdma.tac <= Short.MAX_VALUE) ? cdma.tac
                                : Short.MAX_VALUE);
                        if (!cdma.isValid()) {
                            cdma.lastUpdateUtcMills = -1;
                        }
                        result.amapCellList.add(ba);
                    } else if (ba instanceof CellNr) {
                        CellNr nr = (CellNr) ba;
                        // An NR cell is kept when it is valid or its pci is in range. pci is not
                        // clamped.
                        if (!nr.isValid() && !isValidCode(nr.pci)) {
                            continue;
                        }
                        result.amapCellList.add(ba);
                    }
                } else {
                    // 信号未知时沿用上次主小区的信号
                    if (ba.signalStrength == 99 && lastResult.mainAmapCell != null
                            && !lastResult.mainAmapCell.newApi
                            && lastResult.mainAmapCell.signalStrength != 99) {
                        ba.signalStrength = lastResult.mainAmapCell.signalStrength;
                    }
                    result.amapCellList.add(ba);
                }
            }
        }

        /* 为主小区设置值 */
        int priority = 0;
        // The first old-API main cell wins outright and ends the loop, even if a new-API main cell
        // was already chosen. Among new-API main cells the higher priority wins: CellNr 5, CellGsm
        // 4, CellCdma 3, CellWcdma 2, CdmaCellData 1. So a main WCDMA followed by a main NR
        // selects NR, and a second NR does not replace the first.
        for (CellBase cell : result.amapCellList) {
            if (cell.main) {
                if (!cell.newApi) {
                    result.mainAmapCell = cell;
                    break;
                } else {
                    // 新接口的主小区按类型取优先级最高的一个
                    if (cell instanceof CdmaCellData && priority < 1) {
                        result.mainAmapCell = cell;
                        priority = 1;
                    }
                    if (cell instanceof CellWcdma && priority < 2) {
                        result.mainAmapCell = cell;
                        priority = 2;
                    }
                    if (cell instanceof CellCdma && priority < 3) {
                        result.mainAmapCell = cell;
                        priority = 3;
                    }
                    if (cell instanceof CellGsm && priority < 4) {
                        result.mainAmapCell = cell;
                        priority = 4;
                    }
                    if (cell instanceof CellNr && priority < 5) {
                        result.mainAmapCell = cell;
                        priority = 5;
                    }
                }
            }
        }
        if (result.mainAmapCell != null) {
            // mcc解析失败情况，尝试用异源取代
            if (result.mainAmapCell.getMcc() == 0xFFFF && result.mainAmapCell.getMnc() == 0xFFFF) {
                // Only an old-API main cell that is not CdmaCellData is repaired. It takes both
                // values from the first new-API, non-CdmaCellData cell with the same cell code and
                // identity. The main cell itself can never match, because it is old-API.
                if (!result.mainAmapCell.newApi && !(result.mainAmapCell instanceof CdmaCellData)) {
                    for (CellBase cell : result.amapCellList) {
                        if (!cell.newApi) {
                            continue;
                        }
                        if (cell instanceof CdmaCellData) {
                            continue;
                        }
                        if (cell.getCellCode() == result.mainAmapCell.getCellCode()
                                && cell.getCellIdentity() == result.mainAmapCell
                                .getCellIdentity()) {
                            result.mainAmapCell.setMcc(cell.getMcc());
                            result.mainAmapCell.setMnc(cell.getMnc());
                            break;
                        }
                    }
                }
            }
        }

        // 排序
        Collections.sort(result.amapCellList, comparator);
        /* add cells to cellcache */
        cacheWifiList.addAll(result.amapCellList);
        // The main cell was picked before sorting, so the choice depends on input order. addAll
        // has already rewritten each cached cell's lastUpdateUtcMills to its first-seen or last
        // signal-change time.
        return result;
    }

    private static class TimestampComparator implements Comparator<CellBase> {
        @Override
        public int compare(CellBase arg0, CellBase arg1) {
            return compareTimestamps(arg0, arg1);
        }

        public int compareTimestamps(CellBase c1, CellBase c2) {
            // Ascending by getCellIdentity. Long.compare avoids the overflow that subtracting two
            // longs could cause.
            return Long.compare(c1.getCellIdentity(), c2.getCellIdentity());
        }

    }

    /**
     * 判定是否需要返回定位结果：存在主小区或至少两个WiFi时需要；
     * 否则仅有一个WiFi且其时间与主WiFi的时间不同时也需要。
     */
    public static boolean needsResult(Fingerprint current) {
        // Example: no main cell, one WiFi seen at 5000 and main WiFi at 4000 gives true; equal
        // times, an empty list or timestamp 0 give false.
        boolean needed = false;
        // current and its amapWifiList must be non-null.
        if (current.mainAmapCell != null || current.amapWifiList.size() >= 2) {
            needed = true;
        } else {
            // 没有主小区且WiFi不足两个时，看唯一的WiFi是否与主WiFi的时间不同
            if (current.mainAmapWifi != null) {
                if (current.mainAmapWifi.timestamp > 0) {
                    if (current.amapWifiList.size() == 1
                            && current.mainAmapWifi.timestamp != current.amapWifiList.get(0).timestamp) {
                        needed = true;
                    }
                }
            }
        }
        return needed;
    }

    public static boolean isValidCode(int code) {
        // Accepts 0 through 32767 inclusive, so -1 and 32768 fail. filterAndSort applies it to
        // lac, tac and pci.
        return code >= 0 && code <= Short.MAX_VALUE;
    }
}
