/*
 * Serializes a list of radio cell entries as one count byte followed by each entry's own record.
 * Each nested entry type subclasses a per-radio cell class and puts a radio-type byte in front of
 * it, so its size is the parent's plus one and its writeTo emits that byte before calling the
 * parent's writeTo. byteSize, toBytes and writeTo walk the list in the same order, so the
 * allocated buffer is filled exactly. toString encodes the bytes with ByteCodec.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class CellList extends ArrayList<CellList.CellEntry>
{
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int byteSize()
    {
        // Starts at 1 for the count byte; an empty list is the single byte 0x00.
        int size = 1;
        for (CellEntry entry: this) {
            size += entry.sizeInBytes();
        }
        return size;
    }

    public byte[] toBytes()
    {
        ByteBuffer buffer = ByteBuffer.allocate(this.byteSize());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer)
    {
        // Only the low 8 bits of the size are written; 300 entries would write 44.
        buffer.put((byte) this.size());
        for (CellEntry entry: this) {
            entry.writeTo(buffer);
        }
    }

    @Override
    public String toString()
    {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    /**
     * fastjson uses seeAlso to find the concrete entry classes when reading a CellEntry, and each
     * subclass's typeName to tag it.
     */
    @com.alibaba.fastjson.annotation.JSONType(
            seeAlso = {GsmCellEntry.class, CdmaCellEntry.class, LteCellEntry.class, WcdmaCellEntry.class}
    )
    public interface CellEntry
    {
        // Bytes writeTo will put, including the leading radio-type byte.
        int sizeInBytes();

        void writeTo(ByteBuffer buffer);
    }

    @com.alibaba.fastjson.annotation.JSONType(typeName = "NewApiCellGsm")
    public static class GsmCellEntry extends GsmCellInfo implements CellEntry
    {
        /**
         * Off by default; it changes only the first byte written, never the size.
         */
        private boolean highBit = false;

        @Override
        @com.alibaba.fastjson.annotation.JSONField(serialize = false)
        public int sizeInBytes()
        {
            // One extra byte for the radio-type code written ahead of the parent's record.
            return super.sizeInBytes() + 1;
        }

        public void setHighBit(boolean highBit)
        {
            this.highBit = highBit;
        }

        @Override
        public void writeTo(ByteBuffer buffer)
        {
            byte radioTypeCode = super.getRadioType().getCode();
            // the flag is carried as bit 0x08 of the radio type byte
            if (highBit) {
                radioTypeCode = (byte) (radioTypeCode | 0x08);
            }
            buffer.put(radioTypeCode);
            super.writeTo(buffer);
        }

        @Override
        public byte[] toByteArray()
        {
            // Allocates sizeInBytes() in little-endian order so the buffer fits the type byte plus
            // the parent's record.
            ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            writeTo(buffer);
            return buffer.array();
        }
    }

    @com.alibaba.fastjson.annotation.JSONType(typeName = "NewApiCellCdma")
    public static class CdmaCellEntry extends CdmaCell implements CellEntry
    {
        private boolean highBit = false;

        @Override
        @com.alibaba.fastjson.annotation.JSONField(serialize = false)
        public int sizeInBytes()
        {
            // The 19 bytes of CdmaCell plus the type byte give 20.
            return super.sizeInBytes() + 1;
        }

        public void setHighBit(boolean highBit)
        {
            this.highBit = highBit;
        }

        @Override
        public void writeTo(ByteBuffer buffer)
        {
            // CdmaCell reports RadioType.Cdma, code 2; with highBit set, 2 | 0x08 gives 10. Codes
            // 1 to 5 fit in three bits, so 0x08 does not overlap them.
            byte radioTypeCode = super.getRadioType().getCode();
            if (highBit) {
                radioTypeCode = (byte) (radioTypeCode | 0x08);
            }
            buffer.put(radioTypeCode);
            super.writeTo(buffer);
        }

        @Override
        public byte[] toBytes()
        {
            // Sizes from the overridden sizeInBytes, so the 20-byte buffer holds the type byte and
            // the CdmaCell record.
            ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            writeTo(buffer);
            return buffer.array();
        }
    }

    @com.alibaba.fastjson.annotation.JSONType(typeName = "NewApiCellLte")
    public static class LteCellEntry extends LteCellMid implements CellEntry
    {
        private boolean highBit = false;

        @Override
        @com.alibaba.fastjson.annotation.JSONField(serialize = false)
        public int sizeInBytes()
        {
            return super.sizeInBytes() + 1;
        }

        public void setHighBit(boolean highBit)
        {
            this.highBit = highBit;
        }

        @Override
        public void writeTo(ByteBuffer buffer)
        {
            byte radioTypeCode = super.getRadioType().getCode();
            if (highBit) {
                radioTypeCode = (byte) (radioTypeCode | 0x08);
            }
            buffer.put(radioTypeCode);
            super.writeTo(buffer);
        }
    }

    @com.alibaba.fastjson.annotation.JSONType(typeName = "NewApiCellWcdma")
    public static class WcdmaCellEntry extends WcdmaCellBase implements CellEntry
    {
        private boolean highBit = false;

        @Override
        @com.alibaba.fastjson.annotation.JSONField(serialize = false)
        public int sizeInBytes()
        {
            return super.sizeInBytes() + 1;
        }

        public void setHighBit(boolean highBit)
        {
            this.highBit = highBit;
        }

        @Override
        public void writeTo(ByteBuffer buffer)
        {
            // WcdmaCellBase reports code 4, so the byte is 4, or 12 with highBit set; the entry is
            // 16 bytes in all.
            byte radioTypeCode = super.getRadioType().getCode();
            if (highBit) {
                radioTypeCode = (byte) (radioTypeCode | 0x08);
            }
            buffer.put(radioTypeCode);
            super.writeTo(buffer);
        }
    }
}
