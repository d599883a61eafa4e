/*
 * Encodes a RouteRequest into a RequestEncoder in the same shape as the other packed encoders:
 * request flags and identifiers go to a RequestHeader and CommonParams, and the request's fields
 * are packed into a little-endian body whose size is fixed in advance by getEncodedLength.
 * Optional parts are written only when present, with zero placeholders otherwise, and the body
 * ends with a CRC32 of all earlier bytes. Callers read the outcome from the result code: SUCCESS
 * for an exact fit, REQ_ENC_SIZE_ERROR for a short body, REQ_ENC_ERROR when encoding throws.
 * Access goes through one shared, stateless instance.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.RouteRequest;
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
 * <p>
 * <b>功能：</b>实现RouteRequest类到RequestEncoder编码<br/>
 * </p>
 *
 * @see PackedRequestV3Encoder
 * @see PackedRequestEncoder
 */
public class PackedRequestV2Encoder implements Encoder<RouteRequest> {

    /**
     * Lazily created through the holder idiom; class initialization guarantees a single instance
     * without locking.
     */
    public static PackedRequestV2Encoder getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PackedRequestV2Encoder instance = new PackedRequestV2Encoder();
    }

    /**
     * Exceptions end encoding early: the returned result carries REQ_ENC_ERROR wrapping the cause,
     * and its body is never set.
     */
    @Override
    public RequestEncoder encode(RouteRequest inputMessage) {
        Charset charset = RouteRequest.CHARSET;
        RequestEncoder result = new RequestEncoder();
        byte[] data = null;
        boolean exactSize = false;
        ResultCode resultCode = ResultCode.SUCCESS;

        try {
            ByteBuffer buffer;
            RequestHeader header;
            CommonParams params;

            header = new RequestHeader();
            header.setGzipped(inputMessage.isEncrypted());
            header.setCompressed(inputMessage.isCached());
            header.setResultCode(inputMessage.getHeader());
            header.setAcceptsGzip(inputMessage.isSecure());
            header.setResponseCompressed(inputMessage.isVerified());
            header.setEncrypted(inputMessage.isOnline());
            header.setAppIp(inputMessage.getUserId());
            header.setSupportsOmac(inputMessage.isOffline());
            header.setOsInfo(inputMessage.getSessionId());
            header.setHost(inputMessage.getDeviceId());

            // A missing user agent is sent as the text "null" rather than omitted, so the header
            // is always present.
            String networkType = inputMessage.getUserAgent() == null ? "null" : inputMessage.getUserAgent();
            header.putHeader("aps_s_src", URLEncoder.encode(networkType, "UTF-8"));

            params = new CommonParams();
            params.setLanguage(inputMessage.getLanguage());
            params.setResponseType(inputMessage.getEncoding());
            params.setQuality(inputMessage.isCompressed());
            params.setVersion(inputMessage.getVersion());

            result.setHeader(header);
            result.setParams(params);

            // getEncodedLength must count every byte written below, including the 8-byte checksum,
            // or the size check at the end fails.
            buffer = ByteBuffer.allocate(inputMessage.getEncodedLength());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(inputMessage.getProtocolVersion());
            // getClientInfo() is dereferenced directly, so a null client info throws and ends in
            // REQ_ENC_ERROR.
            buffer.putShort(inputMessage.getClientInfo().getBits());
            StringCodec.writeString(inputMessage.getImei(), buffer, charset);
            StringCodec.writeString(inputMessage.getImsi(), buffer, charset);
            StringCodec.writeString(inputMessage.getPhoneModel(), buffer, charset);
            StringCodec.writeString(inputMessage.getOsVersion(), buffer, charset);
            StringCodec.writeString(inputMessage.getAppVersion(), buffer, charset);
            StringCodec.writeString(inputMessage.getPackageName(), buffer, charset);
            StringCodec.writeString(inputMessage.getChannel(), buffer, charset);
            StringCodec.writeString(inputMessage.getUserAgent(), buffer, charset);
            StringCodec.writeString(inputMessage.getLocale(), buffer, charset);
            StringCodec.writeString(inputMessage.getTimezone(), buffer, charset);
            if (inputMessage.getGeoLocation() == null) {
                buffer.put((byte) 0x00);
            } else {
                // One-byte size prefix: sizes above 255 keep only their low 8 bits through the
                // cast.
                buffer.put((byte) inputMessage.getGeoLocation().sizeInBytes());
                inputMessage.getGeoLocation().writeTo(buffer);
            }
            StringCodec.writeString(inputMessage.getNetworkType(), buffer, charset);
            StringCodec.writeString(inputMessage.getMac(), buffer, charset);
            StringCodec.writeString(inputMessage.getBluetoothMac(), buffer, charset);
            StringCodec.writeString(inputMessage.getSerialNumber(), buffer, charset);
            buffer.put(inputMessage.getPlatform().getCode());
            buffer.put(inputMessage.getLocationSource().getCode());
            // Source drives the layout: Hardware writes type, coordinates and precision (11
            // bytes), ThirdParty writes coordinates and precision (10 bytes), any other source
            // writes nothing here.
            if (inputMessage.getLocationSource() == SensorSource.Hardware) {
                buffer.put(inputMessage.getLocationType().getCode());
            }
            if (inputMessage.getLocationSource() == SensorSource.Hardware || inputMessage.getLocationSource() == SensorSource.ThirdParty) {
                // Scaling then casting truncates toward zero, so a longitude of 120.5 is stored as
                // 120500000.
                buffer.putInt(((int) (1.2E6 * inputMessage.getLatitude())));
                buffer.putInt(((int) (1.0E6 * inputMessage.getLongitude())));
                buffer.putShort(inputMessage.getPrecision());
            }
            //content flag
            byte flags = 0x00;
            // 0x01 and 0x02 are exclusive because Wi-Fi info is tested only when cell info is
            // null; request id and route options add 0x08 and 0x04, so cell info with both of
            // those gives 0x0D.
            if (inputMessage.getCellInfo() != null) {
                flags |= 0x01;
            } else if (inputMessage.getWifiInfo() != null) {
                flags |= 0x02;
            }
            if (inputMessage.getRequestId() != null) {
                flags |= 0x08;
            }
            if (inputMessage.getRouteOptions() != null) {
                flags |= 0x04;
            }
            buffer.put(flags);
            // With cell info present, Wi-Fi info is not written even if it exists; GPS info, or a
            // 0 byte, follows whichever block was chosen.
            if (inputMessage.getCellInfo() != null) {
                inputMessage.getCellInfo().writeTo(buffer);
                if (inputMessage.getGpsInfo() == null) {
                    buffer.put((byte) 0x00);
                } else {
                    inputMessage.getGpsInfo().write(buffer);
                }
            } else if (inputMessage.getWifiInfo() != null) {
                inputMessage.getWifiInfo().writeTo(buffer);
                if (inputMessage.getGpsInfo() == null) {
                    buffer.put((byte) 0x00);
                } else {
                    inputMessage.getGpsInfo().write(buffer);
                }
            }
            StringCodec.writeString(inputMessage.getRequestId(), buffer, charset);
            if (inputMessage.getRouteOptions() != null) {
                inputMessage.getRouteOptions().writeTo(buffer);
            } else {
                buffer.put((byte) 0x00);
            }
            // SubRequestA is the only section prefixed with a 1 presence byte here; the B and user
            // location sections write their own content or a single 0.
            if (inputMessage.getSubRequestA() != null) {
                buffer.put((byte) 1);
                inputMessage.getSubRequestA().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }
            if (inputMessage.getSubRequestB() != null) {
                inputMessage.getSubRequestB().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }
            if (inputMessage.getUserLocation() != null) {
                inputMessage.getUserLocation().writeTo(buffer);
            } else {
                buffer.put((byte) 0);
            }

            // From here on, absent sections use a two-byte zero short instead of a single zero
            // byte.
            StringCodec.writeString(inputMessage.getTraceId(), buffer, charset);
            if (inputMessage.getBoundsInfo() != null) {
                inputMessage.getBoundsInfo().write(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getSearchContext() != null) {
                inputMessage.getSearchContext().writeTo(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            if (inputMessage.getFilterInfo() != null) {
                inputMessage.getFilterInfo().write(buffer);
            } else {
                buffer.putShort((short) 0);
            }
            //payload
            if (inputMessage.getPayload() != null) {
                // The cast to short keeps the low 16 bits, so a 40000-byte payload gets prefix
                // -25536 while all 40000 bytes are still written.
                buffer.putShort((short) inputMessage.getPayload().length);
                buffer.put(inputMessage.getPayload());
            } else {
                buffer.putShort((short) 0);
            }

            // checksum over everything written so far
            CRC32 crc32 = new CRC32();
            // Covers only the body bytes written so far; header and params are not included in the
            // checksum.
            crc32.update(buffer.array(), 0, buffer.position());
            // getValue is at most 32 bits, so the low-byte-first long puts the checksum in the
            // first four bytes and zeros in the last four.
            buffer.putLong(crc32.getValue());
            // A false result here means getEncodedLength overcounted; undercounting would already
            // have thrown BufferOverflowException.
            exactSize = (buffer.position() == buffer.limit());

            // Taken before the size check, so a short body is still returned, padded with trailing
            // zero bytes to the allocated length.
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
