/*
 * Turns a DeviceMessage into a RequestEncoder that holds HTTP header fields, common parameters and
 * a binary body written in little-endian order. The header and params are filled from the
 * message's getters first. The body is then written field by field into a buffer whose size the
 * message reports, and a CRC32 of the body is appended. The result code on the returned encoder
 * tells the caller whether encoding succeeded, threw an exception, or wrote a different number of
 * bytes than predicted.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.DeviceMessage;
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
public class RequestEncoderV1 implements Encoder<DeviceMessage> {

	/**
	 * The JVM initializes this holder class, and so builds the single instance, only on the first
	 * getInstance call.
	 */
	private static class InstanceHolder {
		private static final RequestEncoderV1 INSTANCE = new RequestEncoderV1();
	}
	
	public static RequestEncoderV1 getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public RequestEncoder encode(DeviceMessage arg) {
		final Charset charset = DeviceMessage.CHARSET;
		final RequestEncoder encoder = new RequestEncoder();
		ByteBuffer buffer = null;
		try {
			RequestHeader header = new RequestHeader();
			header.setGzipped(arg.getValid());
			header.setCompressed(arg.getSigned());
			header.setResultCode(arg.getClientInfo());
			header.setResponseCompressed(arg.getCompressed());
			header.setAcceptsGzip(arg.getAck());
			header.setEncrypted(arg.getEncrypted());
			header.setAppIp(arg.getSessionId());
			header.setSupportsOmac(arg.getRetry());
			header.setOsInfo(arg.getUserId());
			header.setHost(arg.getToken());
			// URLEncoder rejects a null string, so a missing app key is sent as the literal text
			// null. The named UTF-8 charset is what brings in the checked exception that the catch
			// below handles.
			header.putHeader("aps_s_src", URLEncoder.encode(arg.getAppKey() == null ? "null" : arg.getAppKey(), "UTF-8"));
			CommonParams params = new CommonParams();
			params.setLanguage(arg.getLanguage());
			params.setResponseType(arg.getFormat());
			params.setQuality(arg.getDebug());
			params.setVersion(arg.getVersion());
			encoder.setHeader(header);
			encoder.setParams(params);
			// body
			buffer = ByteBuffer.allocate(arg.encodedSize());
			// A new ByteBuffer is big-endian, so this call must come before the first short, int
			// or long is written.
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(arg.getVersionByte());
			buffer.putShort(arg.getExtraInfo().getBits());
			StringCodec.writeString(arg.getImei(), buffer, charset);
			StringCodec.writeString(arg.getImsi(), buffer, charset);
			StringCodec.writeString(arg.getMac(), buffer, charset);
			StringCodec.writeString(arg.getModel(), buffer, charset);
			StringCodec.writeString(arg.getOsVersion(), buffer, charset);
			StringCodec.writeString(arg.getBrand(), buffer, charset);
			StringCodec.writeString(arg.getPackageName(), buffer, charset);
			StringCodec.writeString(arg.getAppKey(), buffer, charset);
			StringCodec.writeString(arg.getChannel(), buffer, charset);
			StringCodec.writeString(arg.getScreen(), buffer, charset);
			if (arg.getLocation() == null) {
				// A null location is a single zero byte. Otherwise a one-byte length comes first,
				// and the cast keeps only the low 8 bits of sizeInBytes.
				buffer.put((byte)0); // location == null
			} else {
				buffer.put((byte)arg.getLocation().sizeInBytes());
				arg.getLocation().writeTo(buffer);
			}
			StringCodec.writeString(arg.getCarrier(), buffer, charset);
			StringCodec.writeString(arg.getNetwork(), buffer, charset);
			StringCodec.writeString(arg.getCity(), buffer, charset);
			StringCodec.writeString(arg.getProvince(), buffer, charset);
			StringCodec.writeString(arg.getCountry(), buffer, charset);
			buffer.put(arg.getStatus().getCode());
			buffer.put(arg.getDeviceType().getCode());
			if (arg.getDeviceType() == SensorSource.Hardware) {
				buffer.put(arg.getLocationType().getCode());
			}
			if (arg.getDeviceType() == SensorSource.Hardware || arg.getDeviceType() == SensorSource.ThirdParty) {
				// Only these two sources carry coordinates. Each one is scaled by its factor and
				// truncated toward zero, so a longitude of 120.5 is stored as 120500000.
				buffer.putInt((int)(arg.getLatitude() * 1.2e6d));
				buffer.putInt((int)(arg.getLongitude() * 1.0e6d));
				buffer.putShort(arg.getAccuracy());
			}
			// 位置类型
			byte locationType = 0;
			// Bit 1 marks cell info, and bit 2 marks wifi info only when cell info is absent. Bit
			// 8 marks an address and bit 4 a cell network; with cell info and an address present
			// the byte is 1|8 = 9.
			if (arg.getCellInfo() != null) {
				locationType |= 1;
			} else if (arg.getWifiInfo() != null) {
				locationType |= 2;
			}
			if (arg.getAddress() != null) {
				locationType |= 8;
			}
			if (arg.getCellNetwork() != null) {
				locationType |= 4;
			}
			buffer.put(locationType);
			// CellInfo or WifiInfo
			if (arg.getCellInfo() != null) {
				arg.getCellInfo().writeTo(buffer);
				// Whichever of cell or wifi info was written is followed by the GPS block or a
				// zero byte. When both are absent, nothing is written here.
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
			StringCodec.writeString(arg.getAddress(), buffer, charset);
			if (arg.getCellNetwork() != null) {
				arg.getCellNetwork().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getSensorInfo() != null) {
				// Only this block is preceded by an explicit 1 marker. Its neighbours mark absence
				// with a lone zero byte.
				buffer.put((byte)1); // sensorInfo != null
				arg.getSensorInfo().writeTo(buffer);
			} else {
				buffer.put((byte)0); // sensorInfo == null
			}
			if (arg.getBluetooth() != null) {
				arg.getBluetooth().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			if (arg.getWifiList() != null) {
				arg.getWifiList().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			StringCodec.writeString(arg.getTag(), buffer, charset);
			if (arg.getGpsSignal() != null) {
				arg.getGpsSignal().write(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getBaseStation() != null) {
				arg.getBaseStation().writeTo(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getSensorData() != null) {
				arg.getSensorData().write(buffer);
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getPayload() != null) {
				buffer.putShort((short)arg.getPayload().length);
				buffer.put(arg.getPayload());
			} else {
				buffer.putShort((short)0);
			}
			if (arg.getExtraData() != null) {
				arg.getExtraData().writeTo(buffer);
			} else {
				buffer.put((byte)0);
			}
			// CRC32校验
			CRC32 crc32 = new CRC32();
			// The checksum covers every body byte written so far. Its value fits in 32 bits, so
			// the upper four bytes of the appended 8-byte long are zero.
			crc32.update(buffer.array(), 0, buffer.position());
			buffer.putLong(crc32.getValue());
		} catch (Exception e) {
			encoder.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
			return encoder;
		}

		// Reaching this point means no write overflowed. A position short of the limit means
		// encodedSize counted more bytes than were written, and the body is still attached, with
		// trailing zero bytes.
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
