package com.autonavi.a.a.a.c.a.scanrecord;

/**
 * Boolean flags packed into a short: 0x01 active, 0x02 roaming (inverted), 0x04 valid, 0x08
 * signal ok; as response metrics also 0x10 multiple positions and 0x20 timed.
 */
public class CellFlags
{
    private short bits = 0;

    public boolean isActive()
    {
        return (bits & 0x01) != 0;
    }

    public void setActive(boolean value)
    {
        if (value) {
            bits |= 1;
        } else {
            bits &= 0xFFFE; // ~0x0001 = 0xFFFE
        }
    }

    // bit 0x02 is set when the value is false
    public void setRoaming(boolean value)
    {
        if (!value) {
            bits |= 0x02;
        } else {
            bits &= 0xFFFD; // ~0x0002 = 0xFFFD
        }
    }

    public void setValid(boolean value)
    {
        if (value) {
            bits |= 0x04;
        } else {
            bits &= 0xFFFB; // ~0x0004 = 0xFFFB
        }
    }

    public boolean isSignalOk()
    {
        return (bits & 0x08) != 0;
    }

    public void setSignalOk(boolean value)
    {
        if (value) {
            bits |= 0x08;
        } else {
            bits &= 0xFFF7; // ~0x0008 = 0xFFF7
        }
    }

    public boolean isMulti()
    {
        return (bits & 0x10) != 0;
    }

    public boolean isTimed()
    {
        return (bits & 0x20) != 0;
    }

    public void setTimed(boolean value)
    {
        if (value) {
            bits |= 0x20;
        } else {
            bits &= 0xFFDF; // ~0x0020 = 0xFFDF
        }
    }

    public short getBits()
    {
        return bits;
    }

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int byteSize()
    {
        // The flags serialize as one short.
        return 2;
    }

    @Override
    public String toString()
    {
        // Decimal value of the bits; only the low six bits are ever set, so it is 0..63.
        return String.valueOf(bits);
    }
}
