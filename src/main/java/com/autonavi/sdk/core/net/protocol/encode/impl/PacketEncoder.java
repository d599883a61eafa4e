/*
 * Serializes a Packet into a RequestEncoder in the same order of steps as MessageV43Encoder.
 * Header flags and common parameters are copied first. A little-endian body of exactly
 * computeLength bytes is then filled in a fixed field order and closed with a CRC32. Unlike that
 * encoder, this body has no mode byte and no string between the location info and the body bytes,
 * and the source header is built from the screen size. A caller must check the result code, since
 * a body is attached even when the byte count is off.
 */
package com.autonavi.sdk.core.net.protocol.encode.impl;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.Packet;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class PacketEncoder implements Encoder<Packet> {
    /**
     * Returns the one lazily created instance; the encoder has no fields, so sharing it passes no
     * state between calls.
     */
    public static PacketEncoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PacketEncoder INSTANCE = new PacketEncoder();
    }

    /**
     * Any exception, whether from URLEncoder or a buffer overflow, ends here as REQ_ENC_ERROR with
     * its cause and no body set.
     */
    @Override
    public RequestEncoder encode(Packet packet) {
        Charset charset = Packet.charset;
        RequestEncoder requestEncoder = new RequestEncoder();
        boolean sizeMatches = false;
        byte[] body;
        try {
            RequestEncoder.RequestHeader requestHeader = new RequestEncoder.RequestHeader();
            requestHeader.setGzipped(packet.isAcceptsGzip());
            requestHeader.setCompressed(packet.isGzipped());
            requestHeader.setResultCode(packet.getResultCode2());
            requestHeader.setAcceptsGzip(packet.isSupportsOmac());
            requestHeader.setResponseCompressed(packet.isEncrypted());
            requestHeader.setEncrypted(packet.isCompressed());
            requestHeader.setAppIp(packet.getAppIp());
            requestHeader.setSupportsOmac(packet.isSecure());
            requestHeader.setOsInfo(packet.getHost());
            requestHeader.setHost(packet.getOsInfo());
            // The screen size, URL-encoded, fills the source header, and null is sent as the text
            // null; the same value is also written as a body string below.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(packet.getScreenSize() == null ? "null" : packet.getScreenSize(), "UTF-8"));
            RequestEncoder.CommonParams commonParams = new RequestEncoder.CommonParams();
            commonParams.setLanguage(packet.getLanguage());
            commonParams.setResponseType(packet.getResponseType());
            commonParams.setQuality(packet.isChecksum());
            commonParams.setVersion(packet.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // computeLength must count every byte written below, including the 8-byte CRC. More
            // writes throw BufferOverflowException, which becomes REQ_ENC_ERROR; fewer leave zero
            // bytes and give REQ_ENC_SIZE_ERROR.
            int computeLength = packet.computeLength();
            ByteBuffer allocate = ByteBuffer.allocate(computeLength);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // The protocol version sits at offset 0 and the device bits, low byte first, at
            // offsets 1 to 2, so the first string starts at offset 3.
            allocate.put(packet.getProtocolVersion());
            allocate.putShort(packet.getDevice().getBits());
            StringCodec.writeString(packet.getImei(), allocate, charset);
            StringCodec.writeString(packet.getImsi(), allocate, charset);
            StringCodec.writeString(packet.getMacAddress(), allocate, charset);
            StringCodec.writeString(packet.getDeviceModel(), allocate, charset);
            StringCodec.writeString(packet.getOsVersion(), allocate, charset);
            StringCodec.writeString(packet.getBrand(), allocate, charset);
            StringCodec.writeString(packet.getManufacturer(), allocate, charset);
            StringCodec.writeString(packet.getScreenSize(), allocate, charset);
            StringCodec.writeString(packet.getCarrierName(), allocate, charset);
            StringCodec.writeString(packet.getCountryCode(), allocate, charset);
            // Network info is a one-byte size (low 8 bits of sizeInBytes) followed by its content,
            // or a lone 0 byte when null.
            if (packet.getNetworkInfo() == null) {
                allocate.put((byte) 0);
            } else {
                allocate.put((byte) packet.getNetworkInfo().sizeInBytes());
                packet.getNetworkInfo().writeTo(allocate);
            }
            StringCodec.writeString(packet.getBssid(), allocate, charset);
            // Platform and hardware type take one byte each. Unlike MessageV43Encoder, no extra
            // byte follows for a Hardware source.
            allocate.put(packet.getPlatform().getCode());
            allocate.put(packet.getHardwareType().getCode());
            // Hardware and ThirdParty add a 10-byte block: two scaled ints and the 2-byte signal
            // strength. Each product is truncated toward zero, so latitude -10.0 gives -12000000
            // and longitude 45.5 gives 45500000.
            if (packet.getHardwareType() == SensorSource.Hardware || packet.getHardwareType() == SensorSource.ThirdParty) {
                allocate.putInt((int) (packet.getLatitude() * 1200000.0d));
                allocate.putInt((int) (packet.getLongitude() * 1000000.0d));
                allocate.putShort(packet.getSignalStrength());
            }
            // Cell info is tagged 1 and wins over wifi info, which is tagged 2; with neither, the
            // 0 tag is the only byte and no GPS byte follows.
            allocate.put(packet.getCellInfo() != null ? (byte) 1 : packet.getWifiInfo() != null ? (byte) 2 : 0);
            if (packet.getCellInfo() != null) {
                packet.getCellInfo().write(allocate);
                // GPS info writes its own bytes after the cell or wifi data, or a single 0 byte
                // when it is null.
                if (packet.getGpsInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packet.getGpsInfo().write(allocate);
                }
            } else if (packet.getWifiInfo() != null) {
                packet.getWifiInfo().writeTo(allocate);
                if (packet.getGpsInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packet.getGpsInfo().write(allocate);
                }
            }
            // Sensor info is marked by a presence byte of 1, or replaced by a single 0.
            if (packet.getSensorInfo() != null) {
                allocate.put((byte) 1);
                packet.getSensorInfo().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // Location info writes its content with no presence byte from this code; null becomes
            // one 0 byte.
            if (packet.getLocationInfo() != null) {
                packet.getLocationInfo().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // The body gets a 2-byte length whose (short) cast keeps only the low 16 bits; null is
            // two zero bytes.
            if (packet.getBody() != null) {
                allocate.putShort((short) packet.getBody().length);
                allocate.put(packet.getBody());
            } else {
                allocate.putShort((short) 0);
            }
            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // The CRC covers every byte from offset 0 to the end of the body bytes.
            crc32.update(allocate.array(), 0, allocate.position());
            // The CRC value fits in 32 bits, so the upper 4 of these 8 little-endian bytes are
            // zero.
            allocate.putLong(crc32.getValue());
            // the precomputed length must be filled exactly
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // The full backing array is taken, so any unfilled tail left by a short write count
            // goes out as zeros.
            body = allocate.array();
        } catch (Exception e) {
            requestEncoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            return requestEncoder;
        }
        // The body is set whether or not the size matched, and the code below records which case
        // occurred.
        requestEncoder.setBody(body);
        if (sizeMatches) {
            requestEncoder.setCode(ResultCode.SUCCESS);
        } else {
            requestEncoder.setCode(ResultCode.REQ_ENC_SIZE_ERROR);
        }
        return requestEncoder;
    }
}
