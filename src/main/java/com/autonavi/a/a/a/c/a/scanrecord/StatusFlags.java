/*
 * Holds six on/off switches for data sources and mock mode, and converts them to and from a short
 * hex string. toString packs the flags into one byte, with wifi in the highest bit down to mock in
 * bit 0x04. This is the same order as the characters decodeFlags reads from the binary form of its
 * input.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.cipher.engine.codec.BinaryUtil;

public class StatusFlags
{
    /**
     * All sources start enabled and mock starts disabled; a flag keeps its current value when
     * decodeFlags finds no character for it.
     */
    private boolean wifiEnabled = true;
    private boolean cellEnabled = true;
    private boolean btEnabled = true;
    private boolean gpsEnabled = true;
    private boolean sensorEnabled = true;
    private boolean mockEnabled = false;

    public void setWifiEnabled(boolean value)
    {
        this.wifiEnabled = value;
    }

    public void setCellEnabled(boolean value)
    {
        this.cellEnabled = value;
    }

    public void setBtEnabled(boolean value)
    {
        this.btEnabled = value;
    }

    public void setGpsEnabled(boolean value)
    {
        this.gpsEnabled = value;
    }

    public void setSensorEnabled(boolean value)
    {
        this.sensorEnabled = value;
    }

    public void setMockEnabled(boolean value)
    {
        this.mockEnabled = value;
    }

    public boolean getWifiEnabled()
    {
        return this.wifiEnabled;
    }

    public boolean getCellEnabled()
    {
        return this.cellEnabled;
    }

    public boolean getBtEnabled()
    {
        return this.btEnabled;
    }

    public boolean getGpsEnabled()
    {
        return this.gpsEnabled;
    }

    public boolean getSensorEnabled()
    {
        return this.sensorEnabled;
    }

    public boolean getMockEnabled()
    {
        return this.mockEnabled;
    }

    public void decodeFlags(String hex)
    {
        String bin = BinaryUtil.hexToBinaryString(hex);
        // If the hex cannot be turned into a binary string, the flags stay as they are.
        if (bin == null)
        {
            return;
        }

        int len = bin.length();
        // Each position is read only if the string reaches it, so a short string updates the
        // leading flags and leaves the rest untouched. Any character other than '1' clears the
        // flag.
        if (len > 0)
        {
            this.setWifiEnabled(bin.charAt(0) == '1');
        }
        if (len > 1)
        {
            this.setCellEnabled(bin.charAt(1) == '1');
        }
        if (len > 2)
        {
            this.setBtEnabled(bin.charAt(2) == '1');
        }
        if (len > 3)
        {
            this.setGpsEnabled(bin.charAt(3) == '1');
        }
        if (len > 4)
        {
            this.setSensorEnabled(bin.charAt(4) == '1');
        }
        if (len > 5)
        {
            this.setMockEnabled(bin.charAt(5) == '1');
        }
    }

    @Override
    public String toString()
    {
        // one bit per flag, highest bit first, as two hex digits
        int t = 0;

        // With the defaults, the sum is 0x80 + 0x40 + 0x20 + 0x10 + 0x08 = 0xf8, which gives "f8".
        t |= this.wifiEnabled   ? 0x80 : 0;
        t |= this.cellEnabled   ? 0x40 : 0;
        t |= this.btEnabled     ? 0x20 : 0;
        t |= this.gpsEnabled    ? 0x10 : 0;
        t |= this.sensorEnabled ? 0x08 : 0;
        t |= this.mockEnabled   ? 0x04 : 0;

        String h = Integer.toHexString(t);
        // Pads a single digit so the result is always two characters. For example, only mock set
        // gives 0x04, then "4", then "04"; all flags false gives "00".
        if (h.length() == 1)
        {
            h = "0" + h;
        }
        return h;
    }
}
