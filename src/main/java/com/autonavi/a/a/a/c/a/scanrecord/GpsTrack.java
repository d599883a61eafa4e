/*
 * Serializes a GPS track as one count byte followed by a 13-byte record per point. byteSize,
 * toBytes and writeTo all walk the list in order, so toBytes allocates exactly what writeTo fills,
 * in little-endian order; toString encodes those bytes with ByteCodec. Each GpsPoint scales its
 * coordinates to ints and then appends accuracy, a source code byte and heading.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.location.model.LocationType;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GpsTrack extends ArrayList<GpsTrack.GpsPoint>
{
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int byteSize()
    {
        // 1 for the count byte plus 13 per point; 10 points need 131 bytes.
        int size = 1;
        for (GpsPoint point : this) {
            size += point.byteSize();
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
        // The cast keeps only the low 8 bits of the point count.
        buffer.put((byte) this.size());
        for (GpsPoint point : this) {
            point.writeTo(buffer);
        }
    }

    @Override
    public String toString()
    {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    public static class GpsPoint
    {
        private double latitude = 0.0;
        private double longitude = 0.0;
        private short accuracy = 0;
        /**
         * Defaults to LocationType.GPS, so an unset source still yields a code byte in writeTo.
         */
        private LocationType source = LocationType.GPS;
        private short heading = 0;

        public void setLatitude(double lat)
        {
            latitude = lat;
        }

        public void setLongitude(double lng)
        {
            longitude = lng;
        }

        public void setAccuracy(short accu)
        {
            accuracy = accu;
        }

        public void setSource(LocationType src)
        {
            source = src;
        }

        public void setHeading(short head)
        {
            heading = head;
        }

        // the fix age in seconds travels in the heading slot
        public void setAge(short age)
        {
            setHeading(age);
        }

        @com.alibaba.fastjson.annotation.JSONField(serialize = false)
        public int byteSize()
        {
            // 4+4+2+1+2 = 13 bytes.
            return 13;
        }

        public void writeTo(ByteBuffer buffer)
        {
            buffer.putInt((int) (latitude * 1.2e6));
            // The int cast truncates toward zero; 116.5 becomes 116500000.
            buffer.putInt((int) (longitude * 1e6));
            buffer.putShort(accuracy);
            buffer.put(source.getCode());
            buffer.putShort(heading);
        }
    }
}
