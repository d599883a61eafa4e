/*
 * Holds the values of one V42 request packet, fills them from a NavMessageSource in copyFrom, and
 * computes the encoded byte size in computeEncodedLength. Besides device strings, flags and
 * coordinates, it carries vendorId, productId and sourceKind, and its extraInfo is a
 * TailedCellList. The size is taken from the current field values, so compute it after the fields
 * are filled. It depends on which optional members are null and on sourceType. Strings are sized
 * with the shared GBK charset, and getVersion reports ProtocolVersion.V42.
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
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.a.a.a.c.a.scanrecord.TailedCellList;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

public class PacketV42 extends PacketBase {
  /**
   * Static and non-final: every PacketV42 shares this one charset, and computeEncodedLength reads
   * it on each call, so reassigning it changes the size reported for all instances.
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
   * Assigned only by its initializer and without a setter, so getVersion3 always returns 1; it is
   * independent of the ProtocolVersion from getVersion.
   */
  private byte version = 1;
  
  /**
   * Must stay non-null: computeEncodedLength calls byteSize on it directly, so a null value, for
   * instance from a null getSdkInfo in copyFrom, throws NullPointerException there.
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
   * computeEncodedLength counts one byte for this slot even when it is null, plus sizeInBytes when
   * it is set.
   */
  private MacAddress location = null;
  
  private String address = null;
  
  /**
   * Filled from getMainWifi in copyFrom and sized after address with the same charset.
   */
  private String vendorId = null;
  
  /**
   * Filled from getCdmaCell in copyFrom and sized right after vendorId.
   */
  private String productId = null;
  
  private ConnectionType status = ConnectionType.Unknown;
  
  /**
   * Drives two size rules: Hardware adds 1 + 10 = 11 bytes, ThirdParty adds 10, and any other
   * value adds 0.
   */
  private SensorSource sourceType = SensorSource.Hardware;
  
  private LocationSource sourceKind = LocationSource.Real;
  
  private double latitude = 0.0D;
  
  private double longitude = 0.0D;
  
  private short accuracy = 0;
  
  /**
   * When non-null, counted in place of wifiInfo; wifiInfo is counted only if this is null.
   */
  private CellRecord cellInfo = null;
  
  private CdmaCellCompact wifiInfo = null;
  
  /**
   * Only counted when cellInfo or wifiInfo is set; with both null, this field has no effect on the
   * computed length.
   */
  private CellEntryList gpsInfo = null;
  
  private Item extra = null;
  
  /**
   * Sized by its own sizeInBytes, or as a single byte when null.
   */
  private TailedCellList extraInfo = null;
  
  private String tag = null;
  
  /**
   * copyFrom leaves this field alone; computeEncodedLength counts 2 bytes plus its length, or 2
   * bytes when null.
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
  
  public byte getVersion3() {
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
  
  public String getVendorId() {
    return this.vendorId;
  }
  
  public void setVendorId(String vendorId) {
    this.vendorId = vendorId;
  }
  
  public String getProductId() {
    return this.productId;
  }
  
  public void setProductId(String productId) {
    this.productId = productId;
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
  
  public LocationSource getSourceKind() {
    return this.sourceKind;
  }
  
  public void setSourceKind(LocationSource sourceKind) {
    this.sourceKind = sourceKind;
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
  
  public TailedCellList getExtraInfo() {
    return this.extraInfo;
  }
  
  public void setExtraInfo(TailedCellList extraInfo) {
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
    // Sums fixed byte counts with sizes from the member types and StringCodec. With all optional
    // members null and a sourceType other than Hardware or ThirdParty, the fixed part is 17 bytes
    // (1 + 1 + 2 + 1 + 1 + 1 + 2 + 8), plus deviceInfo.byteSize() and the fourteen string sizes.
    // Hardware raises the fixed part to 28 and ThirdParty to 27.
    int ret = 0;
    // deviceInfo counts its byteSize plus one extra byte.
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
    // Both branches add the same byte, so this slot costs at least 1; a set location adds
    // sizeInBytes on top.
    if (this.location == null) {
      ret++;
    } else {
      ret++;
      ret += this.location.sizeInBytes();
    } 
    ret += StringCodec.stringSize(this.address, charset);
    // vendorId and productId follow address, each sized with the same charset, so a null or empty
    // string costs whatever StringCodec reports for it.
    ret += StringCodec.stringSize(this.vendorId, charset);
    ret += StringCodec.stringSize(this.productId, charset);
    // Two single bytes that are counted for every packet.
    ret++;
    ret++;
    // Only Hardware gets this extra byte, on top of the 10-byte block below: Hardware costs 11,
    // ThirdParty 10, and others 0.
    if (this.sourceType == SensorSource.Hardware)
      ret++; 
    // 4 + 4 + 2 = 10 bytes for Hardware or ThirdParty only.
    if (this.sourceType == SensorSource.Hardware || this.sourceType == SensorSource.ThirdParty) {
      ret += 4;
      ret += 4;
      ret += 2;
    } 
    // One byte that is always counted before the cell section.
    ret++;
    // cellInfo takes precedence over wifiInfo, and only one of them is counted. In the chosen
    // branch gpsInfo adds its encoded length, or 1 byte when null. With both cellInfo and wifiInfo
    // null, the section adds 0 and gpsInfo is skipped.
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
    // extra always costs 1 byte, plus sizeInBytes when it is set.
    if (this.extra != null) {
      ret++;
      ret += this.extra.sizeInBytes();
    } else {
      ret++;
    } 
    // No separate prefix byte here: either sizeInBytes or 1 byte for null.
    if (this.extraInfo != null) {
      ret += this.extraInfo.sizeInBytes();
    } else {
      ret++;
    } 
    ret += StringCodec.stringSize(this.tag, charset);
    // Both branches add the 2-byte prefix, so a 10-byte payload adds 12 and a null one adds 2.
    if (this.payload != null) {
      ret += 2;
      ret += this.payload.length;
    } else {
      ret += 2;
    } 
    // Eight more bytes are always counted at the end.
    ret += 8;
    return ret;
  }
  
  @Override
  public ProtocolVersion getVersion() {
    return ProtocolVersion.V42;
  }
  
  /**
   * Copies values from reqBase through fixed setter/getter pairs whose names often differ
   * (vendorId takes getMainWifi, sourceKind takes getGpsMode, osVersion takes getServerIp,
   * macAddress takes getImsi), so follow this method when tracing where a field's value comes
   * from. A null reqBase throws NullPointerException at the first call. When a field is written
   * twice, the later call decides its final value.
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
    // Overwritten by getAltLicense in the last call, so this getLicense value does not remain.
    setUserName(reqBase.getLicense());
    setPassword(reqBase.getKey());
    setLanguage(reqBase.getLanguage());
    setFormat(reqBase.getFormat());
    setDebug(reqBase.isEncrypted());
    setCarrier(reqBase.getNetType());
    // Nested objects are converted only when the getter returns non-null; otherwise the field is
    // set to null and computeEncodedLength sizes it as absent.
    setCellInfo((reqBase.getGsmCellInfo() == null) ? null : reqBase.getGsmCellInfo().toCellRecord());
    setVendorId(reqBase.getMainWifi());
    setSourceKind(reqBase.getGpsMode());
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
    // Set again from getGps near the end.
    setLocation(reqBase.getGps());
    setImsi(reqBase.getImeiId());
    // Converted with toTailedCellList; a null getCellSet result leaves extraInfo null, which
    // counts as one byte.
    setExtraInfo((reqBase.getCellSet() != null) ? reqBase.getCellSet().toTailedCellList() : null);
    // Unlike PacketV41, address is set separately from getGsmCell further down.
    setProductId(reqBase.getCdmaCell());
    setMacAddress(reqBase.getImsi());
    setSimSerial(reqBase.getSmac());
    setTag(reqBase.getSensorInfo());
    setExtra((reqBase.getWifiApInfo() == null) ? null : reqBase.getWifiApInfo().toItem());
    // The flags, format and language are written again from the same getters. They keep the first
    // values only if those getters return the same result both times.
    setSigned(reqBase.isSensorReady());
    setVerified(reqBase.isGpsReady());
    setSecure(reqBase.isWifiReady());
    setDeviceInfo(reqBase.getSdkInfo());
    setCached(reqBase.isRoaming());
    setFormat(reqBase.getFormat());
    setCompressed(reqBase.isCellularReady());
    setLanguage(reqBase.getLanguage());
    setDebug(reqBase.isEncrypted());
    // address takes getGsmCell here, while productId above took getCdmaCell.
    setAddress(reqBase.getGsmCell());
    setImei(reqBase.getPhoneNum());
    setStatus(reqBase.getNetInfo());
    setModel(reqBase.getKeyName());
    // Sets the sourceType that decides whether computeEncodedLength adds 11, 10 or 0 bytes.
    setSourceType(reqBase.getGpsSource());
    setLocation(reqBase.getGps());
    // Final write to userName, so it ends as getAltLicense, not the getLicense value set near the
    // start.
    setUserName(reqBase.getAltLicense());
  }
}
