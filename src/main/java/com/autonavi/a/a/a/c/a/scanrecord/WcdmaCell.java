/*
 * Holds one WCDMA cell observation and writes it as a 23-byte record: 16-bit mcc, mnc and lac,
 * 32-bit cellId, a signal byte, 16-bit arfcn and psc, then 32-bit rscp and ecNo. The arfcn and psc
 * setters clamp into the unsigned 16-bit range, and the matching getters read the values back
 * through UnsignedUtil.toUnsignedInt. Only writeTo serializes, in the caller's buffer order.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.net.codec.UnsignedUtil;
import java.nio.ByteBuffer;

public class WcdmaCell
{
    private int mcc = 65535;
    private int mnc = 65535;
    private int lac = 0;
    private int cellId = 0;
    private byte signal = 99;
    private short arfcn = 0;
    /**
     * Field defaults bypass the setters' clamping; 32767 fits a short unchanged.
     */
    private short psc = 32767;
    private int rscp = Integer.MAX_VALUE;
    private int ecNo = Integer.MAX_VALUE;

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int sizeInBytes()
    {
        // 2+2+2+4+1+2+2+4+4 = 23.
        return 23;
    }

    public int getMcc()
    {
        return mcc;
    }

    public void setMcc(int mcc)
    {
        this.mcc = mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    public void setMnc(int mnc)
    {
        this.mnc = mnc;
    }

    public int getLac()
    {
        return lac;
    }

    public void setLac(int lac)
    {
        this.lac = lac;
    }

    public int getCellId()
    {
        return cellId;
    }

    public void setCellId(int cellId)
    {
        this.cellId = cellId;
    }

    public byte getSignal()
    {
        return signal;
    }

    public void setSignal(byte signal)
    {
        this.signal = signal;
    }

    public int getArfcn()
    {
        return UnsignedUtil.toUnsignedInt(arfcn);
    }

    public void setArfcn(int arfcn)
    {
        if (arfcn > 0xffff) {
            arfcn = 0xffff;
        }
        if (arfcn < 0) {
            arfcn = 0;
        }
        this.arfcn = (short) arfcn;
    }

    public int getPsc()
    {
        return UnsignedUtil.toUnsignedInt(psc);
    }

    public void setPsc(int psc)
    {
        // Out-of-range values saturate: 70000 gives 65535, stored as short -1, and -1 gives 0.
        if (psc > 0xffff) {
            psc = 0xffff;
        }
        if (psc < 0) {
            psc = 0;
        }
        this.psc = (short) psc;
    }

    public void setRscp(int rscp)
    {
        this.rscp = rscp;
    }

    // the scan age in seconds travels in the rscp slot
    public void setAge(int age)
    {
        setRscp(age);
    }

    /**
     * Needs 23 bytes remaining; a new ByteBuffer is big-endian unless the caller sets the order.
     */
    public void writeTo(ByteBuffer buffer)
    {
        buffer.putShort((short) mcc);
        buffer.putShort((short) mnc);
        buffer.putShort((short) lac);
        buffer.putInt(cellId);
        buffer.put(signal);
        buffer.putShort(arfcn);
        buffer.putShort(psc);
        buffer.putInt(rscp);
        buffer.putInt(ecNo);
    }

    public RadioType getRadioType()
    {
        return RadioType.Wcdma;
    }
}
