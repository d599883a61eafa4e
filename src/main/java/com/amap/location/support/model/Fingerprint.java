/*
 * Holds one snapshot of the radio environment: the serving cell and Wi-Fi, the nearby cell and
 * Wi-Fi lists, a list of history cells, the network operator and two last-update times. clearCell
 * and clearWifi reset the cell half and the Wi-Fi half separately. copyFrom takes over only the
 * cell half, while copy and clone build a new instance with its own lists.
 */
package com.amap.location.support.model;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.wifi.WifiInfo2;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fingerprint implements Serializable {

    /**
     * 基站更新时间
     */
    public long cellUpdateSystemTime;

    /**
     * wifi更新系统时间
     */
    public long wifiUpdateSystemTime;

    /**
     * 运营商
     */
    public String networkOperator;

    /**
     * 主基站
     */
    public CellBase mainAmapCell;


    /**
     * 主wifi
     */
    public WifiInfo2 mainAmapWifi;

    /**
     * 基站
     */
    public List<CellBase> amapCellList = new ArrayList<>();

    /**
     * 附近的wifi
     */
    public List<WifiInfo2> amapWifiList = new ArrayList<>();

    /**
     * 历史基站
     */
    public List<CellBase> historyCellList = new ArrayList<>();

    /**
     * Delegates to copy, so a clone gets new lists and its own copies of the main cell and main
     * Wi-Fi.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Takes only the cell half (time, operator, main cell and cell list). The Wi-Fi and history
     * fields are left as they were, and a null argument changes nothing.
     */
    public void copyFrom(Fingerprint other) {
        if (other != null) {
            this.cellUpdateSystemTime = other.cellUpdateSystemTime;
            this.networkOperator = other.networkOperator;
            this.mainAmapCell = other.mainAmapCell;
            // The list object is shared, not copied, so adding to or removing from either
            // fingerprint's cell list shows in both until one side reassigns it.
            this.amapCellList = other.amapCellList;
        }
    }

    public void clearCell() {
        this.cellUpdateSystemTime = 0;
        this.networkOperator = null;
        this.mainAmapCell = null;
        // A new list is assigned instead of clearing the old one, so a list shared through
        // copyFrom stays intact for its other holder.
        this.amapCellList = new ArrayList<>();
    }

    public void clearWifi() {
        this.wifiUpdateSystemTime = 0;
        this.mainAmapWifi = null;
        this.amapWifiList = new ArrayList<>();
    }

    public Fingerprint copy() {
        Fingerprint fingerprint = new Fingerprint();
        fingerprint.cellUpdateSystemTime = this.cellUpdateSystemTime;
        fingerprint.wifiUpdateSystemTime = this.wifiUpdateSystemTime;
        fingerprint.networkOperator = this.networkOperator;
        if (this.mainAmapCell != null) {
            fingerprint.mainAmapCell = this.mainAmapCell.duplicate();
        }
        if (this.mainAmapWifi != null) {
            fingerprint.mainAmapWifi = this.mainAmapWifi.copy();
        }
        // The three lists are new, but their elements are the same objects, unlike the main cell
        // and main Wi-Fi, which are duplicated.
        fingerprint.amapCellList.addAll(this.amapCellList);
        fingerprint.amapWifiList.addAll(this.amapWifiList);
        fingerprint.historyCellList.addAll(this.historyCellList);
        return fingerprint;
    }

    @Override
    public String toString() {
        return "AmapFps{" +
                "cellUpdateSystemTime=" + cellUpdateSystemTime +
                ", wifiUpdateSystemTime=" + wifiUpdateSystemTime +
                ", networkOperator='" + networkOperator + '\'' +
                ", mainAmapCell=" + mainAmapCell +
                ", mainAmapWifi=" + mainAmapWifi +
                ", amapCellList=" + amapCellList +
                ", amapWifiList=" + amapWifiList +
                ", historyCellList=" + historyCellList +
                '}';
    }
}
