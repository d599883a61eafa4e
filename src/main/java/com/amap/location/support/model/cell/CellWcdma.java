/*
 * Holds one WCDMA cell: area code, cell id, psc and uarfcn. It uses the same bit limits as GSM in
 * isValid and is keyed as "3#mcc#mnc#lac#cid".
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * WCDMA 基站
 */
public class CellWcdma extends CellBase implements Serializable {
    /**
     * 位置区码
     */
    public int lac = 0;
    /**
     * 小区标识
     */
    public int cid = 0;
    public int psc = Integer.MAX_VALUE;
    public int uarfcn = Integer.MAX_VALUE;

    public CellWcdma(boolean main, boolean newApi) {
        super(main, newApi);
    }

    /**
     * Example: lac 65535 with cid 1 passes; lac 65536 fails, and so does cid 0.
     */
    @Override
    public boolean isValid() {
        // lac must fit 16 bits and cid 28 bits; 0 is not a real cell
        return lac > 0 && lac <= 0xFFFF && cid > 0 && cid <= 0xFFFFFFF;
    }

    @Override
    public String toIdStringBase() {
        // WCDMA 类型为 3
        return 3 + "#" + mcc + "#" + mnc + "#" + lac + "#" + cid;
    }

    @Override
    public CellBase duplicate() {
        CellWcdma cell = new CellWcdma(this.main, this.newApi);
        // copyFrom brings over CellBase's state before the WCDMA fields are copied.
        cell.copyFrom(this);
        cell.lac = lac;
        cell.cid = cid;
        cell.psc = psc;
        cell.uarfcn = uarfcn;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellWcdma{lac=" + lac + ", cid=" + cid + ", psc=" + psc + ", uarfcn=" + uarfcn + ", "
                + super.toString() + '}';
    }
}
