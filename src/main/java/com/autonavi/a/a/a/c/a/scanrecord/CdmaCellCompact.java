/*
 * Packs a CDMA cell into a 17-byte record with the same field order as CdmaCell minus ecIo: four
 * 16-bit ids, 32-bit latitude and longitude, and a signal byte. toBytes sizes a little-endian
 * buffer from byteSize() and fills it through writeTo; toString encodes the result with ByteCodec.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CdmaCellCompact
{
    private int sid = 65535;
    private int nid = 0;
    private int bid = 0;
    private int pn = 0;
    private int latitude = 0;
    private int longitude = 0;
    private byte signal = 99;

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int byteSize()
    {
        return 17;
    }

    public void setSid(int sid)
    {
        this.sid = sid;
    }

    public void setNid(int nid)
    {
        this.nid = nid;
    }

    public void setBid(int bid)
    {
        this.bid = bid;
    }

    public void setPn(int pn)
    {
        this.pn = pn;
    }

    public void setLatitude(int latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(int longitude)
    {
        this.longitude = longitude;
    }

    public void setSignal(byte signal)
    {
        this.signal = signal;
    }

    public byte[] toBytes()
    {
        ByteBuffer buffer = ByteBuffer.allocate(this.byteSize());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeTo(buffer);
        return buffer.array();
    }

    /**
     * Each int id is cast to short, so only its low 16 bits are kept; the caller's buffer order
     * applies and 17 bytes must remain.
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
    }

    @Override
    public String toString()
    {
        return ByteCodec.getInstance().encode(this.toBytes());
    }
}
