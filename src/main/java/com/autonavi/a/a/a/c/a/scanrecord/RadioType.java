/*
 * Radio technologies with one-byte wire codes 1 to 5, and -1 for undefined. Each constant also
 * carries a label, while only the code has a getter.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

public enum RadioType
{
    Undefined((byte) -1, "未定义"),
    Gsm((byte) 1, "Gsm"),
    Cdma((byte) 2, "Cdma"),
    Lte((byte) 3, "Lte"),
    Wcdma((byte) 4, "Wcdma"),
    Nr((byte) 5, "Nr");

    private RadioType(byte code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public byte getCode()
    {
        return code;
    }

    private byte code = 0;
    private String label = null;
}
