/*
 * Extends the NR cell model with an hwTac field and makes copying keep it. duplicate builds a new
 * instance with the same main flag and copies the base state through copyFrom. It then copies the
 * NR fields and hwTac. clone delegates to duplicate, so both give the same kind of copy.
 */
package com.amap.a.a.e.cell;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellNr;

public class CellNrInfo extends CellNr {

    /**
     * Stays -1 until assigned; duplicate carries it over and toString prints it.
     */
    public int hwTac = -1;

    public CellNrInfo(boolean main) {
        super(main);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public CellBase duplicate() {
        CellNrInfo cell = new CellNrInfo(main);
        cell.copyFrom(this);

        // Assigned after copyFrom, so these values come from this object whatever copyFrom itself
        // copies.
        cell.tac = tac;
        cell.nci = nci;
        cell.pci = pci;
        cell.nrarfcn = nrarfcn;

        cell.hwTac = hwTac;
        return cell;
    }

    @Override
    public String toString() {
        // The printed label is AmapCellNr, not this class's name.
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
                ", hwTac=" + hwTac +
                '}';
    }
}
