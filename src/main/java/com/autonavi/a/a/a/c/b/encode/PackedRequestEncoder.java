/*
 * Turns a ProtocolMessage into a RequestEncoder by copying message flags and identifiers into a
 * RequestHeader and CommonParams, then packing the message fields into a little-endian binary body
 * sized by computeLength. Fields go in a fixed order, absent optional parts become zero
 * placeholders, and a CRC32 over all preceding bytes closes the body. The result code is SUCCESS
 * only when the writes exactly fill the buffer, REQ_ENC_SIZE_ERROR when they fall short, and
 * REQ_ENC_ERROR when any step throws. One shared instance serves all callers, since encode keeps
 * nothing in fields.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.ProtocolMessage;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.net.request.RequestEncoder.CommonParams;
import com.autonavi.net.request.RequestEncoder.RequestHeader;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class PackedRequestEncoder implements Encoder<ProtocolMessage> {

    /**
     * The holder class is initialized by the JVM on the first call, so the instance is created
     * lazily and only once, even with concurrent callers.
     */
    public static PackedRequestEncoder getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PackedRequestEncoder instance = new PackedRequestEncoder();
    }

    /**
     * Any exception, for example a null getClientInfo() or a write past the buffer when
     * computeLength is too small, yields a result with REQ_ENC_ERROR and no body or size check.
     */
    @Override
    public RequestEncoder encode(ProtocolMessage inputMessage) {
        Charset charset = ProtocolMessage.charset;
        RequestEncoder result = new RequestEncoder();
        byte[] data = null;
        boolean exactSize = false;
        ResultCode resultCode = ResultCode.SUCCESS;

        try {
            ByteBuffer buffer;
            RequestHeader header;
            CommonParams params;

            header = new RequestHeader();
            header.setGzipped(inputMessage.isSecure());
            header.setCompressed(inputMessage.isNeedResponse());
            header.setResultCode(inputMessage.getHeader());
            header.setAcceptsGzip(inputMessage.isKeepAlive());
            header.setResponseCompressed(inputMessage.isCompressed());
            header.setEncrypted(inputMessage.isEncrypted());
            header.setAppIp(inputMessage.getUserId());
            header.setSupportsOmac(inputMessage.isVerbose());
            header.setOsInfo(inputMessage.getToken());
            header.setHost(inputMessage.getSessionId());

            // A null value is sent as the literal text "null", URL-encoded as UTF-8 like any other
            // value.
            String networkType = inputMessage.getMacAddress() == null ? "null" : inputMessage.getMacAddress();
            header.putHeader("aps_s_src", URLEncoder.encode(networkType, "UTF-8"));

            params = new CommonParams();
            params.setLanguage(inputMessage.getLanguage());
            params.setResponseType(inputMessage.getFormat());
            params.setQuality(inputMessage.isGzip());
            params.setVersion(inputMessage.getVersion());

            result.setHeader(header);
            result.setParams(params);

            // Every write below must be counted by computeLength: writing more throws into the
            // catch block, writing less leaves unused zero bytes and a size error.
            buffer = ByteBuffer.allocate(inputMessage.computeLength());
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(inputMessage.getVersion6());
            buffer.putShort(inputMessage.getClientInfo().getBits());
            StringCodec.writeString(inputMessage.getAppName(), buffer, charset);
            StringCodec.writeString(inputMessage.getAppVersion(), buffer, charset);
            StringCodec.writeString(inputMessage.getChannel(), buffer, charset);
            StringCodec.writeString(inputMessage.getPackageName(), buffer, charset);
            StringCodec.writeString(inputMessage.getDeviceId(), buffer, charset);
            StringCodec.writeString(inputMessage.getImei(), buffer, charset);
            StringCodec.writeString(inputMessage.getImsi(), buffer, charset);
            StringCodec.writeString(inputMessage.getMacAddress(), buffer, charset);
            StringCodec.writeString(inputMessage.getModel(), buffer, charset);
            StringCodec.writeString(inputMessage.getOsVersion(), buffer, charset);
            if (inputMessage.getLocationInfo() == null) {
                buffer.put((byte) 0x00);
            } else {
                // The length prefix is a single byte, so the cast keeps only the low 8 bits; a
                // size of 300 would be written as 44.
                buffer.put((byte) inputMessage.getLocationInfo().sizeInBytes());
                inputMessage.getLocationInfo().writeTo(buffer);
            }
            StringCodec.writeString(inputMessage.getCarrier(), buffer, charset);
            StringCodec.writeString(inputMessage.getBrand(), buffer, charset);
            StringCodec.writeString(inputMessage.getManufacturer(), buffer, charset);
            StringCodec.writeString(inputMessage.getNetworkType(), buffer, charset);
            buffer.put(inputMessage.getPlatformType().getCode());
            buffer.put(inputMessage.getSourceType().getCode());
            // Only a Hardware source adds a position type byte; Hardware and ThirdParty both add
            // the 10-byte coordinate block below, other sources add neither.
            if (inputMessage.getSourceType() == SensorSource.Hardware) {
                buffer.put(inputMessage.getPositionType().getCode());
            }
            if (inputMessage.getSourceType() == SensorSource.Hardware || inputMessage.getSourceType() == SensorSource.ThirdParty) {
                // The int cast truncates toward zero after scaling, so a longitude of 116.5 is
                // stored as 116500000.
                buffer.putInt(((int) (1.2E6 * inputMessage.getLatitude())));
                buffer.putInt(((int) (1.0E6 * inputMessage.getLongitude())));
                buffer.putShort(inputMessage.getPrecision());
            }
            //content flag
            byte flags = 0x00;
            // The secondary location is checked only when the primary is null, so at most one of
            // 0x01 and 0x02 is set; a primary location plus route info gives 0x05.
            if (inputMessage.getPrimaryLocation() != null) {
                flags |= 0x01;
            } else if (inputMessage.getSecondaryLocation() != null) {
                flags |= 0x02;
            }
            if (inputMessage.getHost() != null) {
                flags |= 0x08;
            }
            if (inputMessage.getRouteInfo() != null) {
                flags |= 0x04;
            }
            buffer.put(flags);
            // Mirrors the flag logic so the written block matches the bit set; with neither
            // location, no extra-info byte is written at all.
            if (inputMessage.getPrimaryLocation() != null) {
                inputMessage.getPrimaryLocation().writeTo(buffer);
                if (inputMessage.getExtraInfo() == null) {
                    buffer.put((byte) 0x00);
                } else {
                    inputMessage.getExtraInfo().write(buffer);
                }
            } else if (inputMessage.getSecondaryLocation() != null) {
                inputMessage.getSecondaryLocation().writeTo(buffer);
                if (inputMessage.getExtraInfo() == null) {
                    buffer.put((byte) 0x00);
                } else {
                    inputMessage.getExtraInfo().write(buffer);
                }
            }
            // Written regardless of the 0x08 flag, leaving any null handling to StringCodec.
            StringCodec.writeString(inputMessage.getHost(), buffer, charset);
            if (inputMessage.getRouteInfo() != null) {
                inputMessage.getRouteInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0x00);
            }
            // Traffic info alone gets an explicit 1 marker before its content; other absent
            // sections become a 0 byte, or a zero short from grid info on.
            if (inputMessage.getTrafficInfo() != null) {
                buffer.put((byte) 1);
                inputMessage.getTrafficInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }
            if (inputMessage.getSensorInfo() != null) {
                inputMessage.getSensorInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }
            if (inputMessage.getScanInfo() != null) {
                inputMessage.getScanInfo().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }
            StringCodec.writeString(inputMessage.getSdkVersion(), buffer, charset);
            if (inputMessage.getGridInfo() != null) {
                inputMessage.getGridInfo().write(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getPoiInfo() != null) {
                inputMessage.getPoiInfo().writeTo(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getPayload() != null) {
                // The prefix is a short, so a payload over 32767 bytes gets a wrapped length while
                // all its bytes are still written.
                buffer.putShort((short) inputMessage.getPayload().length);
                buffer.put(inputMessage.getPayload());
            } else {
                buffer.putShort((short) 0);
            }
            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // The range ends at the current position, so the checksum excludes itself and covers
            // only the body, not the header or params.
            crc32.update(buffer.array(), 0, buffer.position());
            // CRC32 values fit in 32 bits, so with little-endian order the last four of these
            // eight bytes are always zero.
            buffer.putLong(crc32.getValue());
            exactSize = (buffer.position() == buffer.limit());
            // array() returns the whole allocated array, so a body shorter than computeLength
            // keeps its trailing zeros.
            data = buffer.array();

        } catch (Exception e) {
            result.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            return result;
        }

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
