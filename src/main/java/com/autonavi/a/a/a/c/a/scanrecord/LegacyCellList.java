/*
 * Holds the older cell forms produced from CellInfoList and encodes them as a one-byte count
 * followed by each cell in order, with no trailer. Each of the four cell kinds writes a type byte,
 * with bit 3 set when its flag is true, and then its superclass fields, so its size is the
 * superclass size plus one. toBytes allocates exactly sizeInBytes in little-endian order before
 * writeTo fills it.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class LegacyCellList extends ArrayList<LegacyCellList.LegacyCell> {
    public LegacyCellList() {
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        // Only the low eight bits of the count are written. An empty list encodes as the single
        // byte 0x00.
        buffer.put((byte) this.size());
        Iterator<LegacyCell> iterator = this.iterator();
        LegacyCell cell;
        while (iterator.hasNext()) {
            cell = iterator.next();
            cell.writeTo(buffer);
        }
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        // 1 for the count plus each cell's size; for example, three cells of 9 bytes each give 28.
        int size = 1;
        Iterator<LegacyCell> iterator = this.iterator();
        LegacyCell cell;
        while (iterator.hasNext()) {
            cell = iterator.next();
            size += cell.sizeInBytes();
        }
        return size;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    /**
     * Lists four implementations and none for NR. Their typeName values are the same strings that
     * CellInfoList's nested classes use.
     */
    @JSONType(seeAlso = {LegacyGsmCell.class, LegacyCdmaCell.class, LegacyLteCell.class, LegacyWcdmaCell.class})
    public interface LegacyCell {
        void writeTo(ByteBuffer buffer);

        int sizeInBytes();
    }

    @JSONType(typeName = "NewApiCellCdma")
    public static class LegacyCdmaCell extends CdmaCell implements LegacyCell {
        /**
         * The flag can only be set, and only writeTo reads it.
         */
        private boolean flag;

        public LegacyCdmaCell() {
            this.flag = false;
        }

        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.writeTo(buffer);
            return buffer.array();
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            byte type = super.getRadioType().getCode();
            // bit 3 of the type byte carries the flag
            if (this.flag) {
                type |= 8;
            }

            buffer.put(type);
            super.writeTo(buffer);
        }

        @JSONField(serialize = false)
        @Override
        public int sizeInBytes() {
            return super.sizeInBytes() + 1;
        }

        public void setFlag(boolean status) {
            this.flag = status;
        }
    }

    /**
     * Extends the package-level GsmCellInfo, not CellInfoList.GsmCellInfo, so lac2, cid2 and bsic
     * are not part of this encoding.
     */
    @JSONType(typeName = "NewApiCellGsm")
    public static class LegacyGsmCell extends GsmCellInfo implements LegacyCell {
        private boolean flag;

        public LegacyGsmCell() {
            this.flag = false;
        }

        @Override
        public byte[] toByteArray() {
            ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.writeTo(buffer);
            return buffer.array();
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            byte type = this.getRadioType().getCode();
            // bit 3 of the type byte carries the flag
            if (this.flag) {
                type |= 8;
            }

            buffer.put(type);
            super.writeTo(buffer);
        }

        @JSONField(serialize = false)
        @Override
        public int sizeInBytes() {
            return super.sizeInBytes() + 1;
        }

        public void setFlag(boolean status) {
            this.flag = status;
        }
    }

    @JSONType(typeName = "NewApiCellLte")
    public static class LegacyLteCell extends LteCellBrief implements LegacyCell {
        private boolean flag;

        public LegacyLteCell() {
            this.flag = false;
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            byte type = this.getRadioType().getCode();
            // bit 3 of the type byte carries the flag
            if (this.flag) {
                type |= 8;
            }

            buffer.put(type);
            super.writeTo(buffer);
        }

        @JSONField(serialize = false)
        @Override
        public int sizeInBytes() {
            return super.sizeInBytes() + 1;
        }

        public void setFlag(boolean status) {
            this.flag = status;
        }
    }

    @JSONType(typeName = "NewApiCellWcdma")
    public static class LegacyWcdmaCell extends WcdmaCellBasic implements LegacyCell {
        private boolean flag;

        public LegacyWcdmaCell() {
            this.flag = false;
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            byte type = this.getRadioType().getCode();
            // bit 3 of the type byte carries the flag
            if (this.flag) {
                type |= 8;
            }

            buffer.put(type);
            super.writeTo(buffer);
        }

        @JSONField(serialize = false)
        @Override
        public int sizeInBytes() {
            // One type byte plus the superclass size, matching what writeTo emits.
            return super.sizeInBytes() + 1;
        }

        public void setFlag(boolean status) {
            this.flag = status;
        }
    }
}
