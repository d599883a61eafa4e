/*
 * Collects request fields through setters and turns them into a version-specific packet in build.
 * The version is read from LocateClient at build time and mapped to one packet class, and the
 * packet fills itself from this object through copyFrom. Setter names often differ from the fields
 * they fill, and each field is read back only through the getter named after that field, so a
 * value must be read by that getter. A block of getters at the end returns fixed values that no
 * setter can change.
 */
package com.autonavi.sdk.location.protocol.request.packet.builder;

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
import com.amap.location.request.LocateClient;
import com.autonavi.location.model.DataFormat;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.protocol.message.DeviceMessage;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.protocol.message.LocationReportSnapshot;
import com.autonavi.protocol.message.MessageV43;
import com.autonavi.protocol.message.MessageV44;
import com.autonavi.protocol.message.NavRequest;
import com.autonavi.protocol.message.Packet;
import com.autonavi.protocol.message.PacketBase;
import com.autonavi.protocol.message.PacketV41;
import com.autonavi.protocol.message.PacketV42;
import com.autonavi.protocol.message.PacketV45;
import com.autonavi.protocol.message.PacketV46;
import com.autonavi.protocol.message.ProtocolMessage;
import com.autonavi.protocol.message.ProtocolPacket;
import com.autonavi.protocol.message.RouteRequest;
import com.autonavi.protocol.message.ServiceRequest;

/**
 * Collects the fields of one location request and builds the packet of the protocol version
 * LocateClient was initialised with (V53: LocationReport; a version with no packet of its own: a
 * LocationReportSnapshot of that version). Each setter fills the V53 field at the same place in
 * the wire layout, so the setters run in wire order; the older packets read the datum at their
 * place. The transport flags are fixed: the body is XXTEA-enciphered and gzipped, and the reply is
 * asked for as XML.
 */
public class NavMessageSource {
	private CellFlags sdkInfo;
	private String keyName;
	private String keyValue;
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
	/**
	 * The only fields with defaults are this one (Unknown) and gpsSource (None); every other field
	 * stays null until set.
	 */
	private ConnectionType netInfo = ConnectionType.Unknown;
	private SensorSource gpsSource = SensorSource.None;
	private GsmCellInfo gsmCellInfo;
	private CdmaCell cdmaCellInfo;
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
	 * Written only by build, so getProtocolVersion returns null before the first build.
	 */
	private ProtocolVersion protocolVersion;

	public PacketBase build() {
		// Read anew on each build, so a version change in LocateClient takes effect with the next
		// packet; a null version makes the switch throw NullPointerException.
		protocolVersion = LocateClient.getInstance().getVersion();
		PacketBase packet;
		// Example: V47 gives a ProtocolMessage, which RequestDispatcher encodes with
		// PackedRequestEncoder.
		switch (protocolVersion) {
			case V40: packet = new Packet(); break;
			case V41: packet = new PacketV41(); break;
			case V42: packet = new PacketV42(); break;
			case V43: packet = new MessageV43(); break;
			case V44: packet = new MessageV44(); break;
			case V45: packet = new PacketV45(); break;
			case V46: packet = new PacketV46(); break;
			case V47: packet = new ProtocolMessage(); break;
			case V48: packet = new RouteRequest(); break;
			case V49: packet = new ProtocolPacket(); break;
			case V50: packet = new DeviceMessage(); break;
			case V51: packet = new NavRequest(); break;
			case V52: packet = new ServiceRequest(); break;
			case V53: packet = new LocationReport(); break;
			// UNKNOWN, INVALID, V10, V20 and V30 all end up here.
			default: packet = new LocationReportSnapshot();
		}
		// The packet is created empty and then filled from this source, so the setters have to run
		// before build.
		packet.copyFrom(this);
		return packet;
	}

	public ProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public void setCellFlags(CellFlags value) {
		this.sdkInfo = value;
	}

	public CellFlags getSdkInfo() {
		return sdkInfo;
	}

	/**
	 * Fills keyName; the value comes back only from getKeyName.
	 */
	public void setPrimaryHost(String value) {
		this.keyName = value;
	}

	public String getKeyName() {
		return keyName;
	}

	/**
	 * Fills keyValue, which is read back by getKeyValue.
	 */
	public void setSecondaryHost(String value) {
		this.keyValue = value;
	}

	public String getKeyValue() {
		return keyValue;
	}

	/**
	 * Fills serverIp, which is read back by getServerIp.
	 */
	public void setChannel(String value) {
		this.serverIp = value;
	}

	public String getServerIp() {
		return serverIp;
	}

	/**
	 * Fills phoneNum, which is read back by getPhoneNum.
	 */
	public void setUserId(String value) {
		this.phoneNum = value;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * Fills imeiId, which is read back by getImeiId.
	 */
	public void setImei(String value) {
		this.imeiId = value;
	}

	public String getImeiId() {
		return imeiId;
	}

	/**
	 * Fills imsi, which is read back by getImsi.
	 */
	public void setOsVersion(String value) {
		this.imsi = value;
	}

	public String getImsi() {
		return imsi;
	}

	/**
	 * Fills smac, which is read back by getSmac.
	 */
	public void setAdiu(String value) {
		this.smac = value;
	}

	public String getSmac() {
		return smac;
	}

	/**
	 * Fills netType, which is read back by getNetType.
	 */
	public void setModelInfo(String value) {
		this.netType = value;
	}

	public String getNetType() {
		return netType;
	}

	/**
	 * Fills infType, which is read back by getInfType.
	 */
	public void setBluetoothMac(String value) {
		this.infType = value;
	}

	public String getInfType() {
		return infType;
	}

	/**
	 * Fills gpsType, which is read back by getGpsType.
	 */
	public void setSimOperator(String value) {
		this.gpsType = value;
	}

	public String getGpsType() {
		return gpsType;
	}

	/**
	 * Fills gps, which is read back by getGps.
	 */
	public void setWifiMac(MacAddress value) {
		this.gps = value;
	}

	public MacAddress getGps() {
		return gps;
	}

	/**
	 * Fills the string gsmCell that getGsmCell returns; the GsmCellInfo given to setGsmCell goes
	 * into a different field.
	 */
	public void setAppName(String value) {
		this.gsmCell = value;
	}

	public String getGsmCell() {
		return gsmCell;
	}

	/**
	 * Fills the string cdmaCell that getCdmaCell returns; setCdmaCell fills cdmaCellInfo instead.
	 */
	public void setAppVersion(String value) {
		this.cdmaCell = value;
	}

	public String getCdmaCell() {
		return cdmaCell;
	}

	/**
	 * Fills the string mainWifi that getMainWifi returns; setMainWifi stores a WifiApInfo in
	 * wifiApInfo instead.
	 */
	public void setRequestHost(String value) {
		this.mainWifi = value;
	}

	public String getMainWifi() {
		return mainWifi;
	}

	/**
	 * Fills nbWifi, which is read back by getNbWifi.
	 */
	public void setScreenOrientation(String value) {
		this.nbWifi = value;
	}

	public String getNbWifi() {
		return nbWifi;
	}

	/**
	 * Fills gsmNbCells, which is read back by getGsmNbCells.
	 */
	public void setNetworkType(String value) {
		this.gsmNbCells = value;
	}

	public String getGsmNbCells() {
		return gsmNbCells;
	}

	public void setConnectionType(ConnectionType value) {
		this.netInfo = value;
	}

	public ConnectionType getNetInfo() {
		return netInfo;
	}

	public void setSensorSource(SensorSource value) {
		this.gpsSource = value;
	}

	public SensorSource getGpsSource() {
		return gpsSource;
	}

	/**
	 * Although it shares a name with getGsmCell, this fills gsmCellInfo, which is read back only
	 * by getGsmCellInfo.
	 */
	public void setGsmCell(GsmCellInfo value) {
		this.gsmCellInfo = value;
	}

	public GsmCellInfo getGsmCellInfo() {
		return gsmCellInfo;
	}

	/**
	 * Fills cdmaCellInfo, which is read back only by getCdmaCellInfo, not by getCdmaCell.
	 */
	public void setCdmaCell(CdmaCell value) {
		this.cdmaCellInfo = value;
	}

	public CdmaCell getCdmaCellInfo() {
		return cdmaCellInfo;
	}

	/**
	 * Fills extraInfo, which is read back by getExtraInfo.
	 */
	public void setNetworkOperator(String value) {
		this.extraInfo = value;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setCellInfoList(CellInfoList value) {
		this.cellInfoList = value;
	}

	public CellInfoList getCellInfoList() {
		return cellInfoList;
	}

	/**
	 * Fills wifiApInfo, which is returned by getWifiApInfo, not by getMainWifi.
	 */
	public void setMainWifi(WifiApInfo value) {
		this.wifiApInfo = value;
	}

	public WifiApInfo getWifiApInfo() {
		return wifiApInfo;
	}

	/**
	 * Fills cellSet, which is read back by getCellSet.
	 */
	public void setWifiSet(CellSet value) {
		this.cellSet = value;
	}

	public CellSet getCellSet() {
		return cellSet;
	}

	public void setGpsTrack(GpsTrack value) {
		this.gpsTrack = value;
	}

	public GpsTrack getGpsTrack() {
		return gpsTrack;
	}

	/**
	 * Fills sensorInfo, which is returned by getSensorInfo; getLicense below never returns it.
	 */
	public void setLicense(String value) {
		this.sensorInfo = value;
	}

	public String getSensorInfo() {
		return sensorInfo;
	}

	public void setGpsContext(MutableGpsContext value) {
		this.gpsContext = value;
	}

	public MutableGpsContext getGpsContext() {
		return gpsContext;
	}

	public void setRecordList(RecordList value) {
		this.recordList = value;
	}

	public RecordList getRecordList() {
		return recordList;
	}

	/**
	 * Fills byteArrayData, which is read back by getByteArrayData.
	 */
	public void setEncId(ByteArrayData value) {
		this.byteArrayData = value;
	}

	public ByteArrayData getByteArrayData() {
		return byteArrayData;
	}

	/**
	 * Keeps the array itself, not a copy, so later changes to it show through getPayload.
	 */
	public void setPackedLocation(byte[] value) {
		this.payload = value;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setHistoryCells(HistoryCellList value) {
		this.historyCellList = value;
	}

	public HistoryCellList getHistoryCellList() {
		return historyCellList;
	}

	/**
	 * Fills remark, which is read back by getRemark.
	 */
	public void setDeviceSerial(String value) {
		this.remark = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setCellRecords(CellRecordList value) {
		this.cellRecordList = value;
	}

	public CellRecordList getCellRecordList() {
		return cellRecordList;
	}

	/**
	 * Fills note, which is read back by getNote.
	 */
	public void setAndroidId(String value) {
		this.note = value;
	}

	public String getNote() {
		return note;
	}

	/**
	 * This getter and all the ones below return constants or new objects rather than fields, so no
	 * setter affects them.
	 */
	public boolean isSensorReady() {
		return true;
	}

	public boolean isGpsReady() {
		return true;
	}

	public boolean isRoaming() {
		return false;
	}

	public boolean isCellularReady() {
		return false;
	}

	public boolean isWifiReady() {
		return false;
	}

	/**
	 * Fixed at false, like isEncrypted; neither depends on any setter.
	 */
	public boolean isCompressed() {
		return false;
	}

	public boolean isEncrypted() {
		return false;
	}

	public boolean isGpsPresent() {
		return false;
	}

	/**
	 * A new StatusFlags on each call, so changes made to one returned object are not seen by the
	 * next caller.
	 */
	public StatusFlags getHeader() {
		return new StatusFlags();
	}

	public String getSrc() {
		return null;
	}

	/**
	 * Always null, whatever was passed to setLicense.
	 */
	public String getLicense() {
		return null;
	}

	public String getAltLicense() {
		return null;
	}

	public String getKey() {
		return null;
	}

	public Language getLanguage() {
		return Language.CHINESE;
	}

	public DataFormat getFormat() {
		return DataFormat.XML;
	}

	public LocationSource getGpsMode() {
		return LocationSource.Real;
	}

	/**
	 * Latitude, longitude and precision are always 0 here, whatever GPS data was set.
	 */
	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public short getPrecision() {
		return 0;
	}

	public GsmCellList getGsmCellList() {
		return null;
	}
}
