/*
 * Holds one GSM cell: a first and a second pair of area code and cell id, plus radio readings.
 * isValid and the "1#mcc#mnc#lac#cid" key use only the first pair.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * GSM 基站
 */
public class CellGsm extends CellBase implements Serializable {
    /**
     * 位置区码
     */
    public int lac = 0;
    /**
     * 小区标识
     */
    public int cid = 0;
    public int psc = Integer.MAX_VALUE;
    public int arfcn = Integer.MAX_VALUE;
    public int bsic = Integer.MAX_VALUE;
    public int timingAdvance = Integer.MAX_VALUE;
    /**
     * 第二组位置区码和小区标识
     */
    public int lac2 = 0;
    /**
     * lac2 and cid2 stay 0 unless set. duplicate copies them, but toString does not print them.
     */
    public int cid2 = 0;

    public CellGsm(boolean main, boolean newApi) {
        super(main, newApi);
    }

    @Override
    public boolean isValid() {
        // lac must fit 16 bits and cid 28 bits; 0 is not a real cell
        return lac > 0 && lac <= 0xFFFF && cid > 0 && cid <= 0xFFFFFFF;
    }

    @Override
    public String toIdStringBase() {
        // GSM 类型为 1
        return 1 + "#" + mcc + "#" + mnc + "#" + lac + "#" + cid;
    }

    @Override
    public CellBase duplicate() {
        CellGsm cell = new CellGsm(this.main, this.newApi);
        // copyFrom brings over CellBase's state. main and newApi also go to the constructor, so
        // the copy keeps both flags.
        cell.copyFrom(this);
        cell.lac = lac;
        cell.cid = cid;
        cell.psc = psc;
        cell.arfcn = arfcn;
        cell.bsic = bsic;
        cell.timingAdvance = timingAdvance;
        cell.lac2 = lac2;
        cell.cid2 = cid2;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellGsm{lac=" + lac + ", cid=" + cid + ", psc=" + psc + ", arfcn=" + arfcn + ", bsic=" + bsic
                + ", timingAdvance=" + timingAdvance + ", " + super.toString() + '}';
    }
}
