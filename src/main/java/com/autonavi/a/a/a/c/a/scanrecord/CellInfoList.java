/*
 * Serializes a list of scanned cells of several radio types into a compact binary layout, and
 * converts it into two other list forms. The list writes a one-byte count and then each cell's own
 * encoding. Every cell class writes a type byte, with bit 3 set when its flag is true, before its
 * superclass fields, and adds at least that byte to its superclass size. toBytes sizes the buffer
 * with sizeInBytes before writeTo fills it, so each class's two methods must agree byte for byte.
 * The conversions map each non-Nr cell to a LegacyCellList or CellList entry, copying the flag
 * into the target's flag or high-bit field.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class CellInfoList extends ArrayList<CellInfoList.CellInfo2> {
    public CellInfoList() {
    }

    public byte[] toBytes() {
        // The buffer is exactly sizeInBytes long, so array() returns the whole encoding with no
        // slack. If writeTo wrote more than sizeInBytes reported, put would throw
        // BufferOverflowException; if it wrote less, the tail would stay zero.
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        // Little-endian order is set only here. A caller that passes its own buffer to writeTo
        // gets that buffer's byte order for every multi-byte field.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        // The count is one byte, so only the low eight bits of size() are kept; for example, 3
        // cells write 0x03. Entries follow in list order with no separator or length prefix, and
        // each starts with its own type byte.
        buffer.put((byte) this.size());
        Iterator<CellInfo2> iterator = this.iterator();
        CellInfo2 cell;
        while (iterator.hasNext()) {
            cell = iterator.next();
            // Dispatches to the concrete cell class, so the bytes written depend on each element's
            // runtime type.
            cell.writeTo(buffer);
        }
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        // Starts at 1 for the count byte. For example, two cells reporting 12 and 20 bytes give 1
        // + 12 + 20 = 33. The JSONField annotation keeps this getter-like method out of fastjson
        // output.
        int size = 1;
        Iterator<CellInfo2> iterator = this.iterator();
        CellInfo2 cell;
        while (iterator.hasNext()) {
            cell = iterator.next();
            size += cell.sizeInBytes();
        }
        return size;
    }

    @Override
    public String toString() {
        // The string form is ByteCodec's encoding of the full binary layout, not a readable field
        // list, so each call serializes the whole list again.
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    /**
     * Builds a new list and leaves this one unchanged; the legacy cells are fresh objects filled
     * from each entry's getters.
     */
    public LegacyCellList toLegacyCellList() {
        LegacyCellList cells = new LegacyCellList();
        for (CellInfo2 cell: this) {
            // Cells whose radio type is Nr are skipped, so the result can be shorter than this
            // list; the remaining cells keep their order.
            if (cell.getRadioType() != RadioType.Nr) {
                cells.add(cell.toLegacyCell());
            }
        }
        return cells;
    }

    public CellList toNewCellList() {
        CellList cells = new CellList();
        for (CellInfo2 cell: this) {
            // Uses the same Nr filter as toLegacyCellList; only the target entry types differ.
            if (cell.getRadioType() != RadioType.Nr) {
                cells.add(cell.toNewCell());
            }
        }
        return cells;
    }

    /**
     * A GSM cell with three extra fields written after the superclass fields: a two-byte lac2 and
     * a four-byte cid2 and bsic. Until their setters run they hold Short.MAX_VALUE and
     * Integer.MAX_VALUE, and they are written even in that state.
     */
    @JSONType(typeName = "NewApiCellGsm")
    public static class GsmCellInfo extends com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo implements CellInfo2 {
        private boolean flag;
        private short lac2;
        private int cid2;
        private int bsic;

        public GsmCellInfo() {
            this.flag = false;
            this.lac2 = 32767;
            this.cid2 = 2147483647;
            this.bsic = 2147483647;
        }

        @Override
        public byte[] toByteArray() {
            // Overrides the superclass toByteArray, so the standalone bytes include the type byte
            // and the three extra fields, in little-endian order.
            ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.writeTo(buffer);
            return buffer.array();
        }

        @Override
        public void writeTo(ByteBuffer buffer) {
            // The type code is read on every write. With flag true, a code of 2 goes out as 10 (2
            // | 8); with flag false it goes out unchanged.
            byte type = this.getRadioType().getCode();
            // bit 3 of the type byte carries the flag
            if (this.flag) {
                type |= 8;
            }

            buffer.put(type);
            // The order is fixed: type byte, superclass fields, then lac2, cid2 and bsic. A reader
            // must consume them in this sequence.
            super.writeTo(buffer);
            buffer.putShort(this.lac2);
            buffer.putInt(this.cid2);
            buffer.putInt(this.bsic);
        }

        @JSONField(serialize = false)
        @Override
        public int sizeInBytes() {
            // 1 type byte + 2 for lac2 + 4 for cid2 + 4 for bsic, so a GSM entry is always 11
            // bytes longer than its superclass encoding.
            return super.sizeInBytes() + 1 + 2 + 4 + 4;
        }

        public void setFlag(boolean status) {
            this.flag = status;
        }

        public boolean getFlag() {
            return this.flag;
        }

        @Override
        public LegacyCellList.LegacyCell toLegacyCell() {
            // The legacy cell receives only the superclass values and the flag; lac2, cid2 and
            // bsic are dropped.
            LegacyCellList.LegacyGsmCell cell = new LegacyCellList.LegacyGsmCell();
            cell.setTimingAdvance(this.getTimingAdvance());
            cell.setMnc(this.getMnc());
            cell.setFlag(this.getFlag());
            cell.setMcc(this.getMcc());
            cell.setLac(this.getLac());
            cell.setCid(this.getCid());
            cell.setSignal(this.getSignal());
            return cell;
        }

        @Override
        public CellList.CellEntry toNewCell() {
            CellList.GsmCellEntry cell = new CellList.GsmCellEntry();
            cell.setTimingAdvance(this.getTimingAdvance());
            cell.setMnc(this.getMnc());
            // The flag becomes the entry's high bit. As in the legacy conversion, lac2, cid2 and
            // bsic are not carried over.
            cell.setHighBit(this.getFlag());
            cell.setMcc(this.getMcc());
            cell.setLac(this.getLac());
            cell.setCid(this.getCid());
            cell.setSignal(this.getSignal());
            return cell;
        }

        public void setLac2(int value) {
            // The value is clamped to 0..65535 and stored as an unsigned bit pattern in a short.
            // For example, 70000 becomes 65535 (written FF FF), 40000 is kept as short -25536
            // whose two bytes still read 40000 as unsigned, and -5 becomes 0.
            if (value > 65535) {
                value = 65535;
            }
            this.lac2 = (short) ((value >= 0) ? value : 0);
        }

        /**
         * Unlike lac2, cid2 and bsic accept any int unchanged, with no clamping.
         */
        public void setCid2(int value) {
            this.cid2 = value;
        }

        public void setBsic(int value) {
            this.bsic = value;
        }
    }

    /**
     * The common contract for the list's entries: writeTo and sizeInBytes must agree, and each
     * implementation supplies both conversions. seeAlso registers the five implementing classes
     * with fastjson for polymorphic JSON handling.
     */
    @JSONType(seeAlso = {GsmCellInfo.class, CdmaCellInfo.class, LteCellInfo.class, WcdmaCellInfo.class, NrCellInfo.class})
    public interface CellInfo2 {
        void writeTo(ByteBuffer buffer);

        int sizeInBytes();

        RadioType getRadioType();

        LegacyCellList.LegacyCell toLegacyCell();
        CellList.CellEntry toNewCell();
    }

    /**
     * Adds only the type byte to the superclass encoding. Both conversions copy the same nine
     * values, with the flag going to flag or to high bit.
     */
    @JSONType(typeName = "NewApiCellCdma")
    public static class CdmaCellInfo extends CdmaCell implements CellInfo2 {
        private boolean flag;

        public CdmaCellInfo() {
            this.flag = false;
        }

        @Override
        public byte[] toBytes() {
            // Overrides the superclass toBytes so the standalone encoding includes the type byte
            // written by this class's writeTo.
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

        public boolean getFlag() {
            return this.flag;
        }

        @Override
        public LegacyCellList.LegacyCell toLegacyCell() {
            LegacyCellList.LegacyCdmaCell cell = new LegacyCellList.LegacyCdmaCell();
            cell.setPn(this.getPn());
            cell.setEcIo(this.getEcIo());
            cell.setFlag(this.getFlag());
            cell.setLongitude(this.getLongitude());
            cell.setLatitude(this.getLatitude());
            cell.setSid(this.getSid());
            cell.setBid(this.getBid());
            cell.setNid(this.getNid());
            cell.setSignal(this.getSignal());
            return cell;
        }

        @Override
        public CellList.CellEntry toNewCell() {
            CellList.CdmaCellEntry cell = new CellList.CdmaCellEntry();
            cell.setPn(this.getPn());
            cell.setEcIo(this.getEcIo());
            cell.setHighBit(this.getFlag());
            cell.setLongitude(this.getLongitude());
            cell.setLatitude(this.getLatitude());
            cell.setSid(this.getSid());
            cell.setBid(this.getBid());
            cell.setNid(this.getNid());
            cell.setSignal(this.getSignal());
            return cell;
        }

    }

    /**
     * Type byte with the flag bit, then the LteCellInfo fields. toNewCell carries the rsrp over,
     * toLegacyCell does not.
     */
    @JSONType(typeName = "NewApiCellLte")
    public static class LteCellInfo extends com.autonavi.a.a.a.c.a.scanrecord.LteCellInfo implements CellInfo2 {
        private boolean flag;

        public LteCellInfo() {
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

        public boolean getFlag() {
            return this.flag;
        }

        @Override
        public LegacyCellList.LegacyCell toLegacyCell() {
            // Copies mcc, mnc, flag, tac, cid, timing advance and signal into the legacy LTE cell,
            // whose superclass is LteCellBrief rather than this class's superclass.
            LegacyCellList.LegacyLteCell cell = new LegacyCellList.LegacyLteCell();
            cell.setMcc(this.getMcc());
            cell.setMnc(this.getMnc());
            cell.setFlag(this.getFlag());
            cell.setTac(this.getTac());
            cell.setCid(this.getCid());
            cell.setTimingAdvance(this.getTimingAdvance());
            cell.setSignal(this.getSignal());
            return cell;
        }

        @Override
        public CellList.CellEntry toNewCell() {
            CellList.LteCellEntry cell = new CellList.LteCellEntry();
            cell.setMcc(this.getMcc());
            cell.setMnc(this.getMnc());
            cell.setHighBit(this.getFlag());
            cell.setTac(this.getTac());
            cell.setCid(this.getCid());
            cell.setTimingAdvance(this.getTimingAdvance());
            cell.setSignal(this.getSignal());
            cell.setRsrp(this.getRsrp());
            return cell;
        }
    }

    /**
     * Serializes like the other cell classes, but has no getFlag, and both conversion methods
     * return null. CellInfoList's own conversions filter out entries of radio type Nr before
     * converting.
     */
    @JSONType(typeName = "NewApiCellNr")
    public static class NrCellInfo extends NrCell implements CellInfo2 {
        private boolean flag;

        public NrCellInfo() {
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

        @Override
        public LegacyCellList.LegacyCell toLegacyCell() {
            // LegacyCellList's seeAlso list has no NR class, and this method supplies no legacy
            // cell.
            return null;
        }

        @Override
        public CellList.CellEntry toNewCell() {
            return null;
        }
    }

    @JSONType(typeName = "NewApiCellWcdma")
    public static class WcdmaCellInfo extends WcdmaCell implements CellInfo2 {
        private boolean flag;

        public WcdmaCellInfo() {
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

        public boolean getFlag() {
            return this.flag;
        }

        @Override
        public LegacyCellList.LegacyCell toLegacyCell() {
            LegacyCellList.LegacyWcdmaCell cell = new LegacyCellList.LegacyWcdmaCell();
            cell.setArfcn(this.getArfcn());
            cell.setCellId(this.getCellId());
            cell.setFlag(this.getFlag());
            cell.setLac(this.getLac());
            cell.setMcc(this.getMcc());
            cell.setMnc(this.getMnc());
            cell.setSignal(this.getSignal());
            return cell;
        }

        @Override
        public CellList.CellEntry toNewCell() {
            // The new WCDMA entry also receives psc, which toLegacyCell does not copy into the
            // WcdmaCellBasic-based legacy cell.
            CellList.WcdmaCellEntry cell = new CellList.WcdmaCellEntry();
            cell.setArfcn(this.getArfcn());
            cell.setCellId(this.getCellId());
            cell.setHighBit(this.getFlag());
            cell.setLac(this.getLac());
            cell.setMcc(this.getMcc());
            cell.setMnc(this.getMnc());
            cell.setSignal(this.getSignal());
            cell.setPsc(this.getPsc());
            return cell;
        }
    }
}
