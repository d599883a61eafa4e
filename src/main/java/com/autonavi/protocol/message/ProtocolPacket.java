/*
 * Holds one version-49 location request packet: flags, client credentials, device strings, a
 * position fix, cell and Wi-Fi scan records, context objects and a raw payload. It also computes
 * how many bytes the packet takes when encoded. Callers fill it through the setters, or in one
 * step through copyFrom, which pulls most values from a NavMessageSource. getEncodedLength walks
 * the fields in a fixed order, asks each nested record for its own size, and adds one or two
 * placeholder bytes for each absent optional part. Every string size goes through StringCodec with
 * the shared static charset, so that value affects the computed length of every instance.
 */
package com.autonavi.protocol.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.a.a.a.c.a.scanrecord.ByteArrayData;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.LegacyCellList;
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.MutableGpsContext;
import com.autonavi.a.a.a.c.a.scanrecord.RecordList;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.location.model.DataFormat;
import com.autonavi.cipher.engine.codec.StringCodec;

import java.nio.charset.Charset;

public class ProtocolPacket extends PacketBase
{
  /**
   * Shared by all instances and used for each string size in getEncodedLength; reassigning this
   * static changes the computed length of every packet at once.
   */
  public static Charset charset = Charset.forName("GBK");
  /**
   * Starts as a fresh StatusFlags; copyFrom replaces it with whatever the source's getHeader
   * returns.
   */
  private StatusFlags header = new StatusFlags();

  private boolean compressed = false;
  private boolean encrypted = false;
  private boolean signed = false;
  private boolean reliable = false;
  private boolean cached = false;
  private String token = null;
  private boolean debug = false;
  private String clientId = null;
  private String clientKey = null;
  private DataFormat payloadFormat = DataFormat.XML;
  private Language language = Language.CHINESE;
  private boolean gzip = false;
  /**
   * There is no setter and copyFrom leaves it alone, so it stays 1 for the life of the packet.
   */
  private byte protocolVersion = 1;
  /**
   * getEncodedLength calls byteSize on this unconditionally, so passing null to setExtraInfo makes
   * that call throw a NullPointerException; copyFrom never assigns it.
   */
  private CellFlags extraInfo = new CellFlags();
  private String imei = null;
  private String imsi = null;
  private String mac = null;
  private String osVersion = null;
  private String model = null;
  private String brand = null;
  private String screen = null;

  private String networkType = null;

  private String operator = null;

  private String appVersion = null;

  /**
   * copyFrom never sets this; getEncodedLength counts one byte when it is null, or its own size
   * plus one when present.
   */
  private MacAddress cellInfo = null;

  private String cityCode = null;

  private String adCode = null;

  private String poiId = null;

  private String poiName = null;

  private String address = null;

  private ConnectionType fixType = ConnectionType.Unknown;
  /**
   * Decides whether the fix bytes are counted: Hardware adds a marker byte plus the coordinate and
   * accuracy bytes, ThirdParty adds only the latter, and any other source adds none.
   */
  private SensorSource positionSource = SensorSource.Hardware;
  private LocationSource locationMode = LocationSource.Real;
  /**
   * Latitude, longitude and accuracy keep these zero defaults unless set, and they count toward
   * the size only for a Hardware or ThirdParty position source.
   */
  private double latitude = 0.0D;

  private double longitude = 0.0D;

  private short accuracy = 0;
  /**
   * Sizing checks cellStation first; wifiInfo is considered only when cellStation is null, and
   * sensorInfo only alongside one of the two.
   */
  private GsmCellInfo cellStation = null;
  /**
   * copyFrom never sets this, so it stays null unless setWifiInfo is called directly.
   */
  private CdmaCell wifiInfo = null;
  private CellEntryList sensorInfo = null;

  private String sdkVersion = null;

  private LegacyCellList routeInfo = null;

  private Item trafficInfo = null;

  private CellSet poiInfo = null;

  private GpsTrack navInfo = null;

  private String channel = null;

  private MutableGpsContext boundsInfo = null;

  private RecordList pointInfo = null;

  private ByteArrayData mapInfo = null;

  /**
   * Counted as two bytes plus its length when present, so null and an empty array both add 2.
   */
  private byte[] payload = null;

  /**
   * The accessors store and return references as given, with no checks; for the optional parts,
   * null is what getEncodedLength treats as absent.
   */
  public StatusFlags getHeader() {
    return this.header;
  }

  public void setHeader(StatusFlags header) {
    this.header = header; } 
  public boolean isCompressed() { return this.compressed; } 
  public void setCompressed(boolean compressed) {
    this.compressed = compressed; } 
  public boolean isEncrypted() { return this.encrypted; } 
  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted; } 
  public boolean isSigned() { return this.signed; } 
  public void setSigned(boolean signed) {
    this.signed = signed; } 
  public boolean isReliable() { return this.reliable; } 
  public void setReliable(boolean reliable) {
    this.reliable = reliable; } 
  public boolean isCached() { return this.cached; } 
  public void setCached(boolean cached) {
    this.cached = cached; } 
  public String getToken() { return this.token; } 
  public void setToken(String token) {
    this.token = token; } 
  public boolean isDebug() { return this.debug; } 
  public void setDebug(boolean debug) {
    this.debug = debug; } 
  public String getClientId() { return this.clientId; } 
  public void setClientId(String clientId) {
    this.clientId = clientId; } 
  public String getClientKey() { return this.clientKey; } 
  public void setClientKey(String clientKey) {
    this.clientKey = clientKey; } 
  public DataFormat getPayloadFormat() { return this.payloadFormat; } 
  public void setPayloadFormat(DataFormat payloadFormat) {
    this.payloadFormat = payloadFormat; } 
  public Language getLanguage() { return this.language; } 
  public void setLanguage(Language language) {
    this.language = language; } 
  public boolean isGzip() { return this.gzip; } 
  public void setGzip(boolean gzip) {
    this.gzip = gzip; } 
  /**
   * This getter is the only accessor for protocolVersion.
   */
  public byte getProtocolVersion() { return this.protocolVersion; } 
  public CellFlags getExtraInfo() {
    return this.extraInfo; } 
  public void setExtraInfo(CellFlags extraInfo) { this.extraInfo = extraInfo; } 
  public String getImei() {
    return this.imei; } 
  public void setImei(String imei) { this.imei = imei; } 
  public String getImsi() {
    return this.imsi; } 
  public void setImsi(String imsi) { this.imsi = imsi; } 
  public String getMac() {
    return this.mac; } 
  public void setMac(String mac) { this.mac = mac; } 
  public String getOsVersion() {
    return this.osVersion; } 
  public void setOsVersion(String osVersion) { this.osVersion = osVersion; } 
  public String getModel() {
    return this.model; } 
  public void setModel(String model) { this.model = model; } 
  public String getBrand() {
    return this.brand; } 
  public void setBrand(String brand) { this.brand = brand; } 
  public String getScreen() {
    return this.screen; } 
  public void setScreen(String screen) {
    this.screen = screen; } 
  public String getNetworkType() { return this.networkType; } 
  public void setNetworkType(String networkType) {
    this.networkType = networkType; } 
  public String getOperator() { return this.operator; } 
  public void setOperator(String operator) {
    this.operator = operator; } 
  public String getAppVersion() { return this.appVersion; } 
  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion; } 
  public MacAddress getCellInfo() { return this.cellInfo; } 
  public void setCellInfo(MacAddress cellInfo) {
    this.cellInfo = cellInfo; } 
  public String getCityCode() { return this.cityCode; } 
  public void setCityCode(String cityCode) {
    this.cityCode = cityCode; } 
  public String getAdCode() { return this.adCode; } 
  public void setAdCode(String adCode) {
    this.adCode = adCode; } 
  public String getPoiId() { return this.poiId; } 
  public void setPoiId(String poiId) {
    this.poiId = poiId; } 
  public String getPoiName() { return this.poiName; } 
  public void setPoiName(String poiName) {
    this.poiName = poiName; } 
  public String getAddress() { return this.address; } 
  public void setAddress(String address) {
    this.address = address; } 
  public ConnectionType getFixType() { return this.fixType; } 
  public void setFixType(ConnectionType fixType) {
    this.fixType = fixType; } 
  public SensorSource getPositionSource() { return this.positionSource; } 
  public void setPositionSource(SensorSource positionSource) {
    this.positionSource = positionSource; } 
  public LocationSource getLocationMode() { return this.locationMode; } 
  public void setLocationMode(LocationSource locationMode) {
    this.locationMode = locationMode; } 
  public double getLatitude() { return this.latitude; } 
  public void setLatitude(double latitude) {
    this.latitude = latitude; } 
  public double getLongitude() { return this.longitude; } 
  public void setLongitude(double longitude) {
    this.longitude = longitude; } 
  public short getAccuracy() { return this.accuracy; } 
  public void setAccuracy(short accuracy) {
    this.accuracy = accuracy; } 
  public GsmCellInfo getCellStation() { return this.cellStation; } 
  public void setCellStation(GsmCellInfo cellStation) {
    this.cellStation = cellStation; } 
  public CdmaCell getWifiInfo() { return this.wifiInfo; } 
  public void setWifiInfo(CdmaCell wifiInfo) {
    this.wifiInfo = wifiInfo; } 
  public CellEntryList getSensorInfo() { return this.sensorInfo; } 
  public void setSensorInfo(CellEntryList sensorInfo) {
    this.sensorInfo = sensorInfo; } 
  public String getSdkVersion() { return this.sdkVersion; } 
  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion; } 
  public LegacyCellList getRouteInfo() { return this.routeInfo; } 
  public void setRouteInfo(LegacyCellList routeInfo) {
    this.routeInfo = routeInfo; } 
  public Item getTrafficInfo() { return this.trafficInfo; } 
  public void setTrafficInfo(Item trafficInfo) {
    this.trafficInfo = trafficInfo; } 
  public CellSet getPoiInfo() { return this.poiInfo; } 
  public void setPoiInfo(CellSet poiInfo) {
    this.poiInfo = poiInfo; } 
  public GpsTrack getNavInfo() { return this.navInfo; } 
  public void setNavInfo(GpsTrack navInfo) {
    this.navInfo = navInfo; } 
  public String getChannel() { return this.channel; } 
  public void setChannel(String channel) {
    this.channel = channel; } 
  public MutableGpsContext getBoundsInfo() { return this.boundsInfo; } 
  public void setBoundsInfo(MutableGpsContext boundsInfo) {
    this.boundsInfo = boundsInfo; } 
  public RecordList getPointInfo() { return this.pointInfo; } 
  public void setPointInfo(RecordList pointInfo) {
    this.pointInfo = pointInfo; } 
  public ByteArrayData getMapInfo() { return this.mapInfo; } 
  public void setMapInfo(ByteArrayData mapInfo) {
    this.mapInfo = mapInfo; } 
  public byte[] getPayload() { return this.payload; } 
  public void setPayload(byte[] payload) {
    this.payload = payload; } 
  // Serialized size in bytes; absent optional parts still count their marker or length bytes.
  public int getEncodedLength() {
    int encodedLength = 0;
    // Comes first and is never skipped.
    encodedLength += this.extraInfo.byteSize();
    // A fixed single byte follows the extra-info block, whatever the field values.
    encodedLength++;
    // Each string adds whatever StringCodec.stringSize reports under the shared charset, so the
    // size of a null or empty string is decided there, not here.
    encodedLength += StringCodec.stringSize(this.imei, charset);
    encodedLength += StringCodec.stringSize(this.imsi, charset);
    encodedLength += StringCodec.stringSize(this.mac, charset);
    encodedLength += StringCodec.stringSize(this.osVersion, charset);
    encodedLength += StringCodec.stringSize(this.model, charset);
    encodedLength += StringCodec.stringSize(this.brand, charset);
    encodedLength += StringCodec.stringSize(this.screen, charset);
    encodedLength += StringCodec.stringSize(this.networkType, charset);
    encodedLength += StringCodec.stringSize(this.operator, charset);
    encodedLength += StringCodec.stringSize(this.appVersion, charset);
    // Absent means one byte; present means the record's size plus one, e.g. a 6-byte record adds
    // 7.
    if (this.cellInfo == null) encodedLength++;
    else encodedLength += this.cellInfo.sizeInBytes() + 1;
    encodedLength += StringCodec.stringSize(this.cityCode, charset);
    encodedLength += StringCodec.stringSize(this.adCode, charset);
    encodedLength += StringCodec.stringSize(this.poiId, charset);
    encodedLength += StringCodec.stringSize(this.poiName, charset);
    encodedLength += StringCodec.stringSize(this.address, charset);
    // Two more fixed bytes, counted with no condition.
    encodedLength++;
    encodedLength++;
    // Worked totals for this and the next block: Hardware adds 1 + 4 + 6 = 11 bytes, ThirdParty
    // adds 4 + 6 = 10, and any other source adds 0.
    if (this.positionSource == SensorSource.Hardware)
    {
      encodedLength++;
    }
    if ((this.positionSource == SensorSource.Hardware) || (this.positionSource == SensorSource.ThirdParty))
    {
      encodedLength += 4;
      encodedLength += 4 + 2;
    }
    // One byte is always counted here, before the radio-record branch.
    encodedLength++;
    // If both cellStation and wifiInfo are set, only cellStation's size counts. If both are null,
    // nothing is added past the byte above and sensorInfo is ignored even when set.
    if (this.cellStation != null)
    {
      encodedLength += this.cellStation.sizeInBytes();
      // Once a radio record is present, a missing sensorInfo still takes one byte.
      if (this.sensorInfo == null) encodedLength++; else
        encodedLength += this.sensorInfo.getEncodedLength(); 
    } else if (this.wifiInfo != null) {
      encodedLength += this.wifiInfo.sizeInBytes();
      if (this.sensorInfo == null) encodedLength++; else {
        encodedLength += this.sensorInfo.getEncodedLength();
      }
    }
    encodedLength += StringCodec.stringSize(this.sdkVersion, charset);
    // A present record adds only its own size; an absent one adds one byte.
    if (this.routeInfo != null) encodedLength += this.routeInfo.sizeInBytes(); else {
      encodedLength++;
    }
    // Unlike its neighbours, trafficInfo adds one byte in both branches, plus its own size when
    // present, e.g. a 20-byte item adds 21.
    if (this.trafficInfo != null)
    {
      encodedLength++;
      encodedLength += this.trafficInfo.sizeInBytes();
    }
    else
    {
      encodedLength++;
    }if (this.poiInfo != null) encodedLength += this.poiInfo.sizeInBytes(); else {
      encodedLength++;
    }
    if (this.navInfo != null) encodedLength += this.navInfo.byteSize(); else {
      encodedLength++;
    }
    encodedLength += StringCodec.stringSize(this.channel, charset);
    // The three context parts each take two bytes when absent, compared with one byte for the
    // earlier optional records.
    if (this.boundsInfo != null) encodedLength += this.boundsInfo.getEncodedLength(); else {
      encodedLength += 2;
    }
    if (this.pointInfo != null) encodedLength += this.pointInfo.sizeInBytes(); else
      encodedLength += 2;
    if (this.mapInfo != null) encodedLength += this.mapInfo.getEncodedLength(); else
      encodedLength += 2;
    // A 100-byte payload adds 102 here.
    if (this.payload != null)
    {
      encodedLength += 2;
      encodedLength += this.payload.length;
    }
    else {
      encodedLength += 2;
    }
    // Eight trailing bytes are always added after all fields.
    encodedLength += 8;
    return encodedLength;
  }

  @Override
  public ProtocolVersion getVersion()
  {
    // Every instance reports V49 whatever its fields hold; this is separate from the
    // protocolVersion byte, which stays 1.
    return ProtocolVersion.V49;
  }

  /**
   * Leaves extraInfo, cellInfo, wifiInfo and protocolVersion untouched, so they keep their
   * previous or default values. Every other field is overwritten, with null wherever the source
   * returns null.
   */
  @Override
  public void copyFrom(NavMessageSource packet) {
    // The source getters feed fields with different names (isSensorReady into reliable, isGpsReady
    // into signed), so the pairings here define the mapping. Several fields are assigned more than
    // once, and only the last assignment for each sticks.
    setReliable(packet.isSensorReady());
    setSigned(packet.isGpsReady());
    // header is assigned again further down from the same getter.
    setHeader(packet.getHeader());
    setCached(packet.isRoaming());
    setCompressed(packet.isCellularReady());
    setEncrypted(packet.isWifiReady());
    setToken(packet.getSrc());
    setDebug(packet.isCompressed());
    // clientId is overwritten by getAltLicense at the end of the method, so this value does not
    // survive.
    setClientId(packet.getLicense());
    setClientKey(packet.getKey());
    setLanguage(packet.getLanguage());
    setPayloadFormat(packet.getFormat());
    setGzip(packet.isEncrypted());
    setPoiName(packet.getNbWifi());
    setNetworkType(packet.getNetType());
    // The gps context is stored as the bounds part with no conversion, so its size comes from its
    // own getEncodedLength.
    setBoundsInfo(packet.getGpsContext());
    setCellStation(packet.getGsmCellInfo());
    // adCode takes the string from getCdmaCell, and cityCode later takes the one from getGsmCell.
    setAdCode(packet.getCdmaCell());
    setToken(packet.getSrc());
    setPointInfo(packet.getRecordList());
    setPositionSource(packet.getGpsSource());
    setFixType(packet.getNetInfo());
    setAccuracy(packet.getPrecision());
    // Converted only when the source list exists; otherwise null, which costs one byte when a
    // radio record is present.
    setSensorInfo(packet.getGsmCellList() == null ? null : packet.getGsmCellList().toCellEntryList());
    setHeader(packet.getHeader());
    setOperator(packet.getInfType());
    setAppVersion(packet.getGpsType());
    setToken(packet.getSrc());
    setMac(packet.getServerIp());
    setLongitude(packet.getLongitude());
    setLocationMode(packet.getGpsMode());
    setImsi(packet.getKeyValue());
    // routeInfo is assigned again further down from the same list.
    setRouteInfo(packet.getCellInfoList() == null ? null : packet.getCellInfoList().toLegacyCellList());

    setModel(packet.getImeiId());
    // Same null-guarded conversion pattern as sensorInfo, here producing the Item counted as
    // trafficInfo.
    setTrafficInfo(packet.getWifiApInfo() == null ? null : packet.getWifiApInfo().toItem());
    setAddress(packet.getGsmNbCells());
    setSdkVersion(packet.getExtraInfo());
    setRouteInfo(packet.getCellInfoList() != null ? packet.getCellInfoList().toLegacyCellList() : null);

    // brand, screen and channel are filled from getImsi, getSmac and getSensorInfo respectively;
    // the size code treats all three as plain strings.
    setBrand(packet.getImsi());
    setScreen(packet.getSmac());
    setChannel(packet.getSensorInfo());
    // Latitude is set only here, late in the method, while longitude is set earlier; together they
    // make up the fix that is counted for Hardware or ThirdParty sources.
    setLatitude(packet.getLatitude());
    setReliable(packet.isSensorReady());
    setSigned(packet.isGpsReady());
    setEncrypted(packet.isWifiReady());
    // This is the last write to accuracy.
    setAccuracy(packet.getPrecision());
    setCached(packet.isRoaming());
    setPayloadFormat(packet.getFormat());
    setCompressed(packet.isCellularReady());
    setLanguage(packet.getLanguage());
    setGzip(packet.isEncrypted());
    setCityCode(packet.getGsmCell());
    setOsVersion(packet.getPhoneNum());
    // This is the last of the setToken calls.
    setToken(packet.getSrc());
    setImei(packet.getKeyName());
    // poiInfo, mapInfo and payload are stored exactly as the source getters return them, with no
    // conversion step.
    setPoiInfo(packet.getCellSet());
    setMapInfo(packet.getByteArrayData());
    setPoiId(packet.getMainWifi());
    setPayload(packet.getPayload());
    // This last assignment decides clientId, so the alternate license is the value that remains.
    setClientId(packet.getAltLicense());
  }
}
