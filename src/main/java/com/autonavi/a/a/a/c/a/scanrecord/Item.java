/*
 * Represents one record of a header, a name and a flag, and encodes it on its own: the header's
 * bytes, the name through StringCodec in LocationReport.charset, then one flag byte. toBytes sizes
 * a little-endian buffer from sizeInBytes, so the two must stay in step. toString returns
 * ByteCodec's encoding of those bytes rather than the field values.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.cipher.engine.codec.StringCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Item {
    private MacAddress header;
    private String name;
    private byte flag;

    /**
     * The defaults let a new Item be encoded without calling any setter.
     */
    public Item() {
        this.header = new MacAddress();
        this.name = "";
        this.flag = 0;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        this.header.writeTo(buffer);
        StringCodec.writeString(this.name, buffer, LocationReport.charset);
        buffer.put(this.flag);
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        // Header size + StringCodec's size for the name + 1 flag byte, in the same order that
        // writeTo emits them.
        return this.header.sizeInBytes() + StringCodec.stringSize(this.name, LocationReport.charset) + 1;
    }

    public MacAddress getHeader() {
        return this.header;
    }

    public void setHeader(MacAddress header) {
        this.header = header;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getFlag() {
        return this.flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(this.toBytes());
    }
}
