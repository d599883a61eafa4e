/*
 * Holds a WCDMA cell without psc, rscp or ecNo and writes it as a 13-byte record in the same
 * leading order as WcdmaCellBase: 16-bit mcc, mnc and lac, 32-bit cellId, a signal byte and a
 * 16-bit arfcn, using the caller's buffer order.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import java.nio.ByteBuffer;

public class WcdmaCellBasic
{
    private int mcc = 65535;
    private int mnc = 65535;
    private int lac = 0;
    private int cellId = 0;
    private byte signal = 99;
    private short arfcn = 0;

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int sizeInBytes()
    {
        // 2+2+2+4+1+2 = 13; writeTo needs this many bytes remaining in the buffer.
        return 13;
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
        if (arfcn > 0xffff) {
            arfcn = 0xffff;
        }
        if (arfcn < 0) {
            arfcn = 0;
        }
        this.arfcn = (short) arfcn;
    }

    public void writeTo(ByteBuffer buffer)
    {
        // Only the low 16 bits of mcc, mnc and lac survive the cast.
        buffer.putShort((short) mcc);
        buffer.putShort((short) mnc);
        buffer.putShort((short) lac);
        buffer.putInt(cellId);
        buffer.put(signal);
        buffer.putShort(arfcn);
    }

    public RadioType getRadioType()
    {
        return RadioType.Wcdma;
    }
}
