/*
 * Byte codes for the source of sensor data, from -1 for undefined through 2, each paired with a
 * description.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

// -1: 未知 0: 没有 1:硬件 2：第三方
public enum SensorSource {
    Undefined((byte)-1, "未定义"),
    None((byte)0, "没有"),
    Hardware((byte)1, "硬件"),
    ThirdParty((byte)2, "第三方");

    private static final SensorSource[] ALL = {Undefined, None, Hardware, ThirdParty};

    private byte code = 0;
    private String description = null;

    private SensorSource(byte code, String descrition) {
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
