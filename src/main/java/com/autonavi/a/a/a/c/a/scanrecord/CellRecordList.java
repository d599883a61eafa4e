/*
 * Serializes a list of cell samples into a compact binary record: a one-byte count followed by
 * fixed 14-byte entries. CellRecord holds lac, latitude, longitude and signal as bounded integers,
 * plus a CellKey whose three small fields are packed into one short. The setters clamp or reject
 * values so that each one fits its slot. sizeInBytes gives the exact number of bytes writeTo will
 * put, so callers can size a ByteBuffer first. Byte order comes from the buffer the caller passes
 * in.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CellRecordList extends ArrayList<CellRecordList.CellRecord>
{
    public void writeTo(ByteBuffer byteBuffer)
    {
        // The count is cast to a byte, so only its low 8 bits are written; entries follow in list
        // order.
        byteBuffer.put((byte)this.size());
        for (CellRecord cell : this)
        {
            cell.writeTo(byteBuffer);
        }
    }

    @JSONField(serialize = false)
    public int sizeInBytes()
    {
        // Starts at 1 for the count byte, so an empty list takes exactly 1 byte.
        int size = 1;
        for (CellRecord cell : this)
        {
            size += cell.sizeInBytes();
        }
        return size;
    }

    public static class CellRecord implements Serializable
    {
        /**
         * Kept in 0..0xFFFF by setLac because writeTo stores it as a 16-bit short.
         */
        private int lac = 0;

        /**
         * Degrees times 10^7, as produced by setLatitude; longitude uses the same scale.
         */
        private int latitude = 0;

        private int longitude = 0;

        private int signal = 0;

        private CellKey cellKey = null;

        public static class CellKey implements Serializable
        {
            /**
             * The setters enforce bits0 in 0..7, bits1 in -64..63 and bits2 in 0..63; bits1 starts
             * at 63.
             */
            private int bits0 = 0;
            private int bits1 = 0x3F;
            private int bits2 = 0;

            /**
             * The setters silently ignore out-of-range arguments, so such a field keeps its
             * default of 0, 63 or 0.
             */
            public CellKey(int bits0, int bits1, int bits2)
            {
                this.setBits0(bits0);
                this.setBits1(bits1);
                this.setBits2(bits2);
            }

            public int getBits0()
            {
                return bits0;
            }
            public void setBits0(int val)
            {
                if (val < 0 || val > 7)
                {
                    return;
                }

                this.bits0 = val;
            }

            public int getBits1()
            {
                return bits1;
            }
            public void setBits1(int val)
            {
                if (val < -64 || val > 63)
                {
                    return;
                }

                this.bits1 = val;
            }

            public int getBits2()
            {
                return bits2;
            }
            public void setBits2(int val)
            {
                if (val < 0 || val > 63)
                {
                    return;
                }

                this.bits2 = val;
            }
        }

        public void setLac(int value)
        {
            // Negative values leave lac unchanged, and values above 0xFFFF are capped; for
            // example, 70000 becomes 65535.
            if (value >= 0 && value <= 0xFFFF)
            {
                this.lac = value;
            }
            else if (value > 0xFFFF)
            {
                this.lac = 0xFFFF;
            }
        }

        // the sample age in seconds travels in the lac slot
        public void setAge(int value)
        {
            setLac(value);
        }

        public void setLatitude(double value)
        {
            // Rounds half-up (mode 4) to 7 decimals, then scales: 39.90876543 becomes 39.9087654
            // and then 399087654. This fits an int for any value within ±180.
            BigDecimal bigValue = BigDecimal.valueOf(value).setScale(7, 4);
            double scaledValue = bigValue.doubleValue() * 10000000d;
            this.latitude = (int)Math.round(scaledValue);
        }

        public void setLongitude(double value)
        {
            BigDecimal bigValue = BigDecimal.valueOf(value).setScale(7, 4);
            double scaledValue = bigValue.doubleValue() * 10000000d;
            this.longitude = (int)Math.round(scaledValue);
        }

        public void setSignal(int value)
        {
            // Same rule as setLac: negatives are ignored and large values are capped at 0xFFFF.
            if (value >= 0 && value <= 0xFFFF)
            {
                this.signal = value;
            }
            else if (value > 0xFFFF)
            {
                this.signal = 0xFFFF;
            }
        }

        // the accuracy travels in the signal slot
        public void setAccuracy(int value)
        {
            setSignal(value);
        }

        public void setCellKey(CellKey cellKey)
        {
            this.cellKey = cellKey;
        }

        public void writeTo(ByteBuffer byteBuffer)
        {
            // Layout is lac 2, latitude 4, longitude 4, signal 2 and packed key 2, which makes the
            // 14 bytes sizeInBytes reports. cellKey must be set first, or this throws
            // NullPointerException.
            byteBuffer.putShort((short)this.lac);
            byteBuffer.putInt(latitude);
            byteBuffer.putInt(longitude);
            byteBuffer.putShort((short)signal);
            byteBuffer.putShort(packCellKey(
                cellKey.getBits0(),
                cellKey.getBits1(),
                cellKey.getBits2()));
        }

        // packs 3 bits, the offset middle value (shifted by 64) and 6 low bits into one short
        private static short packCellKey(int bits0, int bits1, int bits2)
        {
            // bits0 lands in bits 13-15, bits1+64 (0..127) in bits 6-12 and bits2 in bits 0-5. For
            // example, (1, -1, 5) gives 8192 + 4032 + 5 = 12229.
            return (short)((bits0 << 13 | (bits1 + 64) << 6 | bits2) & 0xFFFF);
        }

        @JSONField(serialize = false)
        public int sizeInBytes()
        {
            return 14;
        }
    }
}
