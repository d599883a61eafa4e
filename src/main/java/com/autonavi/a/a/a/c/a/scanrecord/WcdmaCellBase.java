/*
 * Holds a WCDMA cell without rscp and ecNo and writes it as a 15-byte record whose field order
 * matches the first 15 bytes of WcdmaCell: 16-bit mcc, mnc and lac, 32-bit cellId, a signal byte,
 * then 16-bit arfcn and psc. CellList.WcdmaCellEntry extends it and puts a radio-type byte in
 * front of it.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import java.nio.ByteBuffer;

public class WcdmaCellBase
{
    private int mcc = 65535;
    private int mnc = 65535;
    private int lac = 0;
    private int cellId = 0;
    private byte signal = 99;
    private short arfcn = 0;
    private short psc = 32767;

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int sizeInBytes()
    {
        // 2+2+2+4+1+2+2 = 15.
        return 15;
    }

    public void setMcc(int mcc)
    {
        this.mcc = mcc;
    }

    public void setMnc(int mnc)
    {
        this.mnc = mnc;
    }

    public void setLac(int lac)
    {
        this.lac = lac;
    }

    public void setCellId(int cellId)
    {
        this.cellId = cellId;
    }

    public void setSignal(byte signal)
    {
        this.signal = signal;
    }

    public void setArfcn(int arfcn)
    {
        // Clamps to 0..65535 so the cast can hold the value; -3 gives 0 and 70000 gives 65535.
        if (arfcn > 0xffff) {
            arfcn = 0xffff;
        }
        if (arfcn < 0) {
            arfcn = 0;
        }
        this.arfcn = (short) arfcn;
    }

    public void setPsc(int psc)
    {
        if (psc > 0xffff) {
            psc = 0xffff;
        }
        if (psc < 0) {
            psc = 0;
        }
        this.psc = (short) psc;
    }

    public void writeTo(ByteBuffer buffer)
    {
        buffer.putShort((short) mcc);
        buffer.putShort((short) mnc);
        buffer.putShort((short) lac);
        buffer.putInt(cellId);
        buffer.put(signal);
        buffer.putShort(arfcn);
        buffer.putShort(psc);
    }

    public RadioType getRadioType()
    {
        return RadioType.Wcdma;
    }
}
