/*
 * Serializes a PacketV41 into a RequestEncoder. Header flags, a source header built from the
 * carrier, and common parameters are set first. A little-endian body sized by computeEncodedLength
 * is then filled in a fixed field order and closed with a CRC32 of everything before it. Compared
 * with PacketEncoder, the strings differ, an address string follows the location block, and an
 * extra flag, extra info and a tag string precede the payload. The returned result code separates
 * success, a byte-count mismatch and a caught exception.
 */
package com.autonavi.sdk.core.net.protocol.encode.impl;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.PacketV41;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class PacketV41Encoder implements Encoder<PacketV41> {
    /**
     * Returns the single instance, created when the holder class is first initialized; the encoder
     * holds no per-call state.
     */
    public static PacketV41Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PacketV41Encoder INSTANCE = new PacketV41Encoder();
    }

    /**
     * Every failure inside the try returns early as REQ_ENC_ERROR with its cause and no body. If
     * it happens after setHeader and setParams, those are already on the returned encoder.
     */
    @Override
    public RequestEncoder encode(PacketV41 packetV41) {
        Charset charset = PacketV41.charset;
        RequestEncoder requestEncoder = new RequestEncoder();
        boolean sizeMatches = false;
        byte[] body;
        try {
            RequestEncoder.RequestHeader requestHeader = new RequestEncoder.RequestHeader();
            requestHeader.setGzipped(packetV41.isSigned());
            requestHeader.setCompressed(packetV41.isVerified());
            requestHeader.setResultCode(packetV41.getHeader());
            requestHeader.setAcceptsGzip(packetV41.isCached());
            requestHeader.setResponseCompressed(packetV41.isCompressed());
            requestHeader.setEncrypted(packetV41.isSecure());
            requestHeader.setAppIp(packetV41.getDeviceId());
            requestHeader.setSupportsOmac(packetV41.isActive());
            requestHeader.setOsInfo(packetV41.getUserName());
            requestHeader.setHost(packetV41.getPassword());
            // The carrier, URL-encoded and with null sent as the text null, becomes the source
            // header; the carrier is also one of the body strings.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(packetV41.getCarrier() == null ? "null" : packetV41.getCarrier(), "UTF-8"));
            RequestEncoder.CommonParams commonParams = new RequestEncoder.CommonParams();
            commonParams.setLanguage(packetV41.getLanguage());
            commonParams.setResponseType(packetV41.getFormat());
            commonParams.setQuality(packetV41.isDebug());
            commonParams.setVersion(packetV41.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // computeEncodedLength must match the total of all writes below plus the 8-byte CRC.
            // Overshooting throws and lands in the catch; undershooting leaves zeros and gives
            // REQ_ENC_SIZE_ERROR.
            int computeEncodedLength = packetV41.computeEncodedLength();
            ByteBuffer allocate = ByteBuffer.allocate(computeEncodedLength);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // The version byte sits at offset 0 and the device info bits at offsets 1 to 2, low
            // byte first; the ten strings start at offset 3.
            allocate.put(packetV41.getVersion2());
            allocate.putShort(packetV41.getDeviceInfo().getBits());
            // How many bytes each string takes and how null is written are decided by StringCodec,
            // using PacketV41's charset.
            StringCodec.writeString(packetV41.getModel(), allocate, charset);
            StringCodec.writeString(packetV41.getBrand(), allocate, charset);
            StringCodec.writeString(packetV41.getOsVersion(), allocate, charset);
            StringCodec.writeString(packetV41.getImei(), allocate, charset);
            StringCodec.writeString(packetV41.getImsi(), allocate, charset);
            StringCodec.writeString(packetV41.getMacAddress(), allocate, charset);
            StringCodec.writeString(packetV41.getSimSerial(), allocate, charset);
            StringCodec.writeString(packetV41.getCarrier(), allocate, charset);
            StringCodec.writeString(packetV41.getNetworkType(), allocate, charset);
            StringCodec.writeString(packetV41.getSdkVersion(), allocate, charset);
            // Location is a one-byte size, keeping the low 8 bits of sizeInBytes, then its
            // content; null is a lone 0 byte.
            if (packetV41.getLocation() == null) {
                allocate.put((byte) 0);
            } else {
                allocate.put((byte) packetV41.getLocation().sizeInBytes());
                packetV41.getLocation().writeTo(allocate);
            }
            StringCodec.writeString(packetV41.getAddress(), allocate, charset);
            // Status and source type take a byte each. A Hardware or ThirdParty source adds 10
            // more bytes, 12 in all; other sources stop at 2.
            allocate.put(packetV41.getStatus().getCode());
            allocate.put(packetV41.getSourceType().getCode());
            // Coordinates are scaled and truncated toward zero: latitude 30.5 becomes 36600000 and
            // longitude 120.25 becomes 120250000, followed by the 2-byte accuracy.
            if (packetV41.getSourceType() == SensorSource.Hardware || packetV41.getSourceType() == SensorSource.ThirdParty) {
                allocate.putInt((int) (packetV41.getLatitude() * 1200000.0d));
                allocate.putInt((int) (packetV41.getLongitude() * 1000000.0d));
                allocate.putShort(packetV41.getAccuracy());
            }
            // A tag of 1 means cell info and 2 means wifi info only. Cell wins when both are set,
            // and a 0 tag is followed by nothing.
            allocate.put(packetV41.getCellInfo() != null ? (byte) 1 : packetV41.getWifiInfo() != null ? (byte) 2 : 0);
            if (packetV41.getCellInfo() != null) {
                packetV41.getCellInfo().write(allocate);
                // GPS info follows the cell or wifi bytes, or one 0 byte stands in for null.
                if (packetV41.getGpsInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packetV41.getGpsInfo().write(allocate);
                }
            } else if (packetV41.getWifiInfo() != null) {
                packetV41.getWifiInfo().writeTo(allocate);
                if (packetV41.getGpsInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packetV41.getGpsInfo().write(allocate);
                }
            }
            // Extra carries a presence byte (1 then content, or just 0).
            if (packetV41.getExtra() != null) {
                allocate.put((byte) 1);
                packetV41.getExtra().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // Extra info gets no presence byte here; it writes its own content, or one 0 byte when
            // null.
            if (packetV41.getExtraInfo() != null) {
                packetV41.getExtraInfo().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            StringCodec.writeString(packetV41.getTag(), allocate, charset);
            // The payload has a 2-byte length prefix whose (short) cast keeps only the low 16
            // bits; null gives two zero bytes.
            if (packetV41.getPayload() != null) {
                allocate.putShort((short) packetV41.getPayload().length);
                allocate.put(packetV41.getPayload());
            } else {
                allocate.putShort((short) 0);
            }
            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // The checksum covers offset 0 up to the end of the payload.
            crc32.update(allocate.array(), 0, allocate.position());
            // CRC32 values need at most 32 bits, so the high 4 of these 8 bytes are zero.
            allocate.putLong(crc32.getValue());
            // the precomputed length must be filled exactly
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // The whole backing array becomes the body, including any zero tail left by a short
            // write count.
            body = allocate.array();
        } catch (Exception e) {
            requestEncoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            return requestEncoder;
        }
        // The body is attached in both size cases; the code set below records which one occurred.
        requestEncoder.setBody(body);
        if (sizeMatches) {
            requestEncoder.setCode(ResultCode.SUCCESS);
        } else {
            requestEncoder.setCode(ResultCode.REQ_ENC_SIZE_ERROR);
        }
        return requestEncoder;
    }
}
