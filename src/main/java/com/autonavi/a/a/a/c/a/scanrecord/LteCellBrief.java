/*
 * Holds the short form of an LTE cell observation and writes it as 13 bytes: mcc, mnc and tac as
 * 16-bit values, cid as 4 bytes, a signal byte and a 16-bit timing advance. Fields that are never
 * set keep the defaults declared at the end of the class, and writeTo puts those defaults.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import java.nio.ByteBuffer;

public class LteCellBrief
{
    public void setMcc(int value)
    {
        this.mcc = value;
    }
    public void setMnc(int value)
    {
        this.mnc = value;
    }
    public void setTac(int value)
    {
        this.tac = value;
    }
    public void setCid(int value)
    {
        this.cid = value;
    }
    public void setSignal(byte value)
    {
        this.signal = value;
    }
    public void setTimingAdvance(int value)
    {
        // Clamped to 0..65535. Above 32767 the short turns negative, but its 16 bits are what gets
        // written.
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

    public void writeTo(ByteBuffer byteBuffer)
    {
        // Byte order comes from the caller's buffer; 2 + 2 + 2 + 4 + 1 + 2 = 13 matches
        // sizeInBytes.
        byteBuffer.putShort((short)mcc);
        byteBuffer.putShort((short)mnc);
        byteBuffer.putShort((short)tac);
        byteBuffer.putInt(cid);
        byteBuffer.put(signal);
        byteBuffer.putShort(timingAdvance);
    }

    public RadioType getRadioType()
    {
        return RadioType.Lte;
    }

    @JSONField(serialize = false)
    public int sizeInBytes()
    {
        return 13;
    }

    private int mcc = 0xFFFF;
    private int mnc = 0xFFFF;
    private int tac = 0;
    private int cid = 0;
    private byte signal = 99;
    private short timingAdvance = 0;
}
