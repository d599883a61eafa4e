/*
 * Turns a MessageV43 into a RequestEncoder in one pass. Header flags and common parameters are
 * copied from the message. Its fields are then written in a fixed order into a little-endian
 * buffer whose size the message computes itself, and a CRC32 of those bytes is appended. The
 * result code reports success, a size mismatch or a caught exception, so a caller must read it
 * before trusting the body. The encoder keeps no fields, so its one shared instance carries no
 * state from one call to the next.
 */
package com.autonavi.sdk.core.net.protocol.encode.impl;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.MessageV43;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class MessageV43Encoder implements Encoder<MessageV43> {
    /**
     * Returns the single shared encoder; the holder class, and with it the instance, is
     * initialized on the first call.
     */
    public static MessageV43Encoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MessageV43Encoder INSTANCE = new MessageV43Encoder();
    }

    /**
     * Any exception is caught and returned as REQ_ENC_ERROR with its cause and no body. Examples
     * are URLEncoder's checked exception or a BufferOverflowException when the writes need more
     * than encodedLength bytes. Header and params are already attached if the failure comes after
     * they are set.
     */
    @Override
    public RequestEncoder encode(MessageV43 messageV43) {
        Charset charset = MessageV43.charset;
        RequestEncoder requestEncoder = new RequestEncoder();
        boolean sizeMatches = false;
        byte[] body;
        try {
            RequestEncoder.RequestHeader requestHeader = new RequestEncoder.RequestHeader();
            requestHeader.setGzipped(messageV43.getChecksummed());
            requestHeader.setCompressed(messageV43.getEncrypted());
            requestHeader.setResultCode(messageV43.getHeader());
            requestHeader.setAcceptsGzip(messageV43.getSecure());
            requestHeader.setResponseCompressed(messageV43.getEnabled());
            requestHeader.setEncrypted(messageV43.getCompressed());
            requestHeader.setAppIp(messageV43.getHost());
            requestHeader.setSupportsOmac(messageV43.getDebug());
            requestHeader.setOsInfo(messageV43.getUser());
            requestHeader.setHost(messageV43.getPassword());
            // The source header carries the URL-encoded file path, and a null path is sent as the
            // literal text null.
            requestHeader.putHeader("aps_s_src", URLEncoder.encode(messageV43.getFilePath() == null ? "null" : messageV43.getFilePath(), "UTF-8"));
            RequestEncoder.CommonParams commonParams = new RequestEncoder.CommonParams();
            commonParams.setLanguage(messageV43.getLanguage());
            commonParams.setResponseType(messageV43.getFormat());
            commonParams.setQuality(messageV43.getPaged());
            commonParams.setVersion(messageV43.getVersion());
            requestEncoder.setHeader(requestHeader);
            requestEncoder.setParams(commonParams);
            // encodedLength must equal the exact byte count of every write below, including the
            // 8-byte checksum. ByteBuffer.allocate zero-fills, so a count that is too large leaves
            // trailing zeros instead of throwing.
            int computeEncodedLength = messageV43.encodedLength();
            ByteBuffer allocate = ByteBuffer.allocate(computeEncodedLength);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // Offset 0 holds the version byte and offsets 1 to 2 the info bits, low byte first, so
            // the first string starts at offset 3.
            allocate.put(messageV43.getVersionByte());
            allocate.putShort(messageV43.getInfo().getBits());
            // StringCodec decides how many bytes each string takes and how a null string is
            // written; every string here uses the message's own charset.
            StringCodec.writeString(messageV43.getTitle(), allocate, charset);
            StringCodec.writeString(messageV43.getAuthor(), allocate, charset);
            StringCodec.writeString(messageV43.getDescription(), allocate, charset);
            StringCodec.writeString(messageV43.getKeywords(), allocate, charset);
            StringCodec.writeString(messageV43.getCategory(), allocate, charset);
            StringCodec.writeString(messageV43.getSource(), allocate, charset);
            StringCodec.writeString(messageV43.getUrl(), allocate, charset);
            StringCodec.writeString(messageV43.getFilePath(), allocate, charset);
            StringCodec.writeString(messageV43.getNote(), allocate, charset);
            StringCodec.writeString(messageV43.getRemark(), allocate, charset);
            // Extra is a one-byte size followed by its content, or a single 0 byte when absent;
            // the (byte) cast keeps only the low 8 bits of sizeInBytes.
            if (messageV43.getExtra() == null) {
                allocate.put((byte) 0);
            } else {
                allocate.put((byte) messageV43.getExtra().sizeInBytes());
                messageV43.getExtra().writeTo(allocate);
            }
            StringCodec.writeString(messageV43.getCode(), allocate, charset);
            StringCodec.writeString(messageV43.getCaption(), allocate, charset);
            StringCodec.writeString(messageV43.getTag(), allocate, charset);
            // Status and source type take one byte each, and the source type decides which
            // optional blocks follow. A Hardware source adds 1 + 10 bytes here, for 13 in all,
            // ThirdParty adds 10 for 12, and any other source stops at 2.
            allocate.put(messageV43.getStatus().getCode());
            allocate.put(messageV43.getSourceType().getCode());
            // Only the Hardware source adds a mode byte.
            if (messageV43.getSourceType() == SensorSource.Hardware) {
                allocate.put(messageV43.getMode().getCode());
            }
            // Hardware and ThirdParty add two 4-byte ints and a 2-byte accuracy. Each coordinate
            // is multiplied by its factor and truncated toward zero, so latitude 30.5 becomes
            // 36600000 and longitude 120.25 becomes 120250000.
            if (messageV43.getSourceType() == SensorSource.Hardware || messageV43.getSourceType() == SensorSource.ThirdParty) {
                allocate.putInt((int) (messageV43.getLatitude() * 1200000.0d));
                allocate.putInt((int) (messageV43.getLongitude() * 1000000.0d));
                allocate.putShort(messageV43.getAccuracy());
            }
            // The tag byte is 1 when geometry is present, 2 when only shape is, and 0 when neither
            // is. Geometry wins if both are set, and a 0 tag is followed by nothing, not even a
            // detail byte.
            allocate.put(messageV43.getGeometry() != null ? (byte) 1 : messageV43.getShape() != null ? (byte) 2 : 0);
            if (messageV43.getGeometry() != null) {
                messageV43.getGeometry().write(allocate);
                // Detail writes its own bytes after the geometry or shape, or a single 0 byte
                // takes its place when it is null.
                if (messageV43.getDetail() == null) {
                    allocate.put((byte) 0);
                } else {
                    messageV43.getDetail().write(allocate);
                }
            } else if (messageV43.getShape() != null) {
                messageV43.getShape().writeTo(allocate);
                if (messageV43.getDetail() == null) {
                    allocate.put((byte) 0);
                } else {
                    messageV43.getDetail().write(allocate);
                }
            }
            // Segment gets an explicit presence byte: 1 followed by its content, or just 0.
            if (messageV43.getSegment() != null) {
                allocate.put((byte) 1);
                messageV43.getSegment().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            // Region has no presence byte from this code: a present region writes only its own
            // content, and a null one is a single 0 byte.
            if (messageV43.getRegion() != null) {
                messageV43.getRegion().writeTo(allocate);
            } else {
                allocate.put((byte) 0);
            }
            StringCodec.writeString(messageV43.getSummary(), allocate, charset);
            // The payload is prefixed by its length as a 2-byte little-endian value whose (short)
            // cast keeps only the low 16 bits; a null payload is just two zero bytes.
            if (messageV43.getPayload() != null) {
                allocate.putShort((short) messageV43.getPayload().length);
                allocate.put(messageV43.getPayload());
            } else {
                allocate.putShort((short) 0);
            }
            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // The CRC covers offset 0 up to the current position, which is everything from the
            // version byte through the payload.
            crc32.update(allocate.array(), 0, allocate.position());
            // getValue lies between 0 and 2^32 - 1, so of the 8 little-endian bytes written the
            // last 4 are always zero.
            allocate.putLong(crc32.getValue());
            // the precomputed length must be filled exactly
            if (allocate.position() == allocate.limit()) {
                sizeMatches = true;
            }
            // array() returns the whole backing array of encodedLength bytes, so on a size
            // mismatch the zero-filled tail is part of the body.
            body = allocate.array();
        } catch (Exception e) {
            requestEncoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            return requestEncoder;
        }
        // The body is attached on both size outcomes, so only the code tells a caller whether the
        // byte count matched.
        requestEncoder.setBody(body);
        if (sizeMatches) {
            requestEncoder.setCode(ResultCode.SUCCESS);
        } else {
            requestEncoder.setCode(ResultCode.REQ_ENC_SIZE_ERROR);
        }
        return requestEncoder;
    }
}
