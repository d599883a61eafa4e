/*
 * NR cell record. It adds the tracking area code, cell identity, physical cell ID and channel
 * number to the base fields, and supplies validity, duplication and the type-6 ID text.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * 5G 基站
 */
public class CellNr extends CellBase implements Serializable {

    /**
     * 跟踪区位码
     */
    public int tac = 0;

    /**
     * NR 小区标识
     */
    public long nci = 0;


    /**
     * 物理小区标识
     */
    public int pci = Integer.MAX_VALUE;

    /**
     * 新的无线绝对频率信道编号
     */
    public int nrarfcn = Integer.MAX_VALUE;


    public CellNr() {
        super();
    }

    /**
     * Always marks the cell as coming from the new API; only the main flag is chosen by the
     * caller.
     */
    public CellNr(boolean main) {
        super(main, true);
    }

    @Override
    public boolean isValid() {
        // tac must fit in 24 bits and nci must lie between 0x1000 and the 36-bit maximum. A fresh
        // CellNr, with nci 0, is therefore invalid, as is any nci below 4096.
        return tac >= 0x00 && tac <= 0xFFFFFFL &&  // 3 byte
                nci >= 0x1000L && nci <= 0xFFFFFFFFFL; // 36 bit
    }

    @Override
    public String toIdStringBase() {
        // 5G 类型为 6
        return 6 + "#" + mcc + "#" + mnc + "#" + tac + "#" + nci;
    }

    @Override
    public CellBase duplicate() {
        CellNr cell = new CellNr(this.main);
        // copyFrom sets main and newApi again from the source, so the copy's flags match the
        // original even when its newApi was false.
        cell.copyFrom(this);
        cell.tac = tac;
        cell.nci = nci;
        cell.pci = pci;
        cell.nrarfcn = nrarfcn;
        return cell;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public String toString() {
        return "AmapCellNr{" +
                "tac=" + tac +
                ", nci=" + nci +
                ", pci=" + pci +
                ", nrarfcn=" + nrarfcn +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", signalStrength=" + signalStrength +
                ", asuLevel=" + asuLevel +
                ", lastUpdateSystemMills=" + lastUpdateSystemMills +
                ", lastUpdateUtcMills=" + lastUpdateUtcMills +
                ", age=" + age +
                ", main=" + main +
                ", newApi=" + newApi +
                '}';
    }
}
