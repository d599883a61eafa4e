/*
 * Packs a ProtocolPacket into a RequestEncoder: packet flags and ids become a RequestHeader and
 * CommonParams, and the packet's fields are written into a little-endian ByteBuffer sized by
 * getEncodedLength. The write order defines the body layout, absent optional parts are replaced by
 * zero bytes or zero shorts, and a CRC32 of the preceding bytes is appended. The outcome is
 * reported through the result code rather than thrown: SUCCESS for an exact fit,
 * REQ_ENC_SIZE_ERROR for leftover capacity, REQ_ENC_ERROR for any exception. Callers share one
 * instance, as encode stores no state.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.ProtocolPacket;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.net.request.RequestEncoder.CommonParams;
import com.autonavi.net.request.RequestEncoder.RequestHeader;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * @see PackedRequestV2Encoder
 * @see PackedRequestEncoder
 */
public class PackedRequestV3Encoder implements Encoder<ProtocolPacket> {

    /**
     * Holder idiom: the JVM creates the instance when SingletonHolder is first initialized, which
     * happens on the first call.
     */
    public static PackedRequestV3Encoder getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PackedRequestV3Encoder instance = new PackedRequestV3Encoder();
    }

    /**
     * Returns a result in all cases; an exception such as a NullPointerException from
     * getExtraInfo() or getFixType() becomes REQ_ENC_ERROR with the cause attached.
     */
    @Override
    public RequestEncoder encode(ProtocolPacket inputMessage) {
        Charset charset = ProtocolPacket.charset;
        RequestEncoder result = new RequestEncoder();
        byte[] data = null;
        boolean exactSize = false;
        ResultCode resultCode = ResultCode.SUCCESS;

        try {
            ByteBuffer buffer;
            RequestHeader header;
            CommonParams params;

            header = new RequestHeader();
            header.setGzipped(inputMessage.isReliable());
            header.setCompressed(inputMessage.isSigned());
            header.setResultCode(inputMessage.getHeader());
            header.setAcceptsGzip(inputMessage.isCached());
            header.setResponseCompressed(inputMessage.isCompressed());
            header.setEncrypted(inputMessage.isEncrypted());
            header.setAppIp(inputMessage.getToken());
            header.setSupportsOmac(inputMessage.isDebug());
            header.setOsInfo(inputMessage.getClientId());
            header.setHost(inputMessage.getClientKey());

            // The same value is URL-encoded for the header and written raw into the body further
            // down; null becomes the text "null" only in the header.
            String networkType = inputMessage.getNetworkType() == null ? "null" : inputMessage.getNetworkType();
            header.putHeader("aps_s_src", URLEncoder.encode(networkType, "UTF-8"));

            params = new CommonParams();
            params.setLanguage(inputMessage.getLanguage());
            params.setResponseType(inputMessage.getPayloadFormat());
            params.setQuality(inputMessage.isGzip());
            params.setVersion(inputMessage.getVersion());

            result.setHeader(header);
            result.setParams(params);

            // The encoded length is taken as the exact body size, checksum included; see the
            // position check after the CRC.
            buffer = ByteBuffer.allocate(inputMessage.getEncodedLength());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(inputMessage.getProtocolVersion());
            // Two-byte bit field, stored low byte first because of the order set above.
            buffer.putShort(inputMessage.getExtraInfo().getBits());
            StringCodec.writeString(inputMessage.getImei(), buffer, charset);
            StringCodec.writeString(inputMessage.getImsi(), buffer, charset);
            StringCodec.writeString(inputMessage.getMac(), buffer, charset);
            StringCodec.writeString(inputMessage.getOsVersion(), buffer, charset);
            StringCodec.writeString(inputMessage.getModel(), buffer, charset);
            StringCodec.writeString(inputMessage.getBrand(), buffer, charset);
            StringCodec.writeString(inputMessage.getScreen(), buffer, charset);
            StringCodec.writeString(inputMessage.getNetworkType(), buffer, charset);
            StringCodec.writeString(inputMessage.getOperator(), buffer, charset);
            StringCodec.writeString(inputMessage.getAppVersion(), buffer, charset);
            if (inputMessage.getCellInfo() == null) {
                buffer.put((byte) 0x00);
            } else {
                // A single length byte precedes the cell info, so only sizes up to 255 round-trip
                // unchanged through the cast.
                buffer.put((byte) inputMessage.getCellInfo().sizeInBytes());
                inputMessage.getCellInfo().writeTo(buffer);
            }
            StringCodec.writeString(inputMessage.getCityCode(), buffer, charset);
            StringCodec.writeString(inputMessage.getAdCode(), buffer, charset);
            StringCodec.writeString(inputMessage.getPoiId(), buffer, charset);
            StringCodec.writeString(inputMessage.getPoiName(), buffer, charset);
            StringCodec.writeString(inputMessage.getAddress(), buffer, charset);
            buffer.put(inputMessage.getFixType().getCode());
            buffer.put(inputMessage.getPositionSource().getCode());
            // Hardware positions add a mode byte ahead of the coordinates; ThirdParty positions
            // get coordinates and accuracy without it.
            if (inputMessage.getPositionSource() == SensorSource.Hardware) {
                buffer.put(inputMessage.getLocationMode().getCode());
            }
            if (inputMessage.getPositionSource() == SensorSource.Hardware || inputMessage.getPositionSource() == SensorSource.ThirdParty) {
                buffer.putInt(((int) (1.2E6 * inputMessage.getLatitude())));
                // Truncated toward zero by the cast, with sign kept: a longitude of -73.5 is
                // stored as -73500000.
                buffer.putInt(((int) (1.0E6 * inputMessage.getLongitude())));
                buffer.putShort(inputMessage.getAccuracy());
            }
            //content flag
            byte flags = 0x00;
            // Only one location bit is possible, cell station winning over Wi-Fi; SDK version sets
            // 0x08 and route info 0x04, so Wi-Fi plus SDK version gives 0x0A.
            if (inputMessage.getCellStation() != null) {
                flags |= 0x01;
            } else if (inputMessage.getWifiInfo() != null) {
                flags |= 0x02;
            }
            if (inputMessage.getSdkVersion() != null) {
                flags |= 0x08;
            }
            if (inputMessage.getRouteInfo() != null) {
                flags |= 0x04;
            }
            buffer.put(flags);
            // Sensor info, or a 0 byte in its place, is written only after a cell or Wi-Fi block;
            // with neither, both are skipped.
            if (inputMessage.getCellStation() != null) {
                inputMessage.getCellStation().writeTo(buffer);
                if (inputMessage.getSensorInfo() == null) {
                    buffer.put((byte) 0x00);
                } else {
                    inputMessage.getSensorInfo().write(buffer);
                }
            } else if (inputMessage.getWifiInfo() != null) {
                inputMessage.getWifiInfo().writeTo(buffer);
                if (inputMessage.getSensorInfo() == null) {
                    buffer.put((byte) 0x00);
                } else {
                    inputMessage.getSensorInfo().write(buffer);
                }
            }
            // Written unconditionally; the 0x08 bit above is set only when this value is non-null.
            StringCodec.writeString(inputMessage.getSdkVersion(), buffer, charset);
            if (inputMessage.getRouteInfo() != null) {
                inputMessage.getRouteInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0x00);
            }

            // Traffic info carries a leading 1 byte before its own encoding; POI and navigation
            // info below do not, so their writeTo output starts directly.
            if (inputMessage.getTrafficInfo() != null) {
                buffer.put((byte) 1);
                inputMessage.getTrafficInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }

            if (inputMessage.getPoiInfo() != null) {
                inputMessage.getPoiInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }

            if (inputMessage.getNavInfo() != null) {
                inputMessage.getNavInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0);

            }

            StringCodec.writeString(inputMessage.getChannel(), buffer, charset);

            // Absent bounds, point and map info each cost two zero bytes, unlike the single zero
            // byte used for the sections above.
            if (inputMessage.getBoundsInfo() != null) {
                inputMessage.getBoundsInfo().write(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getPointInfo() != null) {
                inputMessage.getPointInfo().writeTo(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getMapInfo() != null) {
                inputMessage.getMapInfo().write(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getPayload() != null) {
                // Length is cast to short, so only payloads up to 32767 bytes get a matching
                // positive prefix.
                buffer.putShort((short) inputMessage.getPayload().length);
                buffer.put(inputMessage.getPayload());
            } else {
                buffer.putShort((short) 0);
            }

            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // Reads the backing array directly, which works because ByteBuffer.allocate gives a
            // heap buffer starting at offset 0.
            crc32.update(buffer.array(), 0, buffer.position());
            // Eight bytes, little-endian, with the upper four always zero since CRC32 values are
            // 32-bit.
            buffer.putLong(crc32.getValue());
            exactSize = (buffer.position() == buffer.limit());

            // The full backing array, so any unused capacity from an overlong getEncodedLength
            // ends up as trailing zeros in the body.
            data = buffer.array();

        } catch (Exception e) {
            result.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            return result;
        }

        // A short body is not discarded: it is attached below with REQ_ENC_SIZE_ERROR instead of
        // SUCCESS.
        if (exactSize) {
            resultCode = ResultCode.SUCCESS;
        } else {
            resultCode = ResultCode.REQ_ENC_SIZE_ERROR;
        }

        result.setBody(data);
        result.setCode(resultCode);
        return result;
    }
}
