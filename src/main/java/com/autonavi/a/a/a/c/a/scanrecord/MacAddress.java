/*
 * Stores a MAC address as six raw bytes parsed from colon-separated hex text and gives it back as
 * lowercase text. The text form is cached until the address is set again. writeTo puts the six
 * bytes as they are, so sizeInBytes is always 6 for the array the constructor creates.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.cipher.engine.codec.BinaryUtil;
import com.autonavi.net.response.InvalidValueException;
import java.nio.ByteBuffer;

public class MacAddress
{
    public MacAddress()
    {
        this.bytes = new byte[6];
    }

    public MacAddress(String address)
    {
        this();
        this.setAddress(address);
    }

    @JSONField(name = "mac")
    public void setAddress(String address)
    {
        try
        {
            // Rejects anything that is not 17 characters long or does not split into 6 parts. A
            // null address also ends up in the catch below through its NullPointerException, and
            // every failure is reported as InvalidValueException.
            if (address.length() != 17)
            {
                throw new Exception();
            }

            String[] a = address.split(":");
            if (a.length != 6)
            {
                throw new Exception();
            }

            for (int i = 0; i < a.length; ++i)
            {
                // Each part is parsed as hex and narrowed with byteValue, so "ff" is stored as -1.
                this.bytes[i] = Integer.valueOf(a[i], 16).byteValue();
            }
            // Clears the cached text so that toString rebuilds it from the new bytes.
            this.text = null;
        }
        catch (Exception e)
        {
            throw new InvalidValueException("Mac.Mac", address);
        }
    }

    public void writeTo(ByteBuffer byteBuffer)
    {
        byteBuffer.put(this.bytes);
    }

    @JSONField(serialize = false)
    public int sizeInBytes()
    {
        return this.bytes.length;
    }

    @Override
    @JSONField(name = "mac")
    public String toString()
    {
        if (this.text != null)
        {
            return this.text;
        }
        // six hex pairs separated by ':'
        char[] array = new char[17];
        // Byte i fills positions 3i and 3i+1 with its high and low nibble, and position 3i+2 gets
        // ':' except after the last byte. For example, 0xaf at i=1 puts 'a' at 3 and 'f' at 4.
        for (int i = 0; i < 6; ++i)
        {
            int high = BinaryUtil.toUnsigned(this.bytes[i]) >> 4;
            int low = BinaryUtil.toUnsigned(this.bytes[i]) & 0x0F;
            if (high > 9)
            {
                // Adding 'a' - 10 maps nibbles 10..15 to 'a'..'f'.
                high += 'a' - 10;
            } else
            {
                high += '0';
            }
            char ch = (char)high;
            if (low > 9)
            {
                low += 'a' - 10;
            } else
            {
                low += '0';
            }
            char cl = (char)low;
            array[i * 2 + i] = ch;
            array[i * 2 + i + 1] = cl;
            if (i < 5)
            {
                array[i * 2 + i + 2] = ':';
            }
        }
        this.text = new String(array);
        return this.text;
    }

    private byte[] bytes;

    private String text;
}
