/*
 * A GSM cell reading encoded as thirteen little-endian bytes: the eleven-byte CellRecord layout
 * followed by a two-byte timing advance. toCellRecord copies every field except the timing advance
 * into a CellRecord.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import com.autonavi.net.codec.UnsignedUtil;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GsmCellInfo {
    /**
     * Defaults match CellRecord: 65535 for lac and cid, 99 for signal, zero for mcc and mnc.
     */
    private int lac = 65535;
    private int cid = 65535;
    private int mcc = 0;
    private int mnc = 0;
    private byte signal = 99;
    private short timingAdvance = 0;

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public byte getSignal() {
        return signal;
    }

    public void setSignal(byte signal) {
        this.signal = signal;
    }

    public int getTimingAdvance() {
        return UnsignedUtil.toUnsignedInt(this.timingAdvance);
    }

    public void setTimingAdvance(int timingAdvance) {
        // Clamps to 0..65535 before narrowing to a short: 70000 becomes 65535 and -5 becomes 0.
        if (timingAdvance > 65535) {
            timingAdvance = 65535;
        }
        this.timingAdvance = (short) (timingAdvance < 0 ? 0
                : timingAdvance);
    }

    // the scan age in seconds travels in the timing advance slot
    public void setAge(int age) {
        // An age above 65535 seconds is therefore stored as 65535, and a negative age as 0.
        setTimingAdvance(age);
    }

    public byte[] toByteArray() {
        // sizeInBytes gives the exact 13-byte capacity, so writeTo fills the array with no spare
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.putShort((short)lac);
        buffer.putShort((short)cid);
        buffer.putShort((short) mcc);
        buffer.putInt(mnc);
        buffer.put(signal);
        buffer.putShort(timingAdvance);
    }

    public RadioType getRadioType() {
        return RadioType.Gsm;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(toByteArray());
    }

    /**
     * Gives an eleven-byte record with the same lac, cid, mcc, mnc and signal; the timing advance,
     * or age, is dropped.
     */
    public CellRecord toCellRecord() {
        CellRecord cellRecord = new CellRecord();
        cellRecord.setMnc(getMnc());
        cellRecord.setMcc(getMcc());
        cellRecord.setLac(getLac());
        cellRecord.setCid(getCid());
        cellRecord.setSignal(getSignal());
        return cellRecord;
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        return 2 + 2 + 2 + 4 + 1 + 2;
    }
}
