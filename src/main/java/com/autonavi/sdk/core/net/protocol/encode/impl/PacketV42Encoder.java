/*
 * Serializes a PacketV42 into a RequestEncoder with the same steps as PacketV41Encoder. Header
 * flags, a carrier-based source header and common parameters come first. A little-endian body of
 * computeEncodedLength bytes follows, closed by a CRC32. Compared with PacketV41Encoder, the body
 * adds product id and vendor id strings after the address, and a source-kind byte for Hardware
 * sources. The result code tells success, a size mismatch and a caught exception apart, and only
 * the first two attach a body.
 */
package com.autonavi.sdk.core.net.protocol.encode.impl;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.PacketV42;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class PacketV42Encoder implements Encoder<PacketV42> {
    /**
     * Returns the shared instance, built once when the holder class is initialized on first use;
     * the encoder has no fields.
     */
    public static PacketV42Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PacketV42Encoder INSTANCE = new PacketV42Encoder();
    }

    /**
     * Exceptions from URL encoding or from writing past the buffer end are caught and returned as
     * REQ_ENC_ERROR with the cause. In that case no body is set.
     */
    @Override
    public RequestEncoder encode(PacketV42 packetV42) {
        Charset charset = PacketV42.charset;
        RequestEncoder requestEncoder = new RequestEncoder();
        boolean sizeMatches = false;
        byte[] body;
        try {
            RequestEncoder.RequestHeader requestHeader = new RequestEncoder.RequestHeader();
            requestHeader.setGzipped(packetV42.isSigned());
            requestHeader.setCompressed(packetV42.isVerified());
            requestHeader.setResultCode(packetV42.getHeader());
            requestHeader.setAcceptsGzip(packetV42.isCached());
            requestHeader.setResponseCompressed(packetV42.isCompressed());
            requestHeader.setEncrypted(packetV42.isSecure());
            requestHeader.setAppIp(packetV42.getDeviceId());
            requestHeader.setSupportsOmac(packetV42.isActive());
            requestHeader.setOsInfo(packetV42.getUserName());
            requestHeader.setHost(packetV42.getPassword());
            // The source header is the URL-encoded carrier, with null sent as the text null.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(packetV42.getCarrier() == null ? "null" : packetV42.getCarrier(), "UTF-8"));
            RequestEncoder.CommonParams commonParams = new RequestEncoder.CommonParams();
            commonParams.setLanguage(packetV42.getLanguage());
            commonParams.setResponseType(packetV42.getFormat());
            commonParams.setQuality(packetV42.isDebug());
            commonParams.setVersion(packetV42.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // computeEncodedLength has to cover every byte below, including the optional
            // source-kind byte and the 8-byte CRC. One byte too few makes the last write throw;
            // one too many leaves a trailing zero and REQ_ENC_SIZE_ERROR.
            int computeEncodedLength = packetV42.computeEncodedLength();
            ByteBuffer allocate = ByteBuffer.allocate(computeEncodedLength);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // The version byte sits at offset 0 and the device info bits at offsets 1 to 2, low
            // byte first, so the strings begin at offset 3.
            allocate.put(packetV42.getVersion3());
            allocate.putShort(packetV42.getDeviceInfo().getBits());
            // Each string is written by StringCodec in PacketV42's charset; the codec alone
            // decides its byte count and null form.
            StringCodec.writeString(packetV42.getModel(), allocate, charset);
            StringCodec.writeString(packetV42.getBrand(), allocate, charset);
            StringCodec.writeString(packetV42.getOsVersion(), allocate, charset);
            StringCodec.writeString(packetV42.getImei(), allocate, charset);
            StringCodec.writeString(packetV42.getImsi(), allocate, charset);
            StringCodec.writeString(packetV42.getMacAddress(), allocate, charset);
            StringCodec.writeString(packetV42.getSimSerial(), allocate, charset);
            StringCodec.writeString(packetV42.getCarrier(), allocate, charset);
            StringCodec.writeString(packetV42.getNetworkType(), allocate, charset);
            StringCodec.writeString(packetV42.getSdkVersion(), allocate, charset);
            // Location is a one-byte size, keeping the low 8 bits of sizeInBytes, then its
            // content, or a single 0 byte when absent.
            if (packetV42.getLocation() == null) {
                allocate.put((byte) 0);
            } else {
                allocate.put((byte) packetV42.getLocation().sizeInBytes());
                packetV42.getLocation().writeTo(allocate);
            }
            StringCodec.writeString(packetV42.getAddress(), allocate, charset);
            // Product id and vendor id appear in this encoder's layout but not in
            // PacketV41Encoder's, so the two bodies differ from this point on.
            StringCodec.writeString(packetV42.getProductId(), allocate, charset);
            StringCodec.writeString(packetV42.getVendorId(), allocate, charset);
            // Status and source type are one byte each. Hardware then adds 1 + 10 bytes for 13 in
            // all, ThirdParty adds 10 for 12, and other sources stay at 2.
            allocate.put(packetV42.getStatus().getCode());
            allocate.put(packetV42.getSourceType().getCode());
            // The source-kind byte is written only for Hardware.
            if (packetV42.getSourceType() == SensorSource.Hardware) {
                allocate.put(packetV42.getSourceKind().getCode());
            }
            // Latitude 30.5 times its factor is 36600000, and longitude 120.25 gives 120250000;
            // the int cast truncates toward zero before the 2-byte accuracy.
            if (packetV42.getSourceType() == SensorSource.Hardware || packetV42.getSourceType() == SensorSource.ThirdParty) {
                allocate.putInt((int) (packetV42.getLatitude() * 1200000.0d));
                allocate.putInt((int) (packetV42.getLongitude() * 1000000.0d));
                allocate.putShort(packetV42.getAccuracy());
            }
            // Cell info is tagged 1 and wifi info 2, with cell taking precedence; a 0 tag has no
            // bytes after it in this block.
            allocate.put(packetV42.getCellInfo() != null ? (byte) 1 : packetV42.getWifiInfo() != null ? (byte) 2 : 0);
            if (packetV42.getCellInfo() != null) {
                packetV42.getCellInfo().write(allocate);
                // GPS info writes its own bytes, or a single 0 byte when it is null.
                if (packetV42.getGpsInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packetV42.getGpsInfo().write(allocate);
                }
            } else if (packetV42.getWifiInfo() != null) {
                packetV42.getWifiInfo().writeTo(allocate);
                if (packetV42.getGpsInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packetV42.getGpsInfo().write(allocate);
                }
            }
            // Extra is flagged 1 and followed by its content, or written as a lone 0.
            if (packetV42.getExtra() != null) {
                allocate.put((byte) 1);
                packetV42.getExtra().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // Extra info writes only its content, with no flag from this code; null becomes one 0
            // byte.
            if (packetV42.getExtraInfo() != null) {
                packetV42.getExtraInfo().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            StringCodec.writeString(packetV42.getTag(), allocate, charset);
            // The payload's 2-byte length keeps only the low 16 bits of the array length; a null
            // payload writes two zero bytes.
            if (packetV42.getPayload() != null) {
                allocate.putShort((short) packetV42.getPayload().length);
                allocate.put(packetV42.getPayload());
            } else {
                allocate.putShort((short) 0);
            }
            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // The CRC spans every byte from offset 0 through the payload.
            crc32.update(allocate.array(), 0, allocate.position());
            // Because the CRC fits in 32 bits, the last 4 of the 8 little-endian bytes are zero.
            allocate.putLong(crc32.getValue());
            // the precomputed length must be filled exactly
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // The body is the entire backing array, so an unfilled tail is sent as zeros.
            body = allocate.array();
        } catch (Exception e) {
            requestEncoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            return requestEncoder;
        }
        // A body is attached whether or not the size matched; the code set below is the only
        // signal of which case occurred.
        requestEncoder.setBody(body);
        if (sizeMatches) {
            requestEncoder.setCode(ResultCode.SUCCESS);
        } else {
            requestEncoder.setCode(ResultCode.REQ_ENC_SIZE_ERROR);
        }
        return requestEncoder;
    }
}
