/*
 * Holds one location request's transport flags, device identity strings, position and scan data,
 * and computes its encoded size. copyFrom fills the fields from a NavMessageSource. computeLength
 * then adds up the byte cost of each section in a fixed order, sizing strings with the shared
 * charset. The version it reports is fixed at V40.
 */
package com.autonavi.protocol.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCellCompact;
import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellRecord;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.SimpleCellList;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

public class Packet extends PacketBase {

	/**
	 * Shared by all packets for string sizing. Reassigning it changes computeLength for every
	 * instance.
	 */
	public static Charset charset = Charset.forName("GBK");
	private StatusFlags resultCode2 = new StatusFlags();

	private boolean encrypted = false;
	private boolean compressed = false;
	private boolean gzipped = false;
	private boolean acceptsGzip = false;
	private boolean supportsOmac = false;
	private String appIp = null;
	private boolean secure = false;
	private String host = null;
	private String osInfo = null;
	private DataFormat responseType = DataFormat.XML;
	private Language language = Language.CHINESE;
	private boolean checksum = false;

	/**
	 * Has no setter, so it stays 1 for each packet.
	 */
	private byte protocolVersion = 1;

	private CellFlags device = new CellFlags();
	private String imei = null;
	private String imsi = null;
	private String macAddress = null;
	private String deviceModel = null;
	private String osVersion = null;
	private String brand = null;
	private String manufacturer = null;
	private String screenSize = null;
	private String carrierName = null;
	private String countryCode = null;
	private MacAddress networkInfo = null;
	private String bssid = null;
	private ConnectionType platform = ConnectionType.Unknown;
	private SensorSource hardwareType = SensorSource.Hardware;
	private double latitude = 0;
	private double longitude = 0;
	private short signalStrength = 0;

	private CellRecord cellInfo = null;
	private CdmaCellCompact wifiInfo = null;
	private CellEntryList gpsInfo = null;
	private Item sensorInfo = null;
	private SimpleCellList locationInfo = null;

	private byte[] body = null;

	public StatusFlags getResultCode2() {
		return resultCode2;
	}

	public void setResultCode(StatusFlags resultCode) {
		this.resultCode2 = resultCode;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public boolean isGzipped() {
		return gzipped;
	}

	public void setGzipped(boolean gzipped) {
		this.gzipped = gzipped;
	}

	public boolean isAcceptsGzip() {
		return acceptsGzip;
	}

	public void setAcceptsGzip(boolean acceptsGzip) {
		this.acceptsGzip = acceptsGzip;
	}

	public boolean isSupportsOmac() {
		return supportsOmac;
	}

	public void setSupportsOmac(boolean supportsOmac) {
		this.supportsOmac = supportsOmac;
	}

	public String getAppIp() {
		return appIp;
	}

	public void setAppIp(String appIp) {
		this.appIp = appIp;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getOsInfo() {
		return osInfo;
	}

	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}

	public DataFormat getResponseType() {
		return responseType;
	}

	public void setResponseType(DataFormat responseType) {
		this.responseType = responseType;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public boolean isChecksum() {
		return checksum;
	}

	public void setChecksum(boolean checksum) {
		this.checksum = checksum;
	}

	public byte getProtocolVersion() {
		return protocolVersion;
	}

	public CellFlags getDevice() {
		return device;
	}

	public void setDevice(CellFlags device) {
		this.device = device;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public MacAddress getNetworkInfo() {
		return networkInfo;
	}

	public void setNetworkInfo(MacAddress networkInfo) {
		this.networkInfo = networkInfo;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public ConnectionType getPlatform() {
		return platform;
	}

	public void setPlatform(ConnectionType platform) {
		this.platform = platform;
	}

	public SensorSource getHardwareType() {
		return hardwareType;
	}

	public void setHardwareType(SensorSource hardwareType) {
		this.hardwareType = hardwareType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public short getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(short signalStrength) {
		this.signalStrength = signalStrength;
	}

	public CellRecord getCellInfo() {
		return cellInfo;
	}

	public void setCellInfo(CellRecord cellInfo) {
		this.cellInfo = cellInfo;
	}

	public CdmaCellCompact getWifiInfo() {
		return wifiInfo;
	}

	public void setWifiInfo(CdmaCellCompact wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	public CellEntryList getGpsInfo() {
		return gpsInfo;
	}

	public void setGpsInfo(CellEntryList gpsInfo) {
		this.gpsInfo = gpsInfo;
	}

	public Item getSensorInfo() {
		return sensorInfo;
	}

	public void setSensorInfo(Item sensorInfo) {
		this.sensorInfo = sensorInfo;
	}

	public SimpleCellList getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(SimpleCellList locationInfo) {
		this.locationInfo = locationInfo;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * Size in bytes of this packet when encoded.
	 */
	public int computeLength() {
		int size = 0;

		// The device block is followed by one fixed byte.
		size += device.byteSize();
		size += 1;

		// Ten strings follow in fixed order. StringCodec sizes each one with the shared charset,
		// and it is called even when the field is null.
		size += StringCodec.stringSize(this.imei, charset);
		size += StringCodec.stringSize(this.imsi, charset);
		size += StringCodec.stringSize(this.macAddress, charset);
		size += StringCodec.stringSize(this.deviceModel, charset);
		size += StringCodec.stringSize(this.osVersion, charset);
		size += StringCodec.stringSize(this.brand, charset);
		size += StringCodec.stringSize(this.manufacturer, charset);
		size += StringCodec.stringSize(this.screenSize, charset);
		size += StringCodec.stringSize(this.carrierName, charset);
		size += StringCodec.stringSize(this.countryCode, charset);

		// One byte is counted either way; networkInfo adds its own size only when present.
		if (this.networkInfo == null) {
			size += 1;
		} else {
			size += 1;
			size += this.networkInfo.sizeInBytes();
		}

		size += StringCodec.stringSize(this.bssid, charset);
		// Two single-byte fields follow the BSSID.
		size += 1;
		size += 1;

		// Only the Hardware and ThirdParty sources add these 10 bytes (4 + 4 + 2); any other
		// hardwareType leaves them out.
		if (this.hardwareType == SensorSource.Hardware
				|| this.hardwareType == SensorSource.ThirdParty) {
			size += 4;
			size += 4;
			size += 2;
		}

		// One more fixed byte precedes the scan sections.
		size += 1;

		// cellInfo takes precedence over wifiInfo. With either one present, gpsInfo adds its
		// encoded length, or one byte when null. With neither, nothing is added and gpsInfo is not
		// counted. Example: cellInfo present and gpsInfo null adds cellInfo's length plus 1.
		if (this.cellInfo != null) {
			size += this.cellInfo.getEncodedLength();
			if (this.gpsInfo == null) {
				size += 1;
			} else {
				size += this.gpsInfo.getEncodedLength();
			}
		} else if (this.wifiInfo != null) {
			size += this.wifiInfo.byteSize();
			if (this.gpsInfo == null) {
				size += 1;
			} else {
				size += this.gpsInfo.getEncodedLength();
			}
		}

		// Sensor data costs one leading byte plus its size, or just one byte when absent.
		if (this.sensorInfo != null) {
			size += 1;
			size += this.sensorInfo.sizeInBytes();
		} else {
			size += 1;
		}

		// Unlike the sensor section, locationInfo adds no leading byte: it counts its own size, or
		// one byte when absent.
		if (this.locationInfo != null) {
			size += this.locationInfo.sizeInBytes();
		} else {
			size += 1;
		}

		// Two bytes are counted before the body bytes in both branches: a 100-byte body adds 102,
		// and a null body adds 2.
		if (this.body != null) {
			size += 2;
			size += this.body.length;
		} else {
			size += 2;
		}

		// Eight trailing bytes are added for every packet.
		size += 8;

		return size;
	}

	@Override
	public void copyFrom(NavMessageSource source) {
		this.setAcceptsGzip(source.isSensorReady());
		this.setGzipped(source.isGpsReady());
		this.setResultCode(source.getHeader());
		this.setSupportsOmac(source.isRoaming());
		this.setEncrypted(source.isCellularReady());
		this.setCompressed(source.isWifiReady());
		this.setAppIp(source.getSrc());
		this.setSecure(source.isCompressed());
		this.setHost(source.getLicense());
		this.setOsInfo(source.getKey());
		this.setLanguage(source.getLanguage());
		this.setResponseType(source.getFormat());
		this.setChecksum(source.isEncrypted());
		this.setScreenSize(source.getNetType());
		// Null source parts stay null instead of being converted. That in turn selects the
		// one-byte or zero-byte branches of computeLength.
		this.setWifiInfo(source.getCdmaCellInfo() == null ? null : source.getCdmaCellInfo().toCompact());
		this.setSignalStrength(source.getPrecision());
		this.setCellInfo(source.getGsmCellInfo() == null ? null : source.getGsmCellInfo().toCellRecord());
		this.setGpsInfo(source.getGsmCellList() == null ? null : source.getGsmCellList().toCellEntryList());
		this.setResultCode(source.getHeader());
		this.setCarrierName(source.getInfType());
		this.setCountryCode(source.getGpsType());
		this.setLatitude(source.getLatitude());
		this.setMacAddress(source.getServerIp());
		this.setLongitude(source.getLongitude());
		this.setNetworkInfo(source.getGps());
		this.setImsi(source.getKeyValue());
		this.setDevice(source.getSdkInfo());
		this.setOsVersion(source.getImeiId());
		this.setLocationInfo(source.getCellSet() == null ? null : source.getCellSet().toSimpleCellList());
		this.setBssid(source.getGsmCell());
		this.setBrand(source.getImsi());
		this.setManufacturer(source.getSmac());
		this.setSensorInfo(source.getWifiApInfo() == null ? null : source.getWifiApInfo().toItem());
		this.setAcceptsGzip(source.isSensorReady());
		this.setGzipped(source.isGpsReady());
		this.setCompressed(source.isWifiReady());
		this.setPlatform(source.getNetInfo());
		this.setSupportsOmac(source.isRoaming());
		this.setResponseType(source.getFormat());
		this.setEncrypted(source.isCellularReady());
		this.setLanguage(source.getLanguage());
		this.setChecksum(source.isEncrypted());
		this.setDeviceModel(source.getPhoneNum());
		this.setAppIp(source.getSrc());
		this.setImei(source.getKeyName());
		this.setBody(source.getPayload());
		this.setSignalStrength(source.getPrecision());
		this.setHost(source.getAltLicense());
	}

	@Override
	public ProtocolVersion getVersion() {
		return ProtocolVersion.V40;
	}
}
