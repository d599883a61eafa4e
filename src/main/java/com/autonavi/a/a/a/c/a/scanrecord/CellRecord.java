/*
 * A single cell record laid out as eleven little-endian bytes: lac, cid and mcc as shorts, mnc as
 * a four-byte int, then the signal byte.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CellRecord {
    /**
     * Unset lac and cid default to 65535, which the short casts in write turn into two 0xFF bytes
     * each; signal defaults to 99, and mcc and mnc default to zero.
     */
    private int lac = 65535;
    private int cid = 65535;
    private int mcc = 0;
    private int mnc = 0;
    private byte signal = 99;

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setSignal(byte signal) {
        this.signal = signal;
    }

    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(getEncodedLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        write(buffer);
        return buffer.array();
    }

    public void write(ByteBuffer buffer) {
        buffer.putShort((short)lac);
        buffer.putShort((short)cid);
        buffer.putShort((short) mcc);
        buffer.putInt(mnc);
        buffer.put(signal);
    }

    @Override
    public String toString() {
        // Codec text of the eleven encoded bytes.
        return ByteCodec.getInstance().encode(toByteArray());
    }

    @JSONField(serialize = false)
    public int getEncodedLength() {
        return 2 + 2 + 2 + 4 + 1;
    }
}
