/*
 * Turns a PacketV46 into a RequestEncoder by copying flags and identity fields into a
 * RequestHeader and language, format and version into CommonParams, then writing the body into a
 * ByteBuffer sized by computeSize(). The body has the same layout as the earlier packet version up
 * to the hash string, then adds a body record before the 16-bit length-prefixed payload and the
 * 8-byte CRC32 field. A flag byte selects point or line info and marks whether sign and extra are
 * present. The outcome is reported through the result code on the returned object, and the shared
 * instance is stateless.
 */
package com.autonavi.a.a.a.c.b.a;

import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Encodes one request into header, common params and a little-endian body ending in a CRC32. Body
 * fields are positional, so their order must not change.
 */
public class PacketV46Encoder implements com.autonavi.a.a.a.c.encode.Encoder<com.autonavi.protocol.message.PacketV46> {
    /**
     * The holder class creates the single instance lazily, and JVM class initialization makes that
     * thread-safe.
     */
    public static PacketV46Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Always returns the new RequestEncoder and lets no Exception escape, so callers must check
     * its code. After REQ_ENC_ERROR no body is set.
     */
    @Override
    public com.autonavi.net.request.RequestEncoder encode(com.autonavi.protocol.message.PacketV46 packet) {
        Charset charset = com.autonavi.protocol.message.PacketV46.CHARSET;
        com.autonavi.net.request.RequestEncoder requestEncoder = new com.autonavi.net.request.RequestEncoder();
        // Set only once the checksum is written and the buffer is exactly full.
        boolean sizeMatches = false;
        try {
            // Each header setter takes the getter on the same line, and the names do not pair up,
            // so keep each pairing by line.
            com.autonavi.net.request.RequestEncoder.RequestHeader requestHeader = new com.autonavi.net.request.RequestEncoder.RequestHeader();
            requestHeader.setGzipped(packet.isAcknowledged());
            requestHeader.setCompressed(packet.isEncrypted());
            requestHeader.setResultCode(packet.getHeader());
            requestHeader.setAcceptsGzip(packet.isKeepAlive());
            requestHeader.setResponseCompressed(packet.isSigned());
            requestHeader.setEncrypted(packet.isCompressed());
            requestHeader.setAppIp(packet.getHost());
            requestHeader.setSupportsOmac(packet.isCached());
            requestHeader.setOsInfo(packet.getToken());
            requestHeader.setHost(packet.getSession());
            // A null x() is sent as the text "null", URL-encoded as UTF-8.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(packet.getRoad() == null ? "null" : packet.getRoad(), "UTF-8"));
            // Header and params are attached before the body is built, so they stay set after a
            // body failure.
            com.autonavi.net.request.RequestEncoder.CommonParams commonParams = new com.autonavi.net.request.RequestEncoder.CommonParams();
            commonParams.setLanguage(packet.getLanguage());
            commonParams.setResponseType(packet.getFormat());
            commonParams.setQuality(packet.isZipped());
            commonParams.setVersion(packet.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // V() must equal the exact body length. If it is too small, the overflow is caught as
            // REQ_ENC_ERROR. If it is too large, zero bytes are left at the end and the result is
            // REQ_ENC_SIZE_ERROR.
            ByteBuffer allocate = ByteBuffer.allocate(packet.computeSize());
            // Every short, int and the checksum long below is written low byte first; for example
            // putShort(0x0102) writes 0x02 then 0x01.
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // The body opens with the protocol version byte, then the two bytes of
            // getCodec().getBits().
            allocate.put(packet.getProtocolVersion());
            allocate.putShort(packet.getCodec().getBits());
            // These ten strings go out back to back in the class charset with nothing added
            // between them here, so their order is part of the format.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getName(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getAddress(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getCity(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getDistrict(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getPhone(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getEmail(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getPostcode(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getRoad(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getLandmark(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getNote(), allocate, charset);
            MacAddress detail = packet.getDetail();
            // A missing detail record becomes one 0 byte. Otherwise a size byte precedes whatever
            // writeTo emits.
            if (detail == null) {
                allocate.put((byte) 0);
            } else {
                // The cast keeps only the low 8 bits.
                allocate.put((byte) packet.getDetail().sizeInBytes());
                packet.getDetail().writeTo(allocate);
            }
            // Three more strings follow the detail record in fixed order.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getContact(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getRemark(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getSource(), allocate, charset);
            // E() and F() must be non-null, and so must G() when F() is Hardware.
            allocate.put(packet.getKind().getCode());
            allocate.put(packet.getDeviceType().getCode());
            // Only the Hardware device type carries the extra mode byte.
            if (packet.getDeviceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.Hardware) {
                allocate.put(packet.getMode().getCode());
            }
            // Hardware and ThirdParty add 10 bytes here: two 4-byte scaled coordinates and a
            // 2-byte precision. Other device types add none.
            if (packet.getDeviceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.Hardware || packet.getDeviceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.ThirdParty) {
                // The value is truncated toward zero: H() = 2.5 gives 3000000 and I() = 2.5 gives
                // 2500000. Out-of-range values clamp.
                allocate.putInt((int) (packet.getLatitude() * 1200000.0d));
                allocate.putInt((int) (packet.getLongitude() * 1000000.0d));
                allocate.putShort(packet.getPrecision());
            }
            // The low bits select K() (1) or else L() (2). Bit 4 marks O() and bit 8 marks N().
            // For example, L and N give 10. K() wins over L(), and M() follows only a selected K()
            // or L().
            allocate.put((byte) ((packet.getPointInfo() != null ? 1 : packet.getLineInfo() != null ? 2 : 0) | (packet.getSign() != null ? 8 : 0) | (packet.getExtra() != null ? 4 : 0)));
            // Point info is written only when present, and line info only when point info is null.
            // Scene info or one 0 byte follows whichever was written.
            if (packet.getPointInfo() != null) {
                packet.getPointInfo().writeTo(allocate);
                if (packet.getSceneInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packet.getSceneInfo().write(allocate);
                }
            } else if (packet.getLineInfo() != null) {
                packet.getLineInfo().writeTo(allocate);
                if (packet.getSceneInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    packet.getSceneInfo().write(allocate);
                }
            }
            // N() goes through this helper whether set or not. Bit 8 tells the reader which case
            // applies.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getSign(), allocate, charset);
            // An absent extra writes one 0 byte with bit 4 of the flag clear. For example, with
            // only extra set the flag is 4, and with nothing set it is 0.
            if (packet.getExtra() != null) {
                packet.getExtra().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // Plan has an explicit presence byte, 1 before its data or a lone 0. Route and poi
            // write only their own output, or one 0 byte when absent.
            if (packet.getPlan() != null) {
                allocate.put((byte) 1);
                packet.getPlan().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (packet.getRoute() != null) {
                packet.getRoute().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (packet.getPoi() != null) {
                packet.getPoi().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // The hash string comes before the body record.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(packet.getHash(), allocate, charset);
            // Unlike the other absent objects, a missing T() writes two zero bytes, not one.
            if (packet.getBody() != null) {
                packet.getBody().write(allocate);
            } else {
                allocate.putShort((short) 0);
            }
            if (packet.getPayload() != null) {
                // The 16-bit prefix limits U() to 65535 bytes (32767 if read as signed).
                allocate.putShort((short) packet.getPayload().length);
                allocate.put(packet.getPayload());
            } else {
                // A null payload and an empty array encode the same way, as two zero bytes.
                allocate.putShort((short) 0);
            }
            // The checksum covers all bytes written so far, so it must come last. Its top four
            // bytes are always zero.
            CRC32 crc32 = new CRC32();
            crc32.update(allocate.array(), 0, allocate.position());
            // In little-endian order the CRC fills the first four bytes of this 8-byte field.
            allocate.putLong(crc32.getValue());
            // The limit equals computeSize(). For example, 120 allocated but 118 written leaves
            // position 118 and two trailing zero bytes, giving REQ_ENC_SIZE_ERROR.
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // The array is handed over even when the size check fails.
            requestEncoder.setBody(allocate.array());
            // Only an underfill reaches the size error, since an overfill throws before the
            // checksum.
            if (sizeMatches) {
                requestEncoder.setCode(com.autonavi.location.sdk.protocol.common.constant.ResultCode.SUCCESS);
            } else {
                requestEncoder.setCode(com.autonavi.location.sdk.protocol.common.constant.ResultCode.REQ_ENC_SIZE_ERROR);
            }
        } catch (Exception exception) {
            // Header and params set before the failure stay on the returned object.
            requestEncoder.setCode(com.autonavi.location.sdk.protocol.common.constant.ResultCode.REQ_ENC_ERROR.withCause(exception));
        }
        // The same object is returned on every path, and only its code and body differ.
        return requestEncoder;
    }

    /**
     * Loaded only when getInstance() first touches it, so that is when the single encoder is
     * built.
     */
    private static class InstanceHolder {
        private static final PacketV46Encoder INSTANCE = new PacketV46Encoder();
    }
}
