/*
 * Turns a PacketV45 into a RequestEncoder by copying flags and identity fields into a
 * RequestHeader and language, format and version into CommonParams, then writing the body into a
 * ByteBuffer sized by computeSize(). The body is a version byte, a 16-bit codec bits field, runs
 * of charset strings, a flag byte that both selects point or line info and marks whether sign and
 * extra are present, then optional records, a 16-bit length-prefixed payload and an 8-byte CRC32
 * field. The result is reported by the code on the returned object, not by throwing. The encoder
 * has no fields, so the shared instance serves all calls.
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
public class PacketV45Encoder implements com.autonavi.a.a.a.c.encode.Encoder<com.autonavi.protocol.message.PacketV45> {
    /**
     * The holder class creates the single instance lazily, and JVM class initialization makes that
     * thread-safe.
     */
    public static PacketV45Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Always returns the new RequestEncoder and lets no Exception escape, so callers must read its
     * result code before using the body, which is unset after REQ_ENC_ERROR.
     */
    @Override
    public com.autonavi.net.request.RequestEncoder encode(com.autonavi.protocol.message.PacketV45 protocol) {
        Charset charset = com.autonavi.protocol.message.PacketV45.CHARSET;
        com.autonavi.net.request.RequestEncoder requestEncoder = new com.autonavi.net.request.RequestEncoder();
        // Becomes true only when the checksum has been written and the buffer is exactly full.
        boolean sizeMatches = false;
        try {
            // Each header setter takes the getter on the same line, and the names do not pair up,
            // so keep each pairing by line.
            com.autonavi.net.request.RequestEncoder.RequestHeader requestHeader = new com.autonavi.net.request.RequestEncoder.RequestHeader();
            requestHeader.setGzipped(protocol.isAcknowledged());
            requestHeader.setCompressed(protocol.isEncrypted());
            requestHeader.setResultCode(protocol.getHeader());
            requestHeader.setAcceptsGzip(protocol.isKeepAlive());
            requestHeader.setResponseCompressed(protocol.isSigned());
            requestHeader.setEncrypted(protocol.isCompressed());
            requestHeader.setAppIp(protocol.getHost());
            requestHeader.setSupportsOmac(protocol.isCached());
            requestHeader.setOsInfo(protocol.getToken());
            requestHeader.setHost(protocol.getSession());
            // A null x() is sent as the text "null", URL-encoded as UTF-8.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(protocol.getRoad() == null ? "null" : protocol.getRoad(), "UTF-8"));
            // Both header and params are attached before the body, so they stay set even if body
            // writing fails.
            com.autonavi.net.request.RequestEncoder.CommonParams commonParams = new com.autonavi.net.request.RequestEncoder.CommonParams();
            commonParams.setLanguage(protocol.getLanguage());
            commonParams.setResponseType(protocol.getFormat());
            commonParams.setQuality(protocol.isZipped());
            commonParams.setVersion(protocol.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // U() must equal the exact body length. If it is too small, the overflow is caught as
            // REQ_ENC_ERROR. If it is too large, zero bytes are left at the end and the result is
            // REQ_ENC_SIZE_ERROR.
            ByteBuffer allocate = ByteBuffer.allocate(protocol.computeSize());
            // Every short, int and the checksum long below is written low byte first; for example
            // putShort(0x0102) writes 0x02 then 0x01.
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // The body opens with the protocol version byte, then the two bytes of
            // getCodec().getBits().
            allocate.put(protocol.getProtocolVersion());
            allocate.putShort(protocol.getCodec().getBits());
            // These ten strings go out back to back in the class charset with nothing added
            // between them here, so their order is part of the format.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getName(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getAddress(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getCity(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getDistrict(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getPhone(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getEmail(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getPostcode(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getRoad(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getLandmark(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getNote(), allocate, charset);
            MacAddress detail = protocol.getDetail();
            // A missing detail record becomes one 0 byte. Otherwise a size byte precedes whatever
            // writeTo emits.
            if (detail == null) {
                allocate.put((byte) 0);
            } else {
                // The cast keeps only the low 8 bits.
                allocate.put((byte) protocol.getDetail().sizeInBytes());
                protocol.getDetail().writeTo(allocate);
            }
            // Three more strings follow the detail record in fixed order.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getContact(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getRemark(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getSource(), allocate, charset);
            // E() and F() must be non-null, and so must G() when F() is Hardware.
            allocate.put(protocol.getKind().getCode());
            allocate.put(protocol.getDeviceType().getCode());
            // Only the Hardware device type carries the extra mode byte.
            if (protocol.getDeviceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.Hardware) {
                allocate.put(protocol.getMode().getCode());
            }
            // Hardware and ThirdParty add 10 bytes here: two 4-byte scaled coordinates and a
            // 2-byte precision. Other device types add none.
            if (protocol.getDeviceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.Hardware || protocol.getDeviceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.ThirdParty) {
                // The value is truncated toward zero: H() = 2.5 gives 3000000 and I() = 2.5 gives
                // 2500000. Out-of-range values clamp.
                allocate.putInt((int) (protocol.getLatitude() * 1200000.0d));
                allocate.putInt((int) (protocol.getLongitude() * 1000000.0d));
                allocate.putShort(protocol.getPrecision());
            }
            // The low bits select K() (1) or else L() (2). Bit 4 marks O() and bit 8 marks N().
            // For example, K, N and O give 13. K() wins over L(), and M() follows only a selected
            // K() or L().
            allocate.put((byte) ((protocol.getPointInfo() != null ? 1 : protocol.getLineInfo() != null ? 2 : 0) | (protocol.getSign() != null ? 8 : 0) | (protocol.getExtra() != null ? 4 : 0)));
            // Point info is written only when present, and line info only when point info is null.
            // Either way scene info follows, or one 0 byte stands in for it.
            if (protocol.getPointInfo() != null) {
                protocol.getPointInfo().writeTo(allocate);
                if (protocol.getSceneInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    protocol.getSceneInfo().write(allocate);
                }
            } else if (protocol.getLineInfo() != null) {
                protocol.getLineInfo().writeTo(allocate);
                if (protocol.getSceneInfo() == null) {
                    allocate.put((byte) 0);
                } else {
                    protocol.getSceneInfo().write(allocate);
                }
            }
            // N() goes through this helper whether set or not. Its flag bit tells the reader which
            // case applies.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getSign(), allocate, charset);
            // An absent extra writes one 0 byte, and bit 4 of the flag byte is clear in that case;
            // for example, a flag byte of 0 means no point, line, sign or extra.
            if (protocol.getExtra() != null) {
                protocol.getExtra().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // P() has an explicit presence byte. Q() and R() write their payload or a lone 0 byte.
            if (protocol.getPlan() != null) {
                allocate.put((byte) 1);
                protocol.getPlan().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.getRoute() != null) {
                protocol.getRoute().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.getPoi() != null) {
                protocol.getPoi().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // The hash string sits directly before the payload.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getHash(), allocate, charset);
            if (protocol.getPayload() != null) {
                // The 16-bit prefix limits T() to 65535 bytes (32767 if read as signed).
                allocate.putShort((short) protocol.getPayload().length);
                allocate.put(protocol.getPayload());
            } else {
                // A null payload and an empty array encode the same way, as two zero bytes.
                allocate.putShort((short) 0);
            }
            // The checksum covers all bytes written so far, so it must come last.
            CRC32 crc32 = new CRC32();
            crc32.update(allocate.array(), 0, allocate.position());
            // In little-endian order the CRC fills the first four bytes of this 8-byte field, and
            // four zero bytes follow.
            allocate.putLong(crc32.getValue());
            // The limit equals computeSize(). For example, 80 allocated but 78 written leaves
            // position 78 and two trailing zero bytes, giving REQ_ENC_SIZE_ERROR.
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
        private static final PacketV45Encoder INSTANCE = new PacketV45Encoder();
    }
}
