/*
 * Enumerates connection kinds together with the one-byte code used for each. fromCode maps codes
 * 0, 1 and 2 to Unknown, Cellular and Wifi, and any other code to Undefined, whose declared code
 * is 0xFF (-1 as a byte).
 */
package com.autonavi.a.a.a.c.a.scanrecord;

public enum ConnectionType
{
    Undefined   ((byte)0xFF, ""),
    Unknown     ((byte)0,    ""),
    Cellular    ((byte)1,    ""),
    Wifi        ((byte)2,    "Wifi");

    /**
     * Only Wifi has a non-empty description.
     */
    private byte code = 0;
    private String description = null;

    ConnectionType(byte code, String description)
    {
        this.code = code;
        this.description = description;
    }

    public byte getCode()
    {
        return this.code;
    }

    public static ConnectionType fromCode(byte c)
    {
        ConnectionType t = null;
        switch (c)
        {
            case 0:
                t = Unknown;
                break;
            case 1:
                t = Cellular;
                break;
            case 2:
                t = Wifi;
                break;
            default:
                t = Undefined;
                t.code = c;
                break;
        }
        return t;
    }

    private static final ConnectionType[] ALL = new ConnectionType[]
    {
        Undefined, Unknown, Cellular, Wifi
    };
}
