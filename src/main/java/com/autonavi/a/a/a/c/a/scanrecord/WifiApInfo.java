/*
 * Describes one Wi-Fi access point and serializes it as MAC bytes, an encoded SSID, a signal byte
 * and a 16-bit frequency slot. The result goes either into a caller's buffer or out as standalone
 * little-endian bytes and ByteCodec text. sizeInBytes adds up the same pieces that writeTo writes,
 * so toBytes can allocate an exact buffer. StringCodec measures and writes the SSID part using
 * LocationReport.charset.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WifiApInfo
{
    public byte[] toBytes()
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(this.sizeInBytes());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(byteBuffer);
        return byteBuffer.array();
    }

    public void writeTo(ByteBuffer byteBuffer)
    {
        this.mac.writeTo(byteBuffer);
        // The SSID's length here is what StringCodec writes for the charset, not its character
        // count; sizeInBytes asks StringCodec for the same measure.
        StringCodec.writeString(this.ssid, byteBuffer, LocationReport.charset);
        byteBuffer.put(this.signal);
        byteBuffer.putShort(this.frequency);
    }

    @JSONField(serialize = false)
    public int sizeInBytes()
    {
        // 6 MAC bytes plus StringCodec's size for the SSID plus 1 signal byte and 2 frequency
        // bytes; for example, an SSID size of 8 gives a total of 17.
        return this.mac.sizeInBytes()
                + StringCodec.stringSize(this.ssid, LocationReport.charset)
                + 1 + 2;
    }

    public MacAddress getMac()
    {
        return this.mac;
    }
    public void setMac(MacAddress value)
    {
        this.mac = value;
    }

    public String getSsid()
    {
        return this.ssid;
    }
    public void setSsid(String value)
    {
        this.ssid = value;
    }

    public byte getSignal()
    {
        return this.signal;
    }
    public void setSignal(byte value)
    {
        this.signal = value;
    }

    public void setFrequency(int value)
    {
        // Clamped to 0..65535 before narrowing to a short, so any int is accepted.
        if (value > 0xFFFF)
        {
            value = 0xFFFF;
        }
        if (value < 0)
        {
            value = 0;
        }
        this.frequency = (short)value;
    }

    // the scan age in seconds travels in this 16-bit slot
    public void setAge(int value)
    {
        setFrequency(value);
    }

    public Item toItem()
    {
        // Copies only the MAC, SSID and signal into the Item; the frequency slot is not carried
        // over.
        Item item = new Item();
        item.setHeader(this.getMac());
        item.setName(this.getSsid());
        item.setFlag(this.getSignal());
        return item;
    }

    @Override
    public String toString()
    {
        ByteCodec byteCodec = ByteCodec.getInstance();
        return byteCodec.encode(this.toBytes());
    }

    private MacAddress mac = new MacAddress();
    private String ssid = "";
    private byte signal = 0;
    private short frequency = 0;
}
