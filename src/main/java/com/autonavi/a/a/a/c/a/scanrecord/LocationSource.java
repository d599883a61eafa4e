/*
 * Byte codes for where a location came from, each paired with a text description.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

// -1: 未知 0：真实定位 1：模拟定位
public enum LocationSource {
    Undefined((byte)-1, "未定义"),
    Real((byte)0, "真实定位"),
    Mocking((byte)1, "模拟GPS");

    private static final LocationSource[] ALL = {Undefined, Real, Mocking};

    private byte code = 0;
    private String description = null;

    private LocationSource(byte code, String descrition) {
        this.code = code;
        this.description = descrition;
    }

    /**
     * Only the byte is exposed; the description has no getter.
     */
    public byte getCode() {
        return code;
    }
}
