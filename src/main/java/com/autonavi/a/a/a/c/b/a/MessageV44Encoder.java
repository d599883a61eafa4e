/*
 * Turns a MessageV44 into a RequestEncoder by copying flags and identity fields into a
 * RequestHeader and language, format and version into CommonParams, then writing the body into a
 * ByteBuffer sized by encodedLength(). The body is a version byte, a 16-bit bits field, runs of
 * charset strings, optional sub-records marked by 0 bytes or presence bytes, a 16-bit
 * length-prefixed payload and an 8-byte CRC32 field. The outcome is reported through the result
 * code on the returned object, not by throwing. The encoder has no fields, so the one shared
 * instance from getInstance() can serve every call.
 */
package com.autonavi.a.a.a.c.b.a;

import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Encodes one request into header, common params and a little-endian binary body ending in a
 * CRC32. Body fields are positional, so their order must not change.
 */
public class MessageV44Encoder implements com.autonavi.a.a.a.c.encode.Encoder<com.autonavi.protocol.message.MessageV44> {
    /**
     * The holder class creates the single instance on first call, and JVM class initialization
     * makes that thread-safe.
     */
    public static MessageV44Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Always returns the new RequestEncoder and never lets an Exception escape, so callers must
     * check its result code: on REQ_ENC_ERROR no body is set, and on REQ_ENC_SIZE_ERROR the body
     * carries trailing zero padding.
     */
    @Override
    public com.autonavi.net.request.RequestEncoder encode(com.autonavi.protocol.message.MessageV44 protocol) {
        Charset charset = com.autonavi.protocol.message.MessageV44.charset;
        com.autonavi.net.request.RequestEncoder requestEncoder = new com.autonavi.net.request.RequestEncoder();
        // Becomes true only after the checksum is written and the buffer is exactly full; an
        // exception before that leaves it false, and the catch never reads it.
        boolean sizeMatches = false;
        try {
            // Each header setter takes the getter on the same line, and their names do not pair
            // up, so keep the pairing by line when editing.
            com.autonavi.net.request.RequestEncoder.RequestHeader requestHeader = new com.autonavi.net.request.RequestEncoder.RequestHeader();
            requestHeader.setGzipped(protocol.getChecksummed());
            requestHeader.setCompressed(protocol.getEncrypted());
            requestHeader.setResultCode(protocol.getHeader());
            requestHeader.setAcceptsGzip(protocol.getSecure());
            requestHeader.setResponseCompressed(protocol.getEnabled());
            requestHeader.setEncrypted(protocol.getCompressed());
            requestHeader.setAppIp(protocol.getHost());
            requestHeader.setSupportsOmac(protocol.getDebug());
            requestHeader.setOsInfo(protocol.getUser());
            requestHeader.setHost(protocol.getPassword());
            // A null x() is sent as the text "null". UTF-8 URL encoding keeps the header value
            // ASCII.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(protocol.getFilePath() == null ? "null" : protocol.getFilePath(), "UTF-8"));
            // Both objects are attached to the request before the body is built.
            com.autonavi.net.request.RequestEncoder.CommonParams commonParams = new com.autonavi.net.request.RequestEncoder.CommonParams();
            commonParams.setLanguage(protocol.getLanguage());
            commonParams.setResponseType(protocol.getFormat());
            commonParams.setQuality(protocol.getPaged());
            commonParams.setVersion(protocol.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // S() must equal the exact body length. If it is too small, BufferOverflowException is
            // reported as REQ_ENC_ERROR. If it is too large, zero bytes are left at the end and
            // the result is REQ_ENC_SIZE_ERROR.
            ByteBuffer allocate = ByteBuffer.allocate(protocol.encodedLength());
            // All shorts, ints and the checksum long below are written low byte first; for example
            // putShort(0x0102) writes 0x02 then 0x01.
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // The body opens with the version byte, then the two bytes of getInfo().getBits().
            allocate.put(protocol.getVersionByte());
            allocate.putShort(protocol.getInfo().getBits());
            // These ten strings go out back to back in the class charset with nothing added
            // between them here, so the reader depends on this exact order.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getTitle(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getAuthor(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getDescription(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getKeywords(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getCategory(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getSource(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getUrl(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getFilePath(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getNote(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getRemark(), allocate, charset);
            MacAddress extraData = protocol.getExtra();
            // A missing extra record becomes one 0 byte. Otherwise a size byte comes first,
            // followed by whatever writeTo emits.
            if (extraData == null) {
                allocate.put((byte) 0);
            } else {
                // The cast keeps only the low 8 bits of A().a().
                allocate.put((byte) protocol.getExtra().sizeInBytes());
                protocol.getExtra().writeTo(allocate);
            }
            // Three more strings follow the extra record, still in fixed order.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getCode(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getCaption(), allocate, charset);
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getTag(), allocate, charset);
            // E() and F() must be non-null, and so must G() when F() is Hardware. A null here
            // fails inside the try.
            allocate.put(protocol.getStatus().getCode());
            allocate.put(protocol.getSourceType().getCode());
            // Only the Hardware source carries the extra mode byte.
            if (protocol.getSourceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.Hardware) {
                allocate.put(protocol.getMode().getCode());
            }
            // Hardware and ThirdParty add 10 bytes here (two 4-byte scaled coordinates and a
            // 2-byte accuracy). Every other source adds none.
            if (protocol.getSourceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.Hardware || protocol.getSourceType() == com.autonavi.a.a.a.c.a.scanrecord.SensorSource.ThirdParty) {
                // The value is scaled and truncated toward zero: H() = 2.5 gives 3000000 and I() =
                // 2.5 gives 2500000. Out-of-range values clamp to the int limits.
                allocate.putInt((int) (protocol.getLatitude() * 1200000.0d));
                allocate.putInt((int) (protocol.getLongitude() * 1000000.0d));
                allocate.putShort(protocol.getAccuracy());
            }
            // The selector is 1 when K() is set, else 2 for L(), else 0. K() wins if both are set.
            // M() or its 0 byte follows only a nonzero selector.
            allocate.put(protocol.getGeometry() != null ? (byte) 1 : protocol.getShape() != null ? (byte) 2 : 0);
            if (protocol.getGeometry() != null) {
                protocol.getGeometry().write(allocate);
                // After the chosen record, detail is either written or replaced by one 0 byte. The
                // shape branch repeats this the same way.
                if (protocol.getDetail() == null) {
                    allocate.put((byte) 0);
                } else {
                    protocol.getDetail().write(allocate);
                }
            } else if (protocol.getShape() != null) {
                protocol.getShape().writeTo(allocate);
                if (protocol.getDetail() == null) {
                    allocate.put((byte) 0);
                } else {
                    protocol.getDetail().write(allocate);
                }
            }
            // Segment is the only record here with an explicit presence byte: 1 before its data,
            // or a lone 0.
            if (protocol.getSegment() != null) {
                allocate.put((byte) 1);
                protocol.getSegment().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // Region and trailer have no presence byte of their own. When absent, a single 0 byte
            // takes their place, and when present only their writeTo output appears.
            if (protocol.getRegion() != null) {
                protocol.getRegion().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            if (protocol.getTrailer() != null) {
                protocol.getTrailer().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // The summary string sits directly before the payload.
            com.autonavi.cipher.engine.codec.StringCodec.writeString(protocol.getSummary(), allocate, charset);
            if (protocol.getPayload() != null) {
                // The prefix is 16 bits, so R() must stay within 65535 bytes (32767 if read as
                // signed).
                allocate.putShort((short) protocol.getPayload().length);
                allocate.put(protocol.getPayload());
            } else {
                // A null payload and an empty array encode the same way, as two zero bytes.
                allocate.putShort((short) 0);
            }
            // The checksum covers every byte written so far. Anything added after it is unchecked.
            CRC32 crc32 = new CRC32();
            crc32.update(allocate.array(), 0, allocate.position());
            // The CRC fits in 32 bits, so the top four bytes are always zero.
            allocate.putLong(crc32.getValue());
            // The limit equals encodedLength(). For example, 100 allocated but 96 written leaves
            // position 96, and the array keeps four trailing zero bytes.
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // The array is handed over even when the size check fails.
            requestEncoder.setBody(allocate.array());
            // An underfill is the only size mismatch that reaches here, since an overfill throws
            // before the checksum is written.
            if (sizeMatches) {
                requestEncoder.setCode(com.autonavi.location.sdk.protocol.common.constant.ResultCode.SUCCESS);
            } else {
                requestEncoder.setCode(com.autonavi.location.sdk.protocol.common.constant.ResultCode.REQ_ENC_SIZE_ERROR);
            }
        } catch (Exception exception) {
            // Header and params set before the failure stay on the returned object.
            requestEncoder.setCode(com.autonavi.location.sdk.protocol.common.constant.ResultCode.REQ_ENC_ERROR.withCause(exception));
        }
        // The same object is returned on every path. Only its code differs, along with the body,
        // which is present after success or a size error.
        return requestEncoder;
    }

    /**
     * Loaded only when getInstance() first touches it, so that is when the single encoder is
     * built.
     */
    private static class InstanceHolder {
        private static final MessageV44Encoder INSTANCE = new MessageV44Encoder();
    }
}
