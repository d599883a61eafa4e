/*
 * Adds a CDMA cell's ids and position to CellBase. isValid range-checks the ids. toIdStringBase
 * builds the key string. duplicate copies the CellBase part through copyFrom and the fields
 * declared here by hand.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * CDMA 基站
 */
public class CdmaCellData extends CellBase implements Serializable {
    /**
     * 系统识别码
     */
    public int sid = 0;
    /**
     * 网络识别码
     */
    public int nid = 0;
    /**
     * 基站识别码
     */
    public int bid = 0;
    /**
     * 基站纬度和经度，单位 0.25 秒
     */
    public int latitude = Integer.MAX_VALUE;
    /**
     * Starts at Integer.MAX_VALUE like latitude until a value is set.
     */
    public int longitude = Integer.MAX_VALUE;

    public CdmaCellData(boolean main, boolean newApi) {
        super(main, newApi);
    }

    @Override
    public boolean isValid() {
        // sid must fit 15 bits, nid and bid 16 bits
        return sid > 0 && sid <= 0x7FFF && nid >= 0 && nid <= 0xFFFF && bid > 0 && bid <= 0xFFFF;
    }

    @Override
    public String toIdStringBase() {
        // CDMA 类型为 2
        return 2 + "#" + mcc + "#" + sid + "#" + nid + "#" + bid;
    }

    @Override
    public CellBase duplicate() {
        CdmaCellData cell = new CdmaCellData(this.main, this.newApi);
        // copyFrom brings the CellBase fields, and the constructor sets main and newApi; new
        // fields here must be added to the copies below.
        cell.copyFrom(this);
        cell.sid = sid;
        cell.nid = nid;
        cell.bid = bid;
        cell.latitude = latitude;
        cell.longitude = longitude;
        return cell;
    }

    @Override
    public String toString() {
        // The CellBase fields come last through super.toString.
        return "AmapCellCdma{sid=" + sid + ", nid=" + nid + ", bid=" + bid + ", latitude=" + latitude
                + ", longitude=" + longitude + ", " + super.toString() + '}';
    }
}
