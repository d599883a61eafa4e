/*
 * Encodes a NavRequest into a RequestEncoder: header fields and common parameters first, then a
 * binary body written in little-endian order. The body goes into a buffer sized by computeSize,
 * and its CRC32 is appended at the end. Any exception while encoding becomes REQ_ENC_ERROR. A body
 * that does not fill the buffer becomes REQ_ENC_SIZE_ERROR. Otherwise the code is SUCCESS.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.NavRequest;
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
public class RequestEncoderV2 implements Encoder<NavRequest> {

	/**
	 * The JVM initializes this holder class only once, on first access, so every getInstance call
	 * returns the same encoder.
	 */
	private static class InstanceHolder {
		private static final RequestEncoderV2 INSTANCE = new RequestEncoderV2();
	}
	
	public static RequestEncoderV2 getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public RequestEncoder encode(NavRequest arg) {
		final Charset charset = NavRequest.charset;
		final RequestEncoder encoder = new RequestEncoder();
		ByteBuffer buffer = null;
		try {
			RequestHeader header = new RequestHeader();
			header.setGzipped(arg.isCached());
			header.setCompressed(arg.isPaged());
			header.setResultCode(arg.getClientInfo());
			header.setResponseCompressed(arg.isCompressed());
			header.setAcceptsGzip(arg.isSecure());
			header.setEncrypted(arg.isEncrypted());
			header.setAppIp(arg.getToken());
			header.setSupportsOmac(arg.isVerbose());
			header.setOsInfo(arg.getUserId());
			header.setHost(arg.getSessionKey());
			// A null network type is replaced by the text null because URLEncoder rejects null
			// input.
			header.putHeader("aps_s_src", URLEncoder.encode(arg.getNetworkType() == null ? "null" : arg.getNetworkType(), "UTF-8"));
			CommonParams params = new CommonParams();
			params.setLanguage(arg.getLanguage());
			params.setResponseType(arg.getFormat());
			params.setQuality(arg.isGzipped());
			params.setVersion(arg.getVersion());
			encoder.setHeader(header);
			encoder.setParams(params);
			// body
			buffer = ByteBuffer.allocate(arg.computeSize());
			// This must come before the first multi-byte write, because a new ByteBuffer is
			// big-endian.
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(arg.getVersion8());
			buffer.putShort(arg.getDeviceInfo().getBits());
			StringCodec.writeString(arg.getImei(), buffer, charset);
			StringCodec.writeString(arg.getImsi(), buffer, charset);
			StringCodec.writeString(arg.getMac(), buffer, charset);
			StringCodec.writeString(arg.getModel(), buffer, charset);
			StringCodec.writeString(arg.getOsVersion(), buffer, charset);
			StringCodec.writeString(arg.getBrand(), buffer, charset);
			StringCodec.writeString(arg.getScreenSize(), buffer, charset);
			StringCodec.writeString(arg.getNetworkType(), buffer, charset);
			StringCodec.writeString(arg.getCarrier(), buffer, charset);
			StringCodec.writeString(arg.getLocale(), buffer, charset);
			// An absent extra-info block is a single zero byte. A present one is a one-byte
			// length, truncated to its low 8 bits, followed by its data.
			if (arg.getExtraInfo() == null) {
				buffer.put((byte)0);
			} else {
				buffer.put((byte)arg.getExtraInfo().sizeInBytes());
				arg.getExtraInfo().writeTo(buffer);
			}
			StringCodec.writeString(arg.getIpAddress(), buffer, charset);
			StringCodec.writeString(arg.getBssid(), buffer, charset);
			StringCodec.writeString(arg.getSsid(), buffer, charset);
			StringCodec.writeString(arg.getCellId(), buffer, charset);
			StringCodec.writeString(arg.getLac(), buffer, charset);
			buffer.put(arg.getSourceType().getCode());
			buffer.put(arg.getPlatform().getCode());
			// Only the Hardware platform adds a precision code byte. Hardware and ThirdParty both
			// add two scaled int coordinates and a short accuracy, 10 bytes in all.
			if (arg.getPlatform() == SensorSource.Hardware) {
				buffer.put(arg.getPrecision().getCode());
			}
			if (arg.getPlatform() == SensorSource.Hardware || arg.getPlatform() == SensorSource.ThirdParty) {
				buffer.putInt((int)(arg.getLatitude() * 1.2e6d));
				buffer.putInt((int)(arg.getLongitude() * 1.0e6d));
				buffer.putShort(arg.getAccuracy());
			}
			// 位置类型
			byte locationType = 0;
			// The flag byte sets 1 for location info, or 2 for cell info only when location info
			// is absent. It sets 8 if a referer exists and 4 if a base station exists; a referer
			// with cell info gives 2|8 = 10.
			if (arg.getLocationInfo() != null) {
				locationType |= 1;
			} else if (arg.getCellInfo() != null) {
				locationType |= 2;
			}
			if (arg.getReferer() != null) {
				locationType |= 8;
			}
			if (arg.getBaseStation() != null) {
				locationType |= 4;
			}
			buffer.put(locationType);
			if (arg.getLocationInfo() != null) {
				arg.getLocationInfo().writeTo(buffer);
				// Whichever primary block was written is followed by wifi info or a zero byte.
				// With neither block present, no bytes are written here.
				if (arg.getWifiInfo() == null) {
					buffer.put((byte)0);
				} else {
					arg.getWifiInfo().write(buffer);
				}
			} else if (arg.getCellInfo() != null) {
				arg.getCellInfo().writeTo(buffer);
				if (arg.getWifiInfo() == null) {
					buffer.put((byte)0);
				} else {
					arg.getWifiInfo().write(buffer);
				}
			}
			StringCodec.writeString(arg.getReferer(), buffer, charset);
			if (arg.getBaseStation() != null) {
				arg.getBaseStation().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getRouteInfo() != null) {
				// This block alone is preceded by a 1 marker. The other optional blocks write only
				// a zero byte when absent.
				buffer.put((byte)1);
				arg.getRouteInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getSceneInfo() != null) {
				arg.getSceneInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getTileInfo() != null) {
				arg.getTileInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			StringCodec.writeString(arg.getCallerName(), buffer, charset);
			if (arg.getMapState() != null) {
				arg.getMapState().write(buffer);
			} else {
				// From here, absent blocks take a two-byte zero instead of one byte. Changing
				// either placeholder width shifts everything after it.
				buffer.putShort((short)0);
			}
			if (arg.getViewport() != null) {
				arg.getViewport().writeTo(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getLayerInfo() != null) {
				arg.getLayerInfo().write(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getPayload() != null) {
				// The payload length is written as a short, and the cast keeps only the low 16
				// bits of the array length.
				buffer.putShort((short)arg.getPayload().length);
				buffer.put(arg.getPayload());
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getExtraBlob() != null) {
				arg.getExtraBlob().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			StringCodec.writeString(arg.getRemark(), buffer, charset);
			// CRC32校验
			CRC32 crc32 = new CRC32();
			// The CRC is computed over bytes 0 up to the current position, which is the whole
			// body. It is then written as a little-endian long whose upper 4 bytes are zero.
			crc32.update(buffer.array(), 0, buffer.position());
			buffer.putLong(crc32.getValue());
		} catch (Exception e) {
			encoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
			return encoder;
		}

		// The writes did not overflow, but fewer bytes were produced than computeSize reported.
		// The body is still attached, along with the size error code.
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
