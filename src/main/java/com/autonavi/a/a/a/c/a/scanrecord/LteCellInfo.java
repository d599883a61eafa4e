/*
 * Holds the full LTE cell observation, extending the brief layout with rsrp, earfcn and pci, and
 * writes it as 23 bytes into a caller-provided buffer. Timing advance and rsrp are clamped into 16
 * bits when set and read back through UnsignedUtil.toUnsignedInt. Fields that are never set keep
 * the defaults declared at the end of the class.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.UnsignedUtil;
import java.nio.ByteBuffer;

public class LteCellInfo
{
    public int getMcc()
    {
        return this.mcc;
    }
    public void setMcc(int value)
    {
        this.mcc = value;
    }

    public int getMnc()
    {
        return this.mnc;
    }
    public void setMnc(int value)
    {
        this.mnc = value;
    }

    public int getTac()
    {
        return this.tac;
    }
    public void setTac(int value)
    {
        this.tac = value;
    }

    public int getCid()
    {
        return this.cid;
    }
    public void setCid(int value)
    {
        this.cid = value;
    }

    public byte getSignal()
    {
        return this.signal;
    }
    public void setSignal(byte value)
    {
        this.signal = value;
    }

    public void setTimingAdvance(int value)
    {
        // For example, 70000 becomes 65535 and -5 becomes 0 before the narrowing cast.
        if (value > 0xFFFF)
        {
            value = 0xFFFF;
        }
        if (value < 0)
        {
            value = 0;
        }
        this.timingAdvance = (short)value;
    }

    // the scan age in seconds travels in the timing advance slot
    public void setAge(int value)
    {
        setTimingAdvance(value);
    }
    public int getTimingAdvance()
    {
        return UnsignedUtil.toUnsignedInt(this.timingAdvance);
    }

    public void setRsrp(int value)
    {
        if (value > 0xFFFF)
        {
            value = 0xFFFF;
        }
        if (value < 0)
        {
            value = 0;
        }
        // A clamped value above 32767 is stored as a negative short; the getter below hands the
        // stored short to UnsignedUtil.toUnsignedInt.
        this.rsrp = (short)value;
    }

    // the bandwidth travels in the rsrp slot
    public void setBandwidth(int value)
    {
        setRsrp(value);
    }
    public int getRsrp()
    {
        return UnsignedUtil.toUnsignedInt(this.rsrp);
    }

    public void setEarfcn(int value)
    {
        this.earfcn = value;
    }

    public void setPci(int value)
    {
        this.pci = value;
    }

    public void writeTo(ByteBuffer byteBuffer)
    {
        // Order and widths are mcc 2, mnc 2, tac 2, cid 4, signal 1, timing advance 2, rsrp 2,
        // earfcn 4 and pci 4, for the total of 23 that sizeInBytes states.
        byteBuffer.putShort((short)mcc);
        byteBuffer.putShort((short)mnc);
        byteBuffer.putShort((short)tac);
        byteBuffer.putInt(cid);
        byteBuffer.put(signal);
        byteBuffer.putShort(timingAdvance);
        byteBuffer.putShort(rsrp);
        byteBuffer.putInt(earfcn);
        byteBuffer.putInt(pci);
    }

    public RadioType getRadioType()
    {
        return RadioType.Lte;
    }

    @JSONField(serialize = false)
    public int sizeInBytes()
    {
        return 23;
    }

    private int mcc = 0xFFFF;
    private int mnc = 0xFFFF;
    private int tac = 0;
    private int cid = 0;
    private byte signal = 99;
    private short timingAdvance = 0;
    /**
     * rsrp starts at Short.MAX_VALUE (32767), and earfcn and pci start at Integer.MAX_VALUE; these
     * are written as they are if never set.
     */
    private short rsrp = Short.MAX_VALUE;
    private int earfcn = Integer.MAX_VALUE;
    private int pci = Integer.MAX_VALUE;
}
