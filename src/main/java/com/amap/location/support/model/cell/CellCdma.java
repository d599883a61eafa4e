/*
 * Holds one LTE cell's identity and radio readings. isValid checks that the area code and cell id
 * fit their bit ranges, toIdStringBase builds the key "4#mcc#mnc#tac#ci", and duplicate makes a
 * copy field by field.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * LTE 基站
 */
public class CellCdma extends CellBase implements Serializable {
    /**
     * 跟踪区位码
     */
    public int tac = 0;
    /**
     * 小区标识
     */
    public int ci = 0;
    /**
     * 物理小区标识
     */
    public int pci = Integer.MAX_VALUE;
    /**
     * earfcn, bandwidth and timingAdvance stay at Integer.MAX_VALUE until the scan code sets them,
     * so that value means no reading.
     */
    public int earfcn = Integer.MAX_VALUE;
    public int bandwidth = Integer.MAX_VALUE;
    public int timingAdvance = Integer.MAX_VALUE;

    /**
     * Cells built here are always flagged newApi.
     */
    public CellCdma(boolean main) {
        super(main, true);
    }

    @Override
    public boolean isValid() {
        // tac must fit 16 bits and ci 28 bits; 0 is not a real cell
        return tac > 0 && tac <= 0xFFFF && ci > 0 && ci <= 0xFFFFFFF;
    }

    @Override
    public String toIdStringBase() {
        // LTE 类型为 4
        return 4 + "#" + mcc + "#" + mnc + "#" + tac + "#" + ci;
    }

    @Override
    public CellBase duplicate() {
        CellCdma cell = new CellCdma(this.main);
        // copyFrom brings over the state CellBase holds, and the lines after it copy this class's
        // own fields, so any new field must be added here as well.
        cell.copyFrom(this);
        cell.tac = tac;
        cell.ci = ci;
        cell.pci = pci;
        cell.earfcn = earfcn;
        cell.bandwidth = bandwidth;
        cell.timingAdvance = timingAdvance;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellLte{tac=" + tac + ", ci=" + ci + ", pci=" + pci + ", earfcn=" + earfcn + ", "
                + super.toString() + '}';
    }
}
