/*
 * Holds one 5G NR cell observation and writes it as a 27-byte record: 16-bit mcc, mnc and lac, a
 * 64-bit cellId, a signal byte, 16-bit arfcn and pci, then 32-bit rsrp and rsrq. Only writeTo
 * serializes, in the caller's buffer order, and sizeInBytes must stay equal to what it writes.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import java.nio.ByteBuffer;

public class NrCell
{
    /**
     * These defaults, including the Integer.MAX_VALUE ones below, are written as they are when no
     * setter is called.
     */
    private int mcc = 65535;
    private int mnc = 65535;
    private int lac = 0;
    private long cellId = 0;
    private byte signal = 99;
    private short arfcn = 0;
    private short pci = 32767;
    private int rsrp = Integer.MAX_VALUE;
    private int rsrq = Integer.MAX_VALUE;

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int sizeInBytes()
    {
        // 2+2+2+8+1+2+2+4+4 = 27.
        return 27;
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

    public void setCellId(long cellId)
    {
        this.cellId = cellId;
    }

    public void setSignal(byte signal)
    {
        this.signal = signal;
    }

    public void setArfcn(int arfcn)
    {
        // Clamps to 0..65535 before the cast, e.g. -5 becomes 0 and 70000 becomes 65535, which is
        // stored as short -1.
        if (arfcn > 0xffff) {
            arfcn = 0xffff;
        }
        if (arfcn < 0) {
            arfcn = 0;
        }
        this.arfcn = (short) arfcn;
    }

    public void setPci(int pci)
    {
        if (pci > 0xffff) {
            pci = 0xffff;
        }
        if (pci < 0) {
            pci = 0;
        }
        this.pci = (short) pci;
    }

    public void setRsrp(int rsrp)
    {
        this.rsrp = rsrp;
    }

    // the scan age in seconds travels in the rsrp slot
    public void setAge(int age)
    {
        setRsrp(age);
    }

    public void setRsrq(int rsrq)
    {
        this.rsrq = rsrq;
    }

    // a tac wider than 16 bits travels in the rsrq slot
    public void setExtendedTac(int tac)
    {
        setRsrq(tac);
    }

    public void writeTo(ByteBuffer buffer)
    {
        // Casting to short keeps only the low 16 bits of mcc, mnc and lac.
        buffer.putShort((short) mcc);
        buffer.putShort((short) mnc);
        buffer.putShort((short) lac);
        buffer.putLong(cellId);
        buffer.put(signal);
        buffer.putShort(arfcn);
        buffer.putShort(pci);
        buffer.putInt(rsrp);
        buffer.putInt(rsrq);
    }

    public RadioType getRadioType()
    {
        return RadioType.Nr;
    }
}
