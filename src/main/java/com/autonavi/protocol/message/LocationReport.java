/*
 * Holds the fields of one location report and computes its encoded length. The fields are either
 * copied in bulk from a NavMessageSource by copyFrom or set one at a time. getByteSize recomputes
 * the size from the current values on every call, with nothing cached, so fill the fields before
 * asking for it. It adds each present part's own size and a fixed 1 or 2 bytes for each absent
 * one, and measures strings in the shared GBK charset. The header, flag, src, license, key,
 * format, language, version, gpsMode, coordinate and precision fields never affect the size, and
 * getVersion reports V53 whatever the fields hold.
 */
package com.autonavi.protocol.message;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.DataFormat;
import com.autonavi.a.a.a.c.a.scanrecord.ByteArrayData;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellInfoList;
import com.autonavi.a.a.a.c.a.scanrecord.CellRecordList;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellList;
import com.autonavi.a.a.a.c.a.scanrecord.HistoryCellList;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.MutableGpsContext;
import com.autonavi.a.a.a.c.a.scanrecord.RecordList;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.a.a.a.c.a.scanrecord.WifiApInfo;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;

import java.nio.charset.Charset;

public class LocationReport extends PacketBase {

	/**
	 * Static and reassignable, so one value serves every instance; getByteSize measures each
	 * string field with it, so assigning a different charset changes the computed size of every
	 * report at once.
	 */
	public static Charset charset = Charset.forName("GBK");

	private StatusFlags header;
	private boolean cellularReady;
	private boolean wifiReady;
	private boolean gpsReady;
	private boolean sensorReady;
	private boolean roaming;
	private String src;
	private boolean compressed;
	private String license;
	private String key;
	private DataFormat format;
	private Language language;
	private boolean encrypted;
	/**
	 * Set to 1 by the constructor and read only through getVersion10; there is no setter, and
	 * getVersion returns its own constant instead.
	 */
	private byte version;
	/**
	 * getByteSize dereferences this without a null check, so it must be non-null whenever the size
	 * is computed; the constructor supplies one, but setSdkInfo or copyFrom can replace it with
	 * null.
	 */
	private CellFlags sdkInfo;
	private String license2;
	private String key2;
	private String serverIp;
	private String phoneNum;
	private String imeiId;
	private String imsi;
	private String smac;
	private String netType;
	private String infType;
	private String gpsType;
	private MacAddress gps;
	private String gsmCell;
	private String cdmaCell;
	private String mainWifi;
	private String nbWifi;
	private String gsmNbCells;
	private ConnectionType netInfo;
	private SensorSource gpsSource;
	private LocationSource gpsMode;
	private double longitude;
	private double latitude;
	private short precision;
	private GsmCellInfo gsmCellInfo;
	private CdmaCell cdmaCellInfo;
	private GsmCellList gsmCellList;
	private String extraInfo;
	private CellInfoList cellInfoList;
	private WifiApInfo wifiApInfo;
	private CellSet cellSet;
	private GpsTrack gpsTrack;
	private String sensorInfo;
	private MutableGpsContext gpsContext;
	private RecordList recordList;
	private ByteArrayData byteArrayData;
	private byte[] payload;
	private HistoryCellList historyCellList;
	private String remark;
	private CellRecordList cellRecordList;
	private String note;

	/**
	 * Strings and optional parts start null, so a fresh report sizes each of them as absent.
	 * gpsSource starts as Hardware, which makes getByteSize add 11 bytes until another source is
	 * set.
	 */
	public LocationReport() {
		this.header = new StatusFlags();
		this.cellularReady = false;
		this.wifiReady = false;
		this.gpsReady = false;
		this.sensorReady = false;
		this.roaming = false;
		this.src = null;
		this.compressed = false;
		this.license = null;
		this.key = null;
		this.format = DataFormat.XML;
		this.language = Language.CHINESE;
		this.encrypted = false;
		this.version = 1;
		this.sdkInfo = new CellFlags();
		this.license2 = null;
		this.key2 = null;
		this.serverIp = null;
		this.phoneNum = null;
		this.imeiId = null;
		this.imsi = null;
		this.smac = null;
		this.netType = null;
		this.infType = null;
		this.gpsType = null;
		this.gps = null;
		this.gsmCell = null;
		this.cdmaCell = null;
		this.mainWifi = null;
		this.nbWifi = null;
		this.gsmNbCells = null;
		this.netInfo = ConnectionType.Unknown;
		this.gpsSource = SensorSource.Hardware;
		this.gpsMode = LocationSource.Real;
		this.longitude = 0;
		this.latitude = 0;
		this.precision = 0;
		this.gsmCellInfo = null;
		this.cdmaCellInfo = null;
		this.gsmCellList = null;
		this.extraInfo = null;
		this.cellInfoList = null;
		this.wifiApInfo = null;
		this.cellSet = null;
		this.gpsTrack = null;
		this.sensorInfo = null;
		this.gpsContext = null;
		this.recordList = null;
		this.byteArrayData = null;
		this.payload = null;
		this.historyCellList = null;
		this.remark = null;
		this.cellRecordList = null;
		this.note = null;
	}

	public StatusFlags getHeader() {
		return header;
	}

	public void setHeader(StatusFlags value) {
		this.header = value;
	}

	public boolean isCellularReady() {
		return cellularReady;
	}

	public void setCellularReady(boolean value) {
		this.cellularReady = value;
	}

	public boolean isWifiReady() {
		return wifiReady;
	}

	public void setWifiReady(boolean value) {
		this.wifiReady = value;
	}

	public boolean isGpsReady() {
		return gpsReady;
	}

	public void setGpsReady(boolean value) {
		this.gpsReady = value;
	}

	public boolean isSensorReady() {
		return sensorReady;
	}

	public void setSensorReady(boolean value) {
		this.sensorReady = value;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public void setRoaming(boolean value) {
		this.roaming = value;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String value) {
		this.src = value;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean value) {
		this.compressed = value;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String value) {
		this.license = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public DataFormat getFormat() {
		return format;
	}

	public void setFormat(DataFormat value) {
		this.format = value;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language value) {
		this.language = value;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean value) {
		this.encrypted = value;
	}

	public byte getVersion10() {
		return version;
	}

	public CellFlags getSdkInfo() {
		return sdkInfo;
	}

	public void setSdkInfo(CellFlags value) {
		this.sdkInfo = value;
	}

	/**
	 * Reads license2, which getByteSize counts; the plain license field, reached through
	 * getLicense, is never counted.
	 */
	public String getKeyName() {
		return license2;
	}

	public void setKeyName(String value) {
		this.license2 = value;
	}

	public String getKeyValue() {
		return key2;
	}

	public void setKeyValue(String value) {
		this.key2 = value;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String value) {
		this.serverIp = value;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String value) {
		this.phoneNum = value;
	}

	public String getImeiId() {
		return imeiId;
	}

	public void setImeiId(String value) {
		this.imeiId = value;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String value) {
		this.imsi = value;
	}

	public String getSmac() {
		return smac;
	}

	public void setSmac(String value) {
		this.smac = value;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String value) {
		this.netType = value;
	}

	public String getInfType() {
		return infType;
	}

	public void setInfType(String value) {
		this.infType = value;
	}

	public String getGpsType() {
		return gpsType;
	}

	public void setGpsType(String value) {
		this.gpsType = value;
	}

	public MacAddress getGps() {
		return gps;
	}

	public void setGps(MacAddress value) {
		this.gps = value;
	}

	public String getGsmCell() {
		return gsmCell;
	}

	public void setGsmCell(String value) {
		this.gsmCell = value;
	}

	public String getCdmaCell() {
		return cdmaCell;
	}

	public void setCdmaCell(String value) {
		this.cdmaCell = value;
	}

	public String getMainWifi() {
		return mainWifi;
	}

	public void setMainWifi(String value) {
		this.mainWifi = value;
	}

	public String getNbWifi() {
		return nbWifi;
	}

	public void setNbWifi(String value) {
		this.nbWifi = value;
	}

	public String getGsmNbCells() {
		return gsmNbCells;
	}

	public void setGsmNbCells(String value) {
		this.gsmNbCells = value;
	}

	public ConnectionType getNetInfo() {
		return netInfo;
	}

	public void setNetInfo(ConnectionType value) {
		this.netInfo = value;
	}

	public SensorSource getGpsSource() {
		return gpsSource;
	}

	public void setGpsSource(SensorSource value) {
		this.gpsSource = value;
	}

	public LocationSource getGpsMode() {
		return gpsMode;
	}

	public void setGpsMode(LocationSource value) {
		this.gpsMode = value;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The coordinates and precision are stored but never measured; getByteSize reserves a fixed 8
	 * + 2 bytes for them only through the gpsSource check, whatever values are held.
	 */
	public void setLongitude(double value) {
		this.longitude = value;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public short getPrecision() {
		return precision;
	}

	public void setPrecision(short value) {
		this.precision = value;
	}

	public GsmCellInfo getGsmCellInfo() {
		return gsmCellInfo;
	}

	public void setGsmCellInfo(GsmCellInfo value) {
		this.gsmCellInfo = value;
	}

	public CdmaCell getCdmaCellInfo() {
		return cdmaCellInfo;
	}

	public void setCdmaCellInfo(CdmaCell value) {
		this.cdmaCellInfo = value;
	}

	public GsmCellList getGsmCellList() {
		return gsmCellList;
	}

	public void setGsmCellList(GsmCellList value) {
		this.gsmCellList = value;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String value) {
		this.extraInfo = value;
	}

	public CellInfoList getCellInfoList() {
		return cellInfoList;
	}

	public void setCellInfoList(CellInfoList value) {
		this.cellInfoList = value;
	}

	public WifiApInfo getWifiApInfo() {
		return wifiApInfo;
	}

	public void setWifiApInfo(WifiApInfo value) {
		this.wifiApInfo = value;
	}

	public CellSet getCellSet() {
		return cellSet;
	}

	public void setCellSet(CellSet value) {
		this.cellSet = value;
	}

	public GpsTrack getGpsTrack() {
		return gpsTrack;
	}

	public void setGpsTrack(GpsTrack value) {
		this.gpsTrack = value;
	}

	public String getSensorInfo() {
		return sensorInfo;
	}

	public void setSensorInfo(String value) {
		this.sensorInfo = value;
	}

	public MutableGpsContext getGpsContext() {
		return gpsContext;
	}

	public void setGpsContext(MutableGpsContext value) {
		this.gpsContext = value;
	}

	public RecordList getRecordList() {
		return recordList;
	}

	public void setRecordList(RecordList value) {
		this.recordList = value;
	}

	public ByteArrayData getByteArrayData() {
		return byteArrayData;
	}

	public void setByteArrayData(ByteArrayData value) {
		this.byteArrayData = value;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Keeps the array passed in as is; getByteSize reads its length on each call, so the size
	 * follows whatever array is stored at that moment.
	 */
	public void setPayload(byte[] value) {
		this.payload = value;
	}

	public HistoryCellList getHistoryCellList() {
		return historyCellList;
	}

	public void setHistoryCellList(HistoryCellList value) {
		this.historyCellList = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public CellRecordList getCellRecordList() {
		return cellRecordList;
	}

	public void setCellRecordList(CellRecordList value) {
		this.cellRecordList = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String value) {
		this.note = value;
	}

	// Encoded size of this packet in bytes.
	public int getByteSize() {
		// Starts from sdkInfo's own size, one fixed byte and the charset-measured size of ten
		// string fields, license2 through gpsType. Each StringCodec.stringSize call receives the
		// field as it stands, null included.
		int result = sdkInfo.byteSize() + 1 + StringCodec.stringSize(license2, charset)
				+ StringCodec.stringSize(key2, charset) + StringCodec.stringSize(serverIp, charset)
				+ StringCodec.stringSize(phoneNum, charset) + StringCodec.stringSize(imeiId, charset)
				+ StringCodec.stringSize(imsi, charset) + StringCodec.stringSize(smac, charset)
				+ StringCodec.stringSize(netType, charset) + StringCodec.stringSize(infType, charset)
				+ StringCodec.stringSize(gpsType, charset);

		// A null gps still costs 1 byte; a present one costs 1 plus its own size, so a gps whose
		// sizeInBytes() is 6 adds 7.
		if (gps == null) {
			result++;
		} else {
			result += 1 + gps.sizeInBytes();
		}

		// Five more string fields follow, then two fixed bytes that no field can change.
		result += StringCodec.stringSize(gsmCell, charset) + StringCodec.stringSize(cdmaCell, charset)
				+ StringCodec.stringSize(mainWifi, charset) + StringCodec.stringSize(nbWifi, charset)
				+ StringCodec.stringSize(gsmNbCells, charset) + 1 + 1;

		// Hardware is counted here and again in the next check. Hardware adds 1 + 10 = 11,
		// ThirdParty adds only 10, and any other source adds nothing. A null gpsSource fails both
		// == comparisons and also adds nothing.
		if (gpsSource == SensorSource.Hardware)
			result++;

		if (gpsSource == SensorSource.Hardware || gpsSource == SensorSource.ThirdParty)
			result += 8 + 2;

		// One more byte, added whatever the fields hold.
		result++;

		// The GSM and CDMA cells are exclusive here. When gsmCellInfo is set, cdmaCellInfo is
		// ignored even if it is non-null. When both are null this whole block adds nothing, not
		// even the 1 byte for a null gsmCellList.
		if (gsmCellInfo != null) {
			result += gsmCellInfo.sizeInBytes();

			// gsmCellList is only counted inside a cell branch; with a cell present, a null list
			// costs 1 byte and a present one costs its getEncodedLength().
			if (gsmCellList == null) {
				result++;
			} else {
				result += gsmCellList.getEncodedLength();
			}

		} else if (cdmaCellInfo != null) {
			result += cdmaCellInfo.sizeInBytes();

			// Same list rule as the GSM branch, so a CDMA report also pays for gsmCellList.
			if (gsmCellList == null) {
				result++;
			} else {
				result += gsmCellList.getEncodedLength();
			}
		}

		result += StringCodec.stringSize(extraInfo, charset);

		// From here on, each optional part adds its own size when present and a fixed amount when
		// null. A null cellInfoList, wifiApInfo, cellSet, gpsTrack, historyCellList or
		// cellRecordList costs 1 byte; a null gpsContext, recordList, byteArrayData or payload
		// costs 2.
		if (cellInfoList != null) {
			result += cellInfoList.sizeInBytes();
		} else {
			result++;
		}

		// Unlike its neighbours, a present wifiApInfo costs one byte on top of its own size, so an
		// AP info of size 9 adds 10.
		if (wifiApInfo != null) {
			result += 1 + wifiApInfo.sizeInBytes();
		} else {
			result++;
		}

		if (cellSet != null) {
			result += cellSet.sizeInBytes();
		} else {
			result++;
		}

		if (gpsTrack != null) {
			result += gpsTrack.byteSize();
		} else {
			result++;
		}

		result += StringCodec.stringSize(sensorInfo, charset);

		// The 2-byte charge for a null part starts here and covers the next four parts; changing
		// any of these constants changes the size of every report that leaves the part unset.
		if (gpsContext != null) {
			result += gpsContext.getEncodedLength();
		} else {
			result += 2;
		}

		if (recordList != null) {
			result += recordList.sizeInBytes();
		} else {
			result += 2;
		}

		if (byteArrayData != null) {
			result += byteArrayData.getEncodedLength();
		} else {
			result += 2;
		}

		// A 100-byte payload adds 102. An empty array adds 2, the same as null, so the size cannot
		// tell those two apart.
		if (payload != null) {
			result += 2 + payload.length;
		} else {
			result += 2;
		}

		if (historyCellList != null) {
			result += historyCellList.sizeInBytes();
		} else {
			result++;
		}

		result += StringCodec.stringSize(remark, charset);

		if (cellRecordList == null) {
			result++;
		} else {
			result += cellRecordList.sizeInBytes();
		}

		result += StringCodec.stringSize(note, charset);

		// A fixed 8 bytes closes the sum for every report, regardless of content.
		result += 8;

		return result;
	}

	/**
	 * Returns a constant, independent of the version field and of anything copyFrom assigns.
	 */
	@Override
	public ProtocolVersion getVersion() {
		return ProtocolVersion.V53;
	}

	/**
	 * Replaces every field except version with the source's value by going through the setters, so
	 * nothing from the previous contents survives. A null sdkInfo from the source leaves the
	 * report unable to compute its size until another sdkInfo is set.
	 */
	@Override
	public void copyFrom(NavMessageSource source) {
		setSensorReady(source.isSensorReady());
		setGpsReady(source.isGpsReady());
		setHeader(source.getHeader());
		setRoaming(source.isRoaming());
		setCellularReady(source.isCellularReady());
		setWifiReady(source.isWifiReady());
		setSrc(source.getSrc());
		setCompressed(source.isCompressed());
		setLicense(source.getLicense());
		setKey(source.getKey());
		setLanguage(source.getLanguage());
		setFormat(source.getFormat());
		setEncrypted(source.isEncrypted());
		setNbWifi(source.getNbWifi());
		setNetType(source.getNetType());
		setRecordList(source.getRecordList());
		setCdmaCellInfo(source.getCdmaCellInfo());
		setCdmaCell(source.getCdmaCell());
		setGpsContext(source.getGpsContext());
		setByteArrayData(source.getByteArrayData());
		setGpsMode(source.getGpsMode());
		setGpsSource(source.getGpsSource());
		setGsmCellInfo(source.getGsmCellInfo());
		setGsmCellList(source.getGsmCellList());
		setHistoryCellList(source.getHistoryCellList());
		setInfType(source.getInfType());
		setGpsType(source.getGpsType());
		setNetInfo(source.getNetInfo());
		setServerIp(source.getServerIp());
		setLatitude(source.getLatitude());
		setLongitude(source.getLongitude());
		setKeyValue(source.getKeyValue());
		setWifiApInfo(source.getWifiApInfo());
		setImeiId(source.getImeiId());
		setCellSet(source.getCellSet());
		setGsmNbCells(source.getGsmNbCells());
		setExtraInfo(source.getExtraInfo());
		setCellInfoList(source.getCellInfoList());
		setImsi(source.getImsi());
		setSmac(source.getSmac());
		setSensorInfo(source.getSensorInfo());
		setPrecision(source.getPrecision());
		setSdkInfo(source.getSdkInfo());
		setGsmCell(source.getGsmCell());
		setPhoneNum(source.getPhoneNum());
		setGps(source.getGps());
		setKeyName(source.getKeyName());
		setGpsTrack(source.getGpsTrack());
		setPayload(source.getPayload());
		setMainWifi(source.getMainWifi());
		setRemark(source.getRemark());
		setCellRecordList(source.getCellRecordList());
		setNote(source.getNote());
		// These two setters run a second time, so isGpsPresent and getAltLicense replace the
		// cellularReady and license values copied above. Moving either call earlier would change
		// which value the report keeps.
		setCellularReady(source.isGpsPresent());
		setLicense(source.getAltLicense());
	}
}
