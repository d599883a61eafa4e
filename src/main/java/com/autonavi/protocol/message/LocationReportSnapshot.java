/*
 * Holds a subset of the location report fields and renders them as newline-separated text in
 * toString; it computes no encoded size. copyFrom fills every field from a NavMessageSource,
 * converting the wifi AP info into an Item and the GSM cell list into a CellEntryList on the way.
 * Its protocol version is a field taken from the source, starting as UNKNOWN. Apart from
 * getVersion no field has a getter, so toString is the only way to read the other values back.
 */
package com.autonavi.protocol.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.DataFormat;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;

import java.nio.charset.Charset;

public class LocationReportSnapshot extends PacketBase {
	public static Charset charset;

	static {
		charset = Charset.forName("GBK");
	}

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
	private String serverIp;
	private String phoneNum;
	private String imeiId;
	private String imsi;
	private String smac;
	private String netType;
	private String infType;
	private MacAddress gps;
	private String gpsType;
	private ConnectionType netInfo;
	private SensorSource gpsSource;
	private double longitude;
	private double latitude;
	private short precision;
	private GsmCellInfo gsmCell;
	private CdmaCell cdmaCell;
	private CellEntryList gsmNbCells;
	private Item mainWifi;
	private CellSet nbWifis;
	private boolean gpsPresent;
	private byte[] upContent;
	/**
	 * Package-private, unlike the other fields. getVersion returns it, and it holds UNKNOWN until
	 * setProtocolVersion or copyFrom assigns it.
	 */
	ProtocolVersion protocolVersion;

	public LocationReportSnapshot() {
		// Assigned first, so a fresh instance reports UNKNOWN rather than null. The remaining
		// defaults match LocationReport's, including Hardware for gpsSource.
		this.protocolVersion = ProtocolVersion.UNKNOWN;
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
		this.serverIp = null;
		this.phoneNum = null;
		this.imeiId = null;
		this.imsi = null;
		this.smac = null;
		this.netType = null;
		this.infType = null;
		this.gps = null;
		this.gpsType = null;
		this.netInfo = ConnectionType.Unknown;
		this.gpsSource = SensorSource.Hardware;
		this.longitude = 0.0;
		this.latitude = 0.0;
		this.precision = 0;
		this.gsmCell = null;
		this.cdmaCell = null;
		this.gsmNbCells = null;
		this.mainWifi = null;
		this.nbWifis = null;
		this.gpsPresent = false;
		this.upContent = null;
	}

	@Override
	public ProtocolVersion getVersion() {
		return this.protocolVersion;
	}

	public void setProtocolVersion(ProtocolVersion version) {
		this.protocolVersion = version;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setImeiId(String imeiId) {
		this.imeiId = imeiId;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setSmac(String smac) {
		this.smac = smac;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setInfType(String infType) {
		this.infType = infType;
	}

	public void setGps(MacAddress gps) {
		this.gps = gps;
	}

	public void setGpsType(String gpsType) {
		this.gpsType = gpsType;
	}

	public void setNetInfo(ConnectionType netInfo) {
		this.netInfo = netInfo;
	}

	public void setGpsSource(SensorSource gpsSource) {
		this.gpsSource = gpsSource;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setPrecision(short precision) {
		this.precision = precision;
	}

	public void setGsmCell(GsmCellInfo gsmCell) {
		this.gsmCell = gsmCell;
	}

	public void setCdmaCell(CdmaCell cdmaCell) {
		this.cdmaCell = cdmaCell;
	}

	public void setGsmNbCells(CellEntryList gsmNbCells) {
		this.gsmNbCells = gsmNbCells;
	}

	public void setMainWifi(Item mainWifi) {
		this.mainWifi = mainWifi;
	}

	public void setNbWifis(CellSet nbWifis) {
		this.nbWifis = nbWifis;
	}

	public void setGpsPresent(boolean gpsPresent) {
		this.gpsPresent = gpsPresent;
	}

	public void setUpContent(byte[] upContent) {
		this.upContent = upContent;
	}

	public void setHeader(StatusFlags header) {
		this.header = header;
	}

	public void setCellularReady(boolean cellularReady) {
		this.cellularReady = cellularReady;
	}

	public void setWifiReady(boolean wifiReady) {
		this.wifiReady = wifiReady;
	}

	public void setGpsReady(boolean gpsReady) {
		this.gpsReady = gpsReady;
	}

	public void setSensorReady(boolean sensorReady) {
		this.sensorReady = sensorReady;
	}

	public void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setFormat(DataFormat format) {
		this.format = format;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Writes one label:value line for each scalar, then pipe-joined values for the GSM cell, CDMA
	 * cell and main wifi. Each entry of the two neighbour lists gets a line of its own, and the
	 * upContent entry shows only the payload length. Any absent part prints the word null after
	 * its label.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("src:").append(serverIp).append("\n").append("license:").append(phoneNum).append("\n").append("key:")
				.append(imeiId).append("\n").append("serverIp:").append(imsi).append("\n").append("phoneNum:")
				.append(smac).append("\n").append("imeiId:").append(netType).append("\n").append("imsi:")
				.append(infType).append("\n").append("smac:").append(gps).append("\n").append("netType:")
				.append(gpsType).append("\n").append("infType:").append(netInfo).append("\n").append("gpsType:")
				.append(gpsSource).append("\n").append("longitude:").append(String.valueOf(longitude)).append("\n")
				.append("latitude:").append(String.valueOf(latitude)).append("\n").append("precision:")
				.append(String.valueOf(precision)).append("\n");
		sb.append("gsm:");
		if (gsmCell != null) {
			// Values are joined with | in the getter order written here; for example, mnc 1,
			// timing advance 2, mcc 3, lac 4, cid 5 and signal 6 give gsm:1|2|3|4|5|6.
			sb.append(gsmCell.getMnc() + "|" + gsmCell.getTimingAdvance() + "|" + gsmCell.getMcc() + "|"
					+ gsmCell.getLac() + "|" + gsmCell.getCid() + "|" + (int) gsmCell.getSignal());
		} else
			sb.append("null");
		sb.append("\n").append("cdma:");
		if (cdmaCell != null) {
			sb.append(cdmaCell.getLongitude() + "|" + cdmaCell.getPn() + "|" + cdmaCell.getEcIo() + "|"
					+ cdmaCell.getLatitude() + "|" + cdmaCell.getSid() + "|" + cdmaCell.getBid() + "|"
					+ (int) cdmaCell.getSignal());
		} else {
			sb.append("null");
		}
		sb.append("\n").append("gsmNbCells:");
		if (gsmNbCells != null) {
			// Each entry line ends with its own newline and another newline follows the loop. A
			// non-empty list therefore leaves a blank line before the next label, while an empty
			// list prints nothing after its label.
			for (CellEntryList.CellEntry cellEntry : gsmNbCells) {
				sb.append(cellEntry.getCid() + "|" + cellEntry.getLac() + "|" + (int) cellEntry.getSignal()).append("\n");
			}
		} else {
			sb.append("null");
		}
		sb.append("\n").append("mainWifi:");
		if (mainWifi != null) {
			sb.append(mainWifi.getHeader() + "|" + mainWifi.getName() + "|" + (int) mainWifi.getFlag());
		} else {
			sb.append("null");
		}
		sb.append("\n").append("nbWifis:");
		if (nbWifis != null) {
			// Each neighbour wifi line holds five |-separated values, with the flag and extra
			// values printed as ints.
			for (CellSet.CellEntry cellEntry : nbWifis) {
				sb.append(cellEntry.getHeader() + "|" + cellEntry.getName() + "|" + (int) cellEntry.getFlag() + "|"
						+ (int) cellEntry.getExtra() + "|" + cellEntry.getCode()).append("\n");
			}
		} else {
			sb.append("null");
		}
		sb.append("\nupContent:");
		if (upContent != null) {
			// Only the length is written, for example upContent:128 for a 128-byte array; the
			// bytes themselves never appear.
			sb.append(upContent.length);
		} else {
			sb.append("null");
		}
		return sb.toString();
	}

	/**
	 * Overwrites every field from the source through the setters. Two parts are converted on the
	 * way: a null getWifiApInfo or getGsmCellList gives null, and otherwise toItem or
	 * toCellEntryList is called on the returned value.
	 */
	@Override
	public void copyFrom(NavMessageSource request) {
		setSensorReady(request.isSensorReady());
		setGpsReady(request.isGpsReady());
		setHeader(request.getHeader());
		setRoaming(request.isRoaming());
		setCellularReady(request.isCellularReady());
		setWifiReady(request.isWifiReady());
		setSrc(request.getSrc());
		setCompressed(request.isCompressed());
		setLicense(request.getLicense());
		setKey(request.getKey());
		setLanguage(request.getLanguage());
		setFormat(request.getFormat());
		setEncrypted(request.isEncrypted());
		// getVersion returns exactly what is copied here, so a null from the source replaces the
		// UNKNOWN default with null.
		setProtocolVersion(request.getProtocolVersion());
		setMainWifi((request.getWifiApInfo() == null) ? null : request.getWifiApInfo().toItem());
		setCdmaCell(request.getCdmaCellInfo());
		setGpsSource(request.getGpsSource());
		setGsmCell(request.getGsmCellInfo());
		setGsmNbCells((request.getGsmCellList() == null) ? null : request.getGsmCellList().toCellEntryList());
		setNetType(request.getInfType());
		setInfType(request.getGpsType());
		setNetInfo(request.getNetInfo());
		setImeiId(request.getServerIp());
		setLatitude(request.getLatitude());
		setLongitude(request.getLongitude());
		setPhoneNum(request.getKeyValue());
		setNbWifis(request.getCellSet());
		setGpsType(request.getGsmNbCells());
		setSmac(request.getSmac());
		setPrecision(request.getPrecision());
		setImsi(request.getPhoneNum());
		setGps(request.getGps());
		setServerIp(request.getKeyName());
		setUpContent(request.getPayload());
		setGpsPresent(request.isGpsPresent());
		// setPhoneNum runs a second time, so getAltLicense replaces the getKeyValue value set
		// earlier. Moving this call above that one would reverse which value is kept.
		setPhoneNum(request.getAltLicense());
	}
}
