/*
 * Builds the binary form of a list of previously seen cells: one count byte followed by each
 * cell's entry. The result is available as little-endian bytes or as text through ByteCodec. Each
 * entry starts with a type byte from RadioType, with bit 0x08 set when the cell's flag is true,
 * followed by a layout that depends on the kind. GSM, LTE and WCDMA share one 9-byte layout, CDMA
 * has its own 9-byte layout, and NR uses 13 bytes. The JSONType annotations register the concrete
 * classes and type names so that fastjson can rebuild the right subclass for each HistoryCell.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class HistoryCellList extends ArrayList<HistoryCellList.HistoryCell>
{
    public byte[] toBytes()
    {
        // The buffer is allocated to exactly sizeInBytes, so writeTo must put no more than that,
        // or it throws BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(this.sizeInBytes());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(byteBuffer);
        return byteBuffer.array();
    }

    public void writeTo(ByteBuffer byteBuffer)
    {
        // The count is written as one byte, so only its low 8 bits survive.
        byteBuffer.put((byte)this.size());
        for (HistoryCell cell : this)
        {
            cell.writeTo(byteBuffer);
        }
    }

    public int sizeInBytes()
    {
        // Adds 1 for the count byte to each entry's own size.
        int size = 1;
        for (HistoryCell cell : this)
        {
            size += cell.sizeInBytes();
        }
        return size;
    }

    @Override
    public String toString()
    {
        ByteCodec byteCodec = ByteCodec.getInstance();
        // The text form is the ByteCodec encoding of the same little-endian bytes that toBytes
        // returns.
        return byteCodec.encode(this.toBytes());
    }

    /**
     * Every entry must keep this contract: writeTo puts exactly sizeInBytes bytes, so the list's
     * summed size stays correct.
     */
    @JSONType(seeAlso = {HistoryCellGsm.class,HistoryCellCdma.class,
            HistoryCellLte.class, HistoryCellWcdma.class,HistoryCellNr.class})
    public interface HistoryCell
    {
        public void writeTo(ByteBuffer byteBuffer);
        public int sizeInBytes();
    }

    @JSONType(typeName = "HistoryCellGsm")
    public static class HistoryCellGsm implements HistoryCell
    {
        private boolean flag = false;
        private int lac = 0;
        private int cid = 0;
        private short signal = 0;

        public void setFlag(boolean value)
        {
            this.flag = value;
        }

        @Override
        public void writeTo(ByteBuffer byteBuffer)
        {
            // The type code comes from the possibly overridden getRadioType, which lets the LTE
            // and WCDMA subclasses reuse this layout with their own type byte.
            byte code = getRadioType().getCode();
            if (flag)
            {
                code |= 0x08;
            }
            byteBuffer.put(code);
            // After the type byte come lac 2, cid 4 and signal 2, giving the 9 bytes sizeInBytes
            // reports; lac keeps only its low 16 bits.
            byteBuffer.putShort((short)lac);
            byteBuffer.putInt(cid);
            byteBuffer.putShort(signal);
        }

        public RadioType getRadioType()
        {
            return RadioType.Gsm;
        }

        public void setLac(int value)
        {
            this.lac = value;
        }

        public void setCid(int value)
        {
            this.cid = value;
        }

        public void setSignal(int value)
        {
            // Clamped to 0..65535 before the cast. Values above 32767 are stored as negative
            // shorts but keep the same 16 bits on the wire; for example, 40000 is stored as
            // -25536.
            if (value > 0xFFFF)
            {
                value = 0xFFFF;
            }
            if (value < 0)
            {
                value = 0;
            }
            this.signal = (short)value;
        }

        // the age in seconds travels in the signal slot
        public void setAge(int value)
        {
            setSignal(value);
        }

        @Override
        @JSONField(serialize = false)
        public int sizeInBytes()
        {
            return 9;
        }
    }

    @JSONType(typeName = "HistoryCellCdma")
    public static class HistoryCellCdma implements HistoryCell
    {
        private boolean flag = false;
        private int sid = 0;
        private int nid = 0;
        private int bid = 0;
        private short pn = 0;

        public void setFlag(boolean value)
        {
            this.flag = value;
        }

        @Override
        public void writeTo(ByteBuffer byteBuffer)
        {
            byte code = getRadioType().getCode();
            if (flag)
            {
                code |= 0x08;
            }
            byteBuffer.put(code);
            // sid, nid and bid are each cut to 16 bits; with the type byte and pn, this makes 1 +
            // 2 + 2 + 2 + 2 = 9 bytes.
            byteBuffer.putShort((short)sid);
            byteBuffer.putShort((short)nid);
            byteBuffer.putShort((short)bid);
            byteBuffer.putShort(pn);
        }

        public RadioType getRadioType()
        {
            return RadioType.Cdma;
        }

        public void setSid(int value)
        {
            this.sid = value;
        }

        public void setNid(int value)
        {
            this.nid = value;
        }

        public void setBid(int value)
        {
            this.bid = value;
        }

        public void setPn(int value)
        {
            // Uses the same clamping to 0..65535 as the GSM signal.
            if (value > 0xFFFF)
            {
                value = 0xFFFF;
            }
            if (value < 0)
            {
                value = 0;
            }
            this.pn = (short)value;
        }

        // the age in seconds travels in the pn slot
        public void setAge(int value)
        {
            setPn(value);
        }

        @Override
        @JSONField(serialize = false)
        public int sizeInBytes()
        {
            return 9;
        }
    }

    /**
     * Differs from GSM only in the type byte that getRadioType supplies.
     */
    @JSONType(typeName = "HistoryCellLte")
    public static class HistoryCellLte extends HistoryCellGsm
    {
        @Override
        public RadioType getRadioType()
        {
            return RadioType.Lte;
        }
    }

    /**
     * Differs from GSM only in the type byte that getRadioType supplies.
     */
    @JSONType(typeName = "HistoryCellWcdma")
    public static class HistoryCellWcdma extends HistoryCellGsm
    {
        @Override
        public RadioType getRadioType()
        {
            return RadioType.Wcdma;
        }
    }

    @JSONType(typeName = "HistoryCellNr")
    public static class HistoryCellNr implements HistoryCell
    {
        private boolean flag = false;
        private int pci = 0;

        private long nci = 0L;

        private short signal = 0;

        public void setFlag(boolean value)
        {
            this.flag = value;
        }

        @Override
        public void writeTo(ByteBuffer byteBuffer)
        {
            byte code = getRadioType().getCode();
            if (flag)
            {
                code |= 0x08;
            }
            byteBuffer.put(code);
            // pci is cut to 16 bits and nci is written as a full 8-byte long, for 1 + 2 + 8 + 2 =
            // 13 bytes.
            byteBuffer.putShort((short) pci);
            byteBuffer.putLong(nci);
            byteBuffer.putShort(signal);
        }

        public RadioType getRadioType()
        {
            return RadioType.Nr;
        }

        public void setPci(int pci)
        {
            this.pci = pci;
        }

        // the 16-bit tac travels in the pci slot
        public void setTac(int tac)
        {
            setPci(tac);
        }

        public void setNci(long nci) {
            this.nci = nci;
        }

        public void setSignal(int value)
        {
            if (value > 0xFFFF)
            {
                value = 0xFFFF;
            }
            if (value < 0)
            {
                value = 0;
            }
            this.signal = (short)value;
        }

        // the age in seconds travels in the signal slot
        public void setAge(int value)
        {
            setSignal(value);
        }

        @Override
        @JSONField(serialize = false)
        public int sizeInBytes()
        {
            return 13;
        }
    }
}
