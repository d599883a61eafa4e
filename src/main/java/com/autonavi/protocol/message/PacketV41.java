/*
 * Holds the values of one V41 request packet, fills them from a NavMessageSource in copyFrom, and
 * computes the byte size of the encoded form in computeEncodedLength. The size is read from the
 * fields at the time of the call, so it must be computed after copyFrom or the setters have filled
 * them. The result depends on which optional members (location, cellInfo, wifiInfo, gpsInfo,
 * extra, extraInfo, payload) are null and on sourceType. Every string is sized with the shared GBK
 * charset, and getVersion reports ProtocolVersion.V41 to PacketBase callers.
 */
package com.autonavi.protocol.message;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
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
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

public class PacketV41 extends PacketBase {
  /**
   * Static and non-final, so one value is shared by every PacketV41 and read on each
   * computeEncodedLength call; reassigning it changes the size reported for all instances at once.
   */
  public static Charset charset = Charset.forName("GBK");
  
  private StatusFlags header = new StatusFlags();
  
  private boolean compressed = false;
  
  private boolean secure = false;
  
  private boolean verified = false;
  
  private boolean signed = false;
  
  private boolean cached = false;
  
  private String deviceId = null;
  
  private boolean active = false;
  
  private String userName = null;
  
  private String password = null;
  
  private DataFormat format = DataFormat.XML;
  
  private Language language = Language.CHINESE;
  
  private boolean debug = false;
  
  /**
   * Only the initializer assigns this field and there is no setter, so getVersion2 always returns
   * 1; it is separate from the ProtocolVersion that getVersion returns.
   */
  private byte version = 1;
  
  /**
   * Starts as a new CellFlags because computeEncodedLength calls byteSize on it without a null
   * check; setting it to null, including through copyFrom when getSdkInfo returns null, makes that
   * call throw NullPointerException.
   */
  private CellFlags deviceInfo = new CellFlags();
  
  private String model = null;
  
  private String brand = null;
  
  private String osVersion = null;
  
  private String imei = null;
  
  private String imsi = null;
  
  private String macAddress = null;
  
  private String simSerial = null;
  
  private String carrier = null;
  
  private String networkType = null;
  
  private String sdkVersion = null;
  
  /**
   * Optional; computeEncodedLength counts one byte for this slot even when it is null, plus
   * sizeInBytes when it is set.
   */
  private MacAddress location = null;
  
  private String address = null;
  
  private ConnectionType status = ConnectionType.Unknown;
  
  /**
   * Decides whether computeEncodedLength adds a 10-byte block: only Hardware and ThirdParty do,
   * and Hardware is the default.
   */
  private SensorSource sourceType = SensorSource.Hardware;
  
  private double latitude = 0.0D;
  
  private double longitude = 0.0D;
  
  private short accuracy = 0;
  
  /**
   * When non-null, this is counted in place of wifiInfo; wifiInfo is counted only when this field
   * is null.
   */
  private CellRecord cellInfo = null;
  
  private CdmaCellCompact wifiInfo = null;
  
  /**
   * Counted only when cellInfo or wifiInfo is set; with both of them null, this field does not
   * change the computed length.
   */
  private CellEntryList gpsInfo = null;
  
  private Item extra = null;
  
  private SimpleCellList extraInfo = null;
  
  private String tag = null;
  
  /**
   * copyFrom never assigns this, so it keeps its earlier value (null by default);
   * computeEncodedLength counts a 2-byte prefix plus its length.
   */
  private byte[] payload = null;
  
  public StatusFlags getHeader() {
    return this.header;
  }
  
  public void setHeader(StatusFlags header) {
    this.header = header;
  }
  
  public boolean isCompressed() {
    return this.compressed;
  }
  
  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }
  
  public boolean isSecure() {
    return this.secure;
  }
  
  public void setSecure(boolean secure) {
    this.secure = secure;
  }
  
  public boolean isVerified() {
    return this.verified;
  }
  
  public void setVerified(boolean verified) {
    this.verified = verified;
  }
  
  public boolean isSigned() {
    return this.signed;
  }
  
  public void setSigned(boolean signed) {
    this.signed = signed;
  }
  
  public boolean isCached() {
    return this.cached;
  }
  
  public void setCached(boolean cached) {
    this.cached = cached;
  }
  
  public String getDeviceId() {
    return this.deviceId;
  }
  
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
  
  public boolean isActive() {
    return this.active;
  }
  
  public void setActive(boolean active) {
    this.active = active;
  }
  
  public String getUserName() {
    return this.userName;
  }
  
  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  public String getPassword() {
    return this.password;
  }
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public DataFormat getFormat() {
    return this.format;
  }
  
  public void setFormat(DataFormat format) {
    this.format = format;
  }
  
  public Language getLanguage() {
    return this.language;
  }
  
  public void setLanguage(Language language) {
    this.language = language;
  }
  
  public boolean isDebug() {
    return this.debug;
  }
  
  public void setDebug(boolean debug) {
    this.debug = debug;
  }
  
  public byte getVersion2() {
    return this.version;
  }
  
  public CellFlags getDeviceInfo() {
    return this.deviceInfo;
  }
  
  public void setDeviceInfo(CellFlags deviceInfo) {
    this.deviceInfo = deviceInfo;
  }
  
  public String getModel() {
    return this.model;
  }
  
  public void setModel(String model) {
    this.model = model;
  }
  
  public String getBrand() {
    return this.brand;
  }
  
  public void setBrand(String brand) {
    this.brand = brand;
  }
  
  public String getOsVersion() {
    return this.osVersion;
  }
  
  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }
  
  public String getImei() {
    return this.imei;
  }
  
  public void setImei(String imei) {
    this.imei = imei;
  }
  
  public String getImsi() {
    return this.imsi;
  }
  
  public void setImsi(String imsi) {
    this.imsi = imsi;
  }
  
  public String getMacAddress() {
    return this.macAddress;
  }
  
  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }
  
  public String getSimSerial() {
    return this.simSerial;
  }
  
  public void setSimSerial(String simSerial) {
    this.simSerial = simSerial;
  }
  
  public String getCarrier() {
    return this.carrier;
  }
  
  public void setCarrier(String carrier) {
    this.carrier = carrier;
  }
  
  public String getNetworkType() {
    return this.networkType;
  }
  
  public void setNetworkType(String networkType) {
    this.networkType = networkType;
  }
  
  public String getSdkVersion() {
    return this.sdkVersion;
  }
  
  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }
  
  public MacAddress getLocation() {
    return this.location;
  }
  
  public void setLocation(MacAddress location) {
    this.location = location;
  }
  
  public String getAddress() {
    return this.address;
  }
  
  public void setAddress(String address) {
    this.address = address;
  }
  
  public ConnectionType getStatus() {
    return this.status;
  }
  
  public void setStatus(ConnectionType status) {
    this.status = status;
  }
  
  public SensorSource getSourceType() {
    return this.sourceType;
  }
  
  public void setSourceType(SensorSource sourceType) {
    this.sourceType = sourceType;
  }
  
  public double getLatitude() {
    return this.latitude;
  }
  
  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }
  
  public double getLongitude() {
    return this.longitude;
  }
  
  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }
  
  public short getAccuracy() {
    return this.accuracy;
  }
  
  public void setAccuracy(short accuracy) {
    this.accuracy = accuracy;
  }
  
  public CellRecord getCellInfo() {
    return this.cellInfo;
  }
  
  public void setCellInfo(CellRecord cellInfo) {
    this.cellInfo = cellInfo;
  }
  
  public CdmaCellCompact getWifiInfo() {
    return this.wifiInfo;
  }
  
  public void setWifiInfo(CdmaCellCompact wifiInfo) {
    this.wifiInfo = wifiInfo;
  }
  
  public CellEntryList getGpsInfo() {
    return this.gpsInfo;
  }
  
  public void setGpsInfo(CellEntryList gpsInfo) {
    this.gpsInfo = gpsInfo;
  }
  
  public Item getExtra() {
    return this.extra;
  }
  
  public void setExtra(Item extra) {
    this.extra = extra;
  }
  
  public SimpleCellList getExtraInfo() {
    return this.extraInfo;
  }
  
  public void setExtraInfo(SimpleCellList extraInfo) {
    this.extraInfo = extraInfo;
  }
  
  public String getTag() {
    return this.tag;
  }
  
  public void setTag(String tag) {
    this.tag = tag;
  }
  
  public byte[] getPayload() {
    return this.payload;
  }
  
  public void setPayload(byte[] payload) {
    this.payload = payload;
  }
  
  // Number of bytes this packet takes when encoded.
  public int computeEncodedLength() {
    // Adds fixed byte counts to the sizes reported by the member types and StringCodec. With every
    // optional member null and a sourceType other than Hardware or ThirdParty, the fixed part is
    // 17 bytes (1 + 1 + 2 + 1 + 1 + 1 + 2 + 8), plus deviceInfo.byteSize() and the twelve string
    // sizes. Hardware raises the fixed part to 27.
    int ret = 0;
    // deviceInfo counts its own byteSize plus one more byte.
    ret += this.deviceInfo.byteSize() + 1;
    ret += StringCodec.stringSize(this.model, charset);
    ret += StringCodec.stringSize(this.brand, charset);
    ret += StringCodec.stringSize(this.osVersion, charset);
    ret += StringCodec.stringSize(this.imei, charset);
    ret += StringCodec.stringSize(this.imsi, charset);
    ret += StringCodec.stringSize(this.macAddress, charset);
    ret += StringCodec.stringSize(this.simSerial, charset);
    ret += StringCodec.stringSize(this.carrier, charset);
    ret += StringCodec.stringSize(this.networkType, charset);
    ret += StringCodec.stringSize(this.sdkVersion, charset);
    // Both branches add the same byte, so this slot costs at least 1; a set location adds its
    // sizeInBytes on top.
    if (this.location == null) {
      ret++;
    } else {
      ret++;
      ret += this.location.sizeInBytes();
    } 
    ret += StringCodec.stringSize(this.address, charset);
    // Two single bytes follow the address string whatever the field values are.
    ret++;
    ret++;
    // 4 + 4 + 2 = 10 bytes, added only for Hardware or ThirdParty; any other sourceType adds
    // nothing here.
    if (this.sourceType == SensorSource.Hardware || this.sourceType == SensorSource.ThirdParty) {
      ret += 4;
      ret += 4;
      ret += 2;
    } 
    ret++;
    // cellInfo takes precedence: if both cellInfo and wifiInfo are set, only cellInfo is counted.
    // In either branch gpsInfo adds its encoded length, or 1 byte when it is null. If cellInfo and
    // wifiInfo are both null, this section adds 0 and gpsInfo is ignored.
    if (this.cellInfo != null) {
      ret += this.cellInfo.getEncodedLength();
      if (this.gpsInfo == null) {
        ret++;
      } else {
        ret += this.gpsInfo.getEncodedLength();
      } 
    } else if (this.wifiInfo != null) {
      ret += this.wifiInfo.byteSize();
      if (this.gpsInfo == null) {
        ret++;
      } else {
        ret += this.gpsInfo.getEncodedLength();
      } 
    } 
    // extra costs 1 byte whether or not it is set, plus sizeInBytes when it is present.
    if (this.extra != null) {
      ret++;
      ret += this.extra.sizeInBytes();
    } else {
      ret++;
    } 
    // Unlike extra, extraInfo has no separate prefix byte: it is either its own sizeInBytes or a
    // single byte when null.
    if (this.extraInfo != null) {
      ret += this.extraInfo.sizeInBytes();
    } else {
      ret++;
    } 
    ret += StringCodec.stringSize(this.tag, charset);
    // Both branches add the 2-byte prefix, so a 5-byte payload adds 7 and a null one adds 2.
    if (this.payload != null) {
      ret += 2;
      ret += this.payload.length;
    } else {
      ret += 2;
    } 
    // Eight more bytes are always counted last.
    ret += 8;
    return ret;
  }
  
  @Override
  public ProtocolVersion getVersion() {
    return ProtocolVersion.V41;
  }
  
  /**
   * Copies values from reqBase by pairing each setter with one getter. Field names and getter
   * names often differ (osVersion takes getServerIp, brand takes getKeyValue, macAddress takes
   * getImsi, imsi takes getImeiId, address takes getGsmCell), so trace a value through this method
   * and not through its name. A null reqBase throws NullPointerException at the first call.
   */
  @Override
  public void copyFrom(NavMessageSource reqBase) {
    setSigned(reqBase.isSensorReady());
    setVerified(reqBase.isGpsReady());
    setHeader(reqBase.getHeader());
    setCached(reqBase.isRoaming());
    setCompressed(reqBase.isCellularReady());
    setSecure(reqBase.isWifiReady());
    setDeviceId(reqBase.getSrc());
    setActive(reqBase.isCompressed());
    // This value is replaced by getAltLicense in the method's last call, so the final userName
    // comes from getAltLicense.
    setUserName(reqBase.getLicense());
    setPassword(reqBase.getKey());
    setLanguage(reqBase.getLanguage());
    setFormat(reqBase.getFormat());
    setDebug(reqBase.isEncrypted());
    setCarrier(reqBase.getNetType());
    // Each nested object is converted only when the getter returns non-null; otherwise the field
    // becomes null, and computeEncodedLength then sizes it as absent.
    setCellInfo((reqBase.getGsmCellInfo() == null) ? null : reqBase.getGsmCellInfo().toCellRecord());
    // The accuracy is set again further down from getPrecision.
    setAccuracy(reqBase.getPrecision());
    setWifiInfo((reqBase.getCdmaCellInfo() == null) ? null : reqBase.getCdmaCellInfo().toCompact());
    setGpsInfo((reqBase.getGsmCellList() == null) ? null : reqBase.getGsmCellList().toCellEntryList());
    setHeader(reqBase.getHeader());
    setNetworkType(reqBase.getInfType());
    setSdkVersion(reqBase.getGpsType());
    setLatitude(reqBase.getLatitude());
    setOsVersion(reqBase.getServerIp());
    setLongitude(reqBase.getLongitude());
    setAccuracy(reqBase.getPrecision());
    setBrand(reqBase.getKeyValue());
    // The location is set again from getGps near the end.
    setLocation(reqBase.getGps());
    setImsi(reqBase.getImeiId());
    // Converted with toSimpleCellList; a null getCellSet result leaves extraInfo null, which is
    // counted as one byte.
    setExtraInfo((reqBase.getCellSet() != null) ? reqBase.getCellSet().toSimpleCellList() : null);
    setAddress(reqBase.getGsmCell());
    setMacAddress(reqBase.getImsi());
    setSimSerial(reqBase.getSmac());
    setTag(reqBase.getSensorInfo());
    setExtra((reqBase.getWifiApInfo() == null) ? null : reqBase.getWifiApInfo().toItem());
    // From here the flags, format and language are written a second time from the same getters.
    // Their final values match the first writes only if those getters return the same result on
    // both calls.
    setSigned(reqBase.isSensorReady());
    setVerified(reqBase.isGpsReady());
    setSecure(reqBase.isWifiReady());
    setDeviceInfo(reqBase.getSdkInfo());
    setCached(reqBase.isRoaming());
    setFormat(reqBase.getFormat());
    setCompressed(reqBase.isCellularReady());
    setLanguage(reqBase.getLanguage());
    setDebug(reqBase.isEncrypted());
    setImei(reqBase.getPhoneNum());
    setStatus(reqBase.getNetInfo());
    setModel(reqBase.getKeyName());
    // Sets the sourceType that decides whether computeEncodedLength adds its 10-byte block.
    setSourceType(reqBase.getGpsSource());
    setLocation(reqBase.getGps());
    // Last write to userName, overriding the getLicense value set near the start.
    setUserName(reqBase.getAltLicense());
  }
}
