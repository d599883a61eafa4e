/*
 * Builds a RequestEncoder from a ServiceRequest in two stages. The first copies header flags and
 * values and common parameters. The second writes a body in little-endian order into a buffer
 * sized by encodedLength and ends it with a CRC32 of everything before it. The returned encoder's
 * code reports the outcome: REQ_ENC_ERROR if any step threw, REQ_ENC_SIZE_ERROR if the body fell
 * short of the buffer, otherwise SUCCESS.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.ServiceRequest;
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
 * 请求编码器
 */
public class RequestEncoderV3 implements Encoder<ServiceRequest> {

	/**
	 * The single instance is created when the JVM first initializes this holder class, which
	 * happens on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final RequestEncoderV3 INSTANCE = new RequestEncoderV3();
	}
	
	public static RequestEncoderV3 getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Exceptions inside the try block do not escape. They are stored as the cause of
	 * REQ_ENC_ERROR, and no body is set.
	 */
	@Override
	public RequestEncoder encode(ServiceRequest arg) {
		final Charset charset = ServiceRequest.CHARSET;
		final RequestEncoder encoder = new RequestEncoder();
		ByteBuffer buffer = null;
		try {
			RequestHeader header = new RequestHeader();
			header.setGzipped(arg.isSecure());
			header.setCompressed(arg.isCompressed());
			header.setResultCode(arg.getHeader());
			header.setResponseCompressed(arg.isOffline());
			header.setAcceptsGzip(arg.isDebug());
			header.setEncrypted(arg.isEncrypted());
			header.setAppIp(arg.getHost());
			header.setSupportsOmac(arg.isCached());
			header.setOsInfo(arg.getUserId());
			header.setHost(arg.getDeviceId());
			// A null OS version is sent as the text null, since URLEncoder does not accept null.
			header.putHeader("aps_s_src", URLEncoder.encode(arg.getOsVersion() == null ? "null" : arg.getOsVersion(), "UTF-8"));
			CommonParams params = new CommonParams();
			params.setLanguage(arg.getLanguage());
			params.setResponseType(arg.getFormat());
			params.setQuality(arg.isFlagN());
			params.setVersion(arg.getVersion());
			encoder.setHeader(header);
			encoder.setParams(params);
			// body
			buffer = ByteBuffer.allocate(arg.encodedLength());
			// This must be set before any short, int or long is written; otherwise those values
			// come out big-endian.
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(arg.getRequestVersion());
			buffer.putShort(arg.getDeviceInfo().getBits());
			StringCodec.writeString(arg.getMapVersion(), buffer, charset);
			StringCodec.writeString(arg.getSdkVersion(), buffer, charset);
			StringCodec.writeString(arg.getAppKey(), buffer, charset);
			StringCodec.writeString(arg.getPackageName(), buffer, charset);
			StringCodec.writeString(arg.getImsi(), buffer, charset);
			StringCodec.writeString(arg.getImei(), buffer, charset);
			StringCodec.writeString(arg.getMacAddress(), buffer, charset);
			StringCodec.writeString(arg.getOsVersion(), buffer, charset);
			StringCodec.writeString(arg.getDeviceModel(), buffer, charset);
			StringCodec.writeString(arg.getDeviceBrand(), buffer, charset);
			// A null extra-info block is one zero byte. Otherwise its size is written as one byte,
			// low 8 bits only, before its data.
			if (arg.getExtraInfo() == null) {
				buffer.put((byte)0);
			} else {
				buffer.put((byte)arg.getExtraInfo().sizeInBytes());
				arg.getExtraInfo().writeTo(buffer);
			}
			StringCodec.writeString(arg.getCellId(), buffer, charset);
			StringCodec.writeString(arg.getCellLac(), buffer, charset);
			StringCodec.writeString(arg.getWifiMac(), buffer, charset);
			StringCodec.writeString(arg.getWifiName(), buffer, charset);
			StringCodec.writeString(arg.getBssid(), buffer, charset);
			buffer.put(arg.getNetworkType().getCode());
			buffer.put(arg.getSourceKind().getCode());
			// A Hardware source adds a position-type byte. Hardware and ThirdParty add coordinates
			// that are scaled and truncated toward zero, so a longitude of 120.5 becomes
			// 120500000.
			if (arg.getSourceKind() == SensorSource.Hardware) {
				buffer.put(arg.getPositionType().getCode());
			}
			if (arg.getSourceKind() == SensorSource.Hardware || arg.getSourceKind() == SensorSource.ThirdParty) {
				buffer.putInt((int)(arg.getLatitude() * 1.2e6d));
				buffer.putInt((int)(arg.getLongitude() * 1.0e6d));
				buffer.putShort(arg.getAccuracy());
			}
			// 位置类型
			byte locationType = 0;
			// Cell info sets bit 1, and wifi info sets bit 2 only without cell info. A carrier
			// adds 8 and sensor info adds 4, so cell info plus sensor info gives 5.
			if (arg.getCellInfo() != null) {
				locationType |= 1;
			} else if (arg.getWifiInfo() != null) {
				locationType |= 2;
			}
			if (arg.getCarrier() != null) {
				locationType |= 8;
			}
			if (arg.getSensorInfo() != null) {
				locationType |= 4;
			}
			buffer.put(locationType);
			// CellInfo or WifiInfo
			if (arg.getCellInfo() != null) {
				arg.getCellInfo().writeTo(buffer);
				// The GPS block, or a zero byte, follows only when cell or wifi info was written.
				if (arg.getGpsInfo() == null) {
					buffer.put((byte)0); // gpsInfo == null
				} else {
					arg.getGpsInfo().write(buffer);
				}
			} else if (arg.getWifiInfo() != null) {
				arg.getWifiInfo().writeTo(buffer);
				if (arg.getGpsInfo() == null) {
					buffer.put((byte)0); // gpsInfo == null
				} else {
					arg.getGpsInfo().write(buffer);
				}
			}
			// The carrier string is written even when it is null; only flag bit 8 records whether
			// it existed.
			StringCodec.writeString(arg.getCarrier(), buffer, charset);
			if (arg.getSensorInfo() != null) {
				arg.getSensorInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getAppInfo() != null) {
				// Here a 1 marker precedes the data. The surrounding blocks use a lone zero byte
				// only for absence.
				buffer.put((byte)1);
				arg.getAppInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getBluetoothInfo() != null) {
				arg.getBluetoothInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getStatusInfo() != null) {
				arg.getStatusInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			StringCodec.writeString(arg.getCallbackUrl(), buffer, charset);
			if (arg.getLocationInfo() != null) {
				arg.getLocationInfo().write(buffer);
			} else {
				// These absent blocks write a two-byte zero rather than one byte.
				buffer.putShort((short)0);
			}
			if (arg.getNetworkInfo() != null) {
				arg.getNetworkInfo().writeTo(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getExtraData() != null) {
				arg.getExtraData().write(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getRawData() != null) {
				// The raw data gets a two-byte length prefix, and the short cast keeps only the
				// low 16 bits of its length.
				buffer.putShort((short)arg.getRawData().length);
				buffer.put(arg.getRawData());
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getSignature() != null) {
				arg.getSignature().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			StringCodec.writeString(arg.getSessionId(), buffer, charset);
			// The trailer is the last field before the checksum. A null trailer is a single zero
			// byte.
			if (arg.getTrailer() == null) {
				buffer.put((byte)0);
			} else {
				arg.getTrailer().writeTo(buffer);
			}
			// CRC32校验
			CRC32 crc32 = new CRC32();
			// The CRC spans the whole body written so far. It is appended as an 8-byte
			// little-endian long whose upper half is zero.
			crc32.update(buffer.array(), 0, buffer.position());
			buffer.putLong(crc32.getValue());
		} catch (Exception e) {
			encoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
			return encoder;
		}

		// No overflow occurred, but encodedLength was larger than the bytes written. The buffer,
		// including its unwritten tail, is still returned with the size error.
		if (!(buffer.position() == buffer.limit())) {
			encoder.setBody(buffer.array());
			encoder.setCode(ResultCode.REQ_ENC_SIZE_ERROR);
			return encoder;
		}

		encoder.setBody(buffer.array());
		encoder.setCode(ResultCode.SUCCESS);
		return encoder;
	}

}
