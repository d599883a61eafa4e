/*
 * Holds one CDMA cell observation and packs it into a fixed 19-byte record: four 16-bit ids (sid,
 * nid, bid, pn), 32-bit latitude and longitude, a signal byte and a 16-bit ecIo. toBytes allocates
 * exactly sizeInBytes() bytes, sets little-endian order and hands the buffer to writeTo, so those
 * two must agree on size. toString encodes those bytes with ByteCodec. toCompact copies every
 * field except ecIo into a CdmaCellCompact, whose 17-byte record is this same layout without the
 * trailing ecIo.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.net.codec.ByteCodec;
import com.autonavi.net.codec.UnsignedUtil;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CdmaCell
{
    /**
     * The default 65535 is written as bytes FF FF; writeTo keeps only the low 16 bits of sid, nid,
     * bid and pn.
     */
    private int sid = 65535;
    private int nid = 0;
    private int bid = 0;
    private int pn = 0;
    private int latitude = 0;
    private int longitude = 0;
    private byte signal = 99;
    private short  ecIo = 0;

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int sizeInBytes()
    {
        // 2+2+2+2+4+4+1+2 = 19, matching the bytes writeTo puts.
        return 19;
    }

    public int getSid()
    {
        return sid;
    }

    public void setSid(int sid)
    {
        this.sid = sid;
    }

    public int getNid()
    {
        return nid;
    }

    public void setNid(int nid)
    {
        this.nid = nid;
    }

    public int getBid()
    {
        return bid;
    }

    public void setBid(int bid)
    {
        this.bid = bid;
    }

    public int getPn()
    {
        return pn;
    }

    public void setPn(int pn)
    {
        this.pn = pn;
    }

    // the mcc travels in the pn slot
    public void setMcc(int mcc)
    {
        setPn(mcc);
    }

    public int getLatitude()
    {
        return latitude;
    }

    public void setLatitude(int latitude)
    {
        this.latitude = latitude;
    }

    public int getLongitude()
    {
        return longitude;
    }

    public void setLongitude(int longitude)
    {
        this.longitude = longitude;
    }

    public byte getSignal()
    {
        return signal;
    }

    public void setSignal(byte signal)
    {
        this.signal = signal;
    }

    public int getEcIo()
    {
        return UnsignedUtil.toUnsignedInt(ecIo);
    }

    public void setEcIo(int ec)
    {
        // Clamps to 0..65535 so the 16-bit slot can hold the value; e.g. 70000 becomes 65535, is
        // stored as short -1, and getEcIo reads it back through UnsignedUtil.toUnsignedInt.
        if (ec > 0xffff) {
            ec = 0xffff;
        }
        if (ec < 0) {
            ec = 0;
        }
        ecIo = (short) ec;
    }

    // the scan age in seconds travels in the ecIo slot
    public void setAge(int age)
    {
        setEcIo(age);
    }

    public byte[] toBytes()
    {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeTo(buffer);
        return buffer.array();
    }

    /**
     * Writes in the buffer's own byte order and needs 19 bytes remaining; callers other than
     * toBytes must set the order themselves, since a new ByteBuffer is big-endian.
     */
    public void writeTo(ByteBuffer buffer)
    {
        buffer.putShort((short) sid);
        buffer.putShort((short) nid);
        buffer.putShort((short) bid);
        buffer.putShort((short) pn);
        buffer.putInt(latitude);
        buffer.putInt(longitude);
        buffer.put(signal);
        buffer.putShort(ecIo);
    }

    public RadioType getRadioType()
    {
        return RadioType.Cdma;
    }

    public CdmaCellCompact toCompact()
    {
        CdmaCellCompact compact = new CdmaCellCompact();
        compact.setBid(this.getBid());
        compact.setNid(this.getNid());
        compact.setPn(this.getPn());
        compact.setLongitude(this.getLongitude());
        compact.setLatitude(this.getLatitude());
        compact.setSid(this.getSid());
        compact.setSignal(this.getSignal());
        return compact;
    }

    @Override
    public String toString()
    {
        return ByteCodec.getInstance().encode(this.toBytes());
    }
}
