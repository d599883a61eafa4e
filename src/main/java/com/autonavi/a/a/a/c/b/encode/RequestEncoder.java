/*
 * Turns a LocationReport into a network request object in three stages: header flags and identity
 * fields, then common parameters, then a little-endian binary body that ends with a CRC32
 * checksum. One instance with no fields is shared through getInstance, so encode works only on its
 * argument and local objects. Any exception inside encode is caught and recorded as a result code
 * on the returned request instead of being thrown. Callers must check that code before using the
 * request.
 */
package com.autonavi.a.a.a.c.b.encode;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.c.encode.Encoder;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Inside this class the simple name RequestEncoder means this class itself, which is why the
 * network request type it produces is always written fully qualified.
 */
public class RequestEncoder implements Encoder<LocationReport> {
    // SingletonHolder is loaded and initialized on the first execution of getInstance.
    private static class SingletonHolder {
        private static final RequestEncoder INSTANCE = new RequestEncoder();
    }

    public static RequestEncoder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The same request object is returned whether encoding succeeds, finds a size mismatch or
     * throws, and its code records which of these happened.
     */
    @Override
    public com.autonavi.net.request.RequestEncoder encode(LocationReport snapshot) {
        {
            // The charset is read once and passed to every StringCodec call below, so all body
            // strings share one encoding.
            final Charset charset = LocationReport.charset;

            final com.autonavi.net.request.RequestEncoder online = new com.autonavi.net.request.RequestEncoder();
            try {
                // encode header
                {
                    final com.autonavi.net.request.RequestEncoder.RequestHeader header = new com.autonavi.net.request.RequestEncoder.RequestHeader();
                    header.setGzipped(snapshot.isSensorReady());
                    header.setCompressed(snapshot.isGpsReady());
                    header.setResultCode(snapshot.getHeader());
                    header.setAcceptsGzip(snapshot.isRoaming());
                    header.setResponseCompressed(snapshot.isCellularReady());
                    header.setEncrypted(snapshot.isWifiReady());
                    header.setAppIp(snapshot.getSrc());
                    header.setSupportsOmac(snapshot.isCompressed());
                    header.setOsInfo(snapshot.getLicense());
                    header.setHost(snapshot.getKey());
                    // The network type is URL-encoded as UTF-8 for the header, and a null type is
                    // sent as the literal text "null". URLEncoder's checked
                    // UnsupportedEncodingException is handled by the catch below.
                    header.putHeader("aps_s_src", URLEncoder.encode(
                            (snapshot.getNetType() == null) ? "null" : snapshot.getNetType(),
                            "UTF-8"));

                    // The header is attached before params and body are built, so a later
                    // exception still leaves it on the returned request.
                    online.setHeader(header);
                }

                // encode params
                {
                    final com.autonavi.net.request.RequestEncoder.CommonParams params = new com.autonavi.net.request.RequestEncoder.CommonParams();
                    params.setVersion(snapshot.getVersion());
                    params.setLanguage(snapshot.getLanguage());
                    params.setResponseType(snapshot.getFormat());
                    params.setQuality(snapshot.isEncrypted());

                    online.setParams(params);
                }

                // encode body
                {
                    // Capacity comes from snapshot.getByteSize(), which must count every byte
                    // written below, including the trailing 8-byte checksum. If it is too small, a
                    // put throws BufferOverflowException, which ends as REQ_ENC_ERROR. If it is
                    // too large, the unused space leads to REQ_ENC_SIZE_ERROR.
                    final ByteBuffer buffer = ByteBuffer.allocate(snapshot.getByteSize());
                    // Every multi-byte value is written low byte first; for example, putShort of
                    // 0x0102 writes 0x02 and then 0x01.
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(snapshot.getVersion10());
                    buffer.putShort(snapshot.getSdkInfo().getBits());

                    StringCodec.writeString(snapshot.getKeyName(), buffer, charset);
                    StringCodec.writeString(snapshot.getKeyValue(), buffer, charset);
                    StringCodec.writeString(snapshot.getServerIp(), buffer, charset);
                    StringCodec.writeString(snapshot.getPhoneNum(), buffer, charset);
                    StringCodec.writeString(snapshot.getImeiId(), buffer, charset);
                    StringCodec.writeString(snapshot.getImsi(), buffer, charset);
                    StringCodec.writeString(snapshot.getSmac(), buffer, charset);
                    StringCodec.writeString(snapshot.getNetType(), buffer, charset);
                    StringCodec.writeString(snapshot.getInfType(), buffer, charset);
                    StringCodec.writeString(snapshot.getGpsType(), buffer, charset);

                    // Each optional section below writes a zero placeholder when it is absent, so
                    // the reader always finds a field at each position. The GPS block is prefixed
                    // with its size as one byte, and the cast keeps only the low 8 bits, so a size
                    // above 255 would wrap.
                    if (null == snapshot.getGps()) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) snapshot.getGps().sizeInBytes());
                        snapshot.getGps().writeTo(buffer);
                    }

                    StringCodec.writeString(snapshot.getGsmCell(), buffer, charset);
                    StringCodec.writeString(snapshot.getCdmaCell(), buffer, charset);
                    StringCodec.writeString(snapshot.getMainWifi(), buffer, charset);
                    StringCodec.writeString(snapshot.getNbWifi(), buffer, charset);
                    StringCodec.writeString(snapshot.getGsmNbCells(), buffer, charset);

                    buffer.put(snapshot.getNetInfo().getCode());

                    buffer.put(snapshot.getGpsSource().getCode());
                    // Only a Hardware source adds the GPS mode byte. Hardware or ThirdParty add
                    // longitude and latitude as scaled ints truncated toward zero, plus a
                    // precision short. Any other source writes none of these, so the body length
                    // depends on the source.
                    if (SensorSource.Hardware == snapshot.getGpsSource()) {
                        buffer.put(snapshot.getGpsMode().getCode());
                    }
                    if (SensorSource.Hardware == snapshot.getGpsSource() || SensorSource.ThirdParty == snapshot.getGpsSource()) {
                        buffer.putInt((int) (snapshot.getLongitude() * 1.2E6));
                        buffer.putInt((int) (snapshot.getLatitude() * 1.0E6));
                        buffer.putShort(snapshot.getPrecision());
                    }

                    // These are presence bits for the sections that follow: 0x01 when GSM cell
                    // info exists, otherwise 0x02 when CDMA cell info exists (never both), 0x08
                    // for extra info and 0x04 for the cell info list. For example, GSM info plus
                    // extra info with no list gives 0x09.
                    byte flags = 0;
                    if (null != snapshot.getGsmCellInfo()) {
                        flags |= 0x01;
                    } else if (null != snapshot.getCdmaCellInfo()) {
                        flags |= 0x02;
                    }

                    if (null != snapshot.getExtraInfo()) {
                        flags |= 0x08;
                    }

                    if (null != snapshot.getCellInfoList()) {
                        flags |= 0x04;
                    }
                    buffer.put(flags);

                    // This follows the same GSM-then-CDMA choice as the flags: at most one
                    // cell-info block is written, followed by the GSM cell list or a zero byte.
                    // When neither is present nothing is written here, and only the flags byte
                    // shows that.
                    if (null != snapshot.getGsmCellInfo()) {
                        snapshot.getGsmCellInfo().writeTo(buffer);

                        if (null == snapshot.getGsmCellList()) {
                            buffer.put((byte) 0);
                        } else {
                            snapshot.getGsmCellList().write(buffer);
                        }
                    } else if (null != snapshot.getCdmaCellInfo()) {
                        snapshot.getCdmaCellInfo().writeTo(buffer);

                        if (null == snapshot.getGsmCellList()) {
                            buffer.put((byte) 0);
                        } else {
                            snapshot.getGsmCellList().write(buffer);
                        }
                    }

                    // Extra info is written as a string whether or not bit 0x08 was set.
                    StringCodec.writeString(snapshot.getExtraInfo(), buffer, charset);

                    if (null != snapshot.getCellInfoList()) {
                        snapshot.getCellInfoList().writeTo(buffer);
                    } else {
                        buffer.put((byte) 0);
                    }

                    if (null == snapshot.getWifiApInfo()) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                        snapshot.getWifiApInfo().writeTo(buffer);
                    }

                    if (null == snapshot.getCellSet()) {
                        buffer.put((byte) 0);
                    } else {
                        snapshot.getCellSet().writeTo(buffer);
                    }

                    if (null == snapshot.getGpsTrack()) {
                        buffer.put((byte) 0);
                    } else {
                        snapshot.getGpsTrack().writeTo(buffer);
                    }

                    StringCodec.writeString(snapshot.getSensorInfo(), buffer, charset);

                    // The next four sections use a two-byte zero placeholder instead of one byte,
                    // so a reader must expect a short at each of these positions when the section
                    // is empty.
                    if (null == snapshot.getGpsContext()) {
                        buffer.putShort((short) 0);
                    } else {
                        snapshot.getGpsContext().write(buffer);
                    }

                    if (null == snapshot.getRecordList()) {
                        buffer.putShort((short) 0);
                    } else {
                        snapshot.getRecordList().writeTo(buffer);
                    }

                    if (null == snapshot.getByteArrayData()) {
                        buffer.putShort((short) 0);
                    } else {
                        snapshot.getByteArrayData().write(buffer);
                    }

                    // A null payload writes a zero length. Otherwise the length is cast to short,
                    // which keeps the low 16 bits, so a payload longer than 32767 bytes gets a
                    // prefix that reads as negative when taken as signed.
                    if (null == snapshot.getPayload()) {
                        buffer.putShort((short) 0);
                    } else {
                        // length-prefixed raw bytes
                        buffer.putShort((short)snapshot.getPayload().length);
                        buffer.put(snapshot.getPayload());
                    }

                    if (null == snapshot.getHistoryCellList()) {
                        buffer.put((byte) 0);
                    } else {
                        snapshot.getHistoryCellList().writeTo(buffer);
                    }

                    StringCodec.writeString(snapshot.getRemark(), buffer, charset);

                    if (null == snapshot.getCellRecordList()) {
                        buffer.put((byte) 0);
                    } else {
                        snapshot.getCellRecordList().writeTo(buffer);
                    }

                    StringCodec.writeString(snapshot.getNote(), buffer, charset);

                    // The checksum covers everything written so far, from byte 0 up to the current
                    // position, and is appended as an 8-byte little-endian long. CRC32 values fit
                    // in 32 bits, so the top four of those bytes are always zero.
                    final CRC32 crc = new CRC32();
                    crc.update(buffer.array(), 0, buffer.position());
                    buffer.putLong(crc.getValue());

                    // buffer.array() is the whole backing array, including any unused tail. It is
                    // attached before the size check, so a request marked REQ_ENC_SIZE_ERROR still
                    // carries the body.
                    online.setBody(buffer.array());

                    // Position equals limit only when exactly getByteSize() bytes were written.
                    // For example, a capacity of 120 with 112 bytes written leaves 8 bytes unused
                    // and gives REQ_ENC_SIZE_ERROR.
                    if (buffer.position() == buffer.limit()) {
                        online.setCode(ResultCode.SUCCESS);
                    } else {
                        online.setCode(ResultCode.REQ_ENC_SIZE_ERROR);
                    }
                }
            } catch (Exception e) {
                // Any exception becomes REQ_ENC_ERROR with the exception attached as its cause.
                // Examples are a BufferOverflowException, or a NullPointerException from a null
                // getSdkInfo, getNetInfo or getGpsSource. The request is still returned.
                online.setCode(ResultCode.REQ_ENC_ERROR.withCause(e));
            }

            return online;
        }
    }
}
