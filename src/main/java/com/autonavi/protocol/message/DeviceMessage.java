/*
 * Holds the fields of a location request message and computes how many bytes its encoded form
 * takes. The fields are plain get/set pairs with defaults and no validation. copyFrom fills them
 * in bulk from a NavMessageSource. encodedSize then adds up one term per field, sizing each string
 * in the shared GBK charset and charging a fixed one- or two-byte placeholder for most absent
 * nested objects. Which blocks are counted depends on deviceType and on whether cellInfo or
 * wifiInfo is set, so the size is only meaningful once every field has its final value, for
 * example after copyFrom.
 */
package com.autonavi.protocol.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellList;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.ByteArrayData;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.HistoryCellList;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.MutableGpsContext;
import com.autonavi.a.a.a.c.a.scanrecord.RecordList;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

/**
 * Overrides getVersion and copyFrom from PacketBase; encodedSize is declared here without an
 * override marker.
 */
public class DeviceMessage extends PacketBase {

    /**
     * Every string counted in encodedSize is measured in this charset, so byte length rather than
     * character count drives the result: GBK takes two bytes for a Chinese character and one for
     * ASCII. The field is public, static and not final, so reassigning it changes the sizes
     * computed by every instance.
     */
    public static Charset CHARSET = Charset.forName("GBK");

    /**
     * Replaced with the source header by copyFrom; encodedSize never reads it, so it does not
     * affect the computed length.
     */
    private StatusFlags clientInfo = new StatusFlags();

    public StatusFlags getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(StatusFlags clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * This flag and the other header-style values down to debug, including sessionId, userId,
     * token, format and language, are never read by encodedSize, so changing them leaves the
     * computed length unchanged.
     */
    private boolean compressed = false;

    public boolean getCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    private boolean encrypted = false;

    public boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    private boolean signed = false;

    public boolean getSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    private boolean valid = false;

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    private boolean ack = false;

    public boolean getAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    private String sessionId = null;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private boolean retry = false;

    public boolean getRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    private String userId = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String token = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private DataFormat format = DataFormat.XML;

    public DataFormat getFormat() {
        return format;
    }

    public void setFormat(DataFormat format) {
        this.format = format;
    }

    private Language language = Language.CHINESE;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    private boolean debug = false;

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Fixed at 1 with no setter; getVersion reports V50 without consulting it.
     */
    private byte version = 1;

    public byte getVersionByte() {
        return version;
    }

    /**
     * Starts as an empty instance because encodedSize calls byteSize on it with no null check; if
     * it is set to null, directly or through copyFrom, encodedSize throws NullPointerException.
     */
    private CellFlags extraInfo = new CellFlags();

    public CellFlags getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(CellFlags extraInfo) {
        this.extraInfo = extraInfo;
    }

    private String imei = null;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    private String imsi = null;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    private String mac = null;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private String model = null;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private String osVersion = null;

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    private String brand = null;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    private String packageName = null;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String appKey = null;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String channel = null;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    private String screen = null;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    /**
     * Null is allowed here: encodedSize counts one byte either way and adds the location's own
     * size only when it is set.
     */
    private MacAddress location = null;

    public MacAddress getLocation() {
        return location;
    }

    public void setLocation(MacAddress location) {
        this.location = location;
    }

    private String carrier = null;

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    private String network = null;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    private String city = null;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String province = null;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    private String country = null;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Counted as exactly one byte in encodedSize, whatever its value.
     */
    private ConnectionType status = ConnectionType.Unknown;

    public ConnectionType getStatus() {
        return status;
    }

    public void setStatus(ConnectionType status) {
        this.status = status;
    }

    /**
     * Decides how many fixed bytes are counted after status. Hardware adds 1 + 10 = 11, ThirdParty
     * adds 10, and any other value adds none. With this default a fresh message counts the full
     * eleven.
     */
    private SensorSource deviceType = SensorSource.Hardware;

    public SensorSource getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(SensorSource deviceType) {
        this.deviceType = deviceType;
    }

    private LocationSource locationType = LocationSource.Real;

    public LocationSource getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationSource locationType) {
        this.locationType = locationType;
    }

    /**
     * Latitude, longitude and accuracy are not read by encodedSize; their values never change the
     * result.
     */
    private double latitude = 0;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private double longitude = 0;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private short accuracy = 0;

    public short getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(short accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Takes precedence over wifiInfo in encodedSize: when both are set, only cellInfo's size is
     * counted.
     */
    private GsmCellInfo cellInfo = null;

    public GsmCellInfo getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(GsmCellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    private CdmaCell wifiInfo = null;

    public CdmaCell getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(CdmaCell wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    /**
     * Counted only when cellInfo or wifiInfo is set. With both null, even a non-null gpsInfo adds
     * nothing to the size.
     */
    private CellEntryList gpsInfo = null;

    public CellEntryList getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(CellEntryList gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    private String address = null;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Unlike location and sensorInfo, no separate presence byte is added when this is set; a null
     * value costs one byte.
     */
    private CellList cellNetwork = null;

    public CellList getCellNetwork() {
        return cellNetwork;
    }

    public void setCellNetwork(CellList cellNetwork) {
        this.cellNetwork = cellNetwork;
    }

    private Item sensorInfo = null;

    public Item getSensorInfo() {
        return sensorInfo;
    }

    public void setSensorInfo(Item sensorInfo) {
        this.sensorInfo = sensorInfo;
    }

    private CellSet bluetooth = null;

    public CellSet getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(CellSet bluetooth) {
        this.bluetooth = bluetooth;
    }

    private GpsTrack wifiList = null;

    public GpsTrack getWifiList() {
        return wifiList;
    }

    public void setWifiList(GpsTrack wifiList) {
        this.wifiList = wifiList;
    }

    private String tag = null;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private MutableGpsContext gpsSignal = null;

    public MutableGpsContext getGpsSignal() {
        return gpsSignal;
    }

    public void setGpsSignal(MutableGpsContext gpsSignal) {
        this.gpsSignal = gpsSignal;
    }

    private RecordList baseStation = null;

    public RecordList getBaseStation() {
        return baseStation;
    }

    public void setBaseStation(RecordList baseStation) {
        this.baseStation = baseStation;
    }

    private ByteArrayData sensorData = null;

    public ByteArrayData getSensorData() {
        return sensorData;
    }

    public void setSensorData(ByteArrayData sensorData) {
        this.sensorData = sensorData;
    }

    /**
     * The setter keeps the caller's array itself, so later writes to that array are seen by this
     * message.
     */
    private byte[] payload = null;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    private HistoryCellList extraData = null;

    public HistoryCellList getExtraData() {
        return extraData;
    }

    public void setExtraData(HistoryCellList extraData) {
        this.extraData = extraData;
    }

    // 计算编码后的字节数
    public int encodedSize() {
        // Terms follow the field declaration order from extraInfo to extraData, with unlabelled
        // fixed bytes between some of them.
        int size = 0;
        size += this.extraInfo.byteSize();
        // A single byte that belongs to no field, counted unconditionally.
        size += 1;
        // Unset strings default to null and are passed as they are, so an unset string costs
        // whatever stringSize returns for null.
        size += StringCodec.stringSize(imei, CHARSET);
        size += StringCodec.stringSize(imsi, CHARSET);
        size += StringCodec.stringSize(mac, CHARSET);
        size += StringCodec.stringSize(model, CHARSET);
        size += StringCodec.stringSize(osVersion, CHARSET);
        size += StringCodec.stringSize(brand, CHARSET);
        size += StringCodec.stringSize(packageName, CHARSET);
        size += StringCodec.stringSize(appKey, CHARSET);
        size += StringCodec.stringSize(channel, CHARSET);
        size += StringCodec.stringSize(screen, CHARSET);
        // The one byte is counted whether or not location is present; only the nested size depends
        // on it.
        if(null == location) {
            size += 1;
        }
        else {
            size += 1;
            size += location.sizeInBytes();
        }
        size += StringCodec.stringSize(carrier, CHARSET);
        size += StringCodec.stringSize(network, CHARSET);
        size += StringCodec.stringSize(city, CHARSET);
        size += StringCodec.stringSize(province, CHARSET);
        size += StringCodec.stringSize(country, CHARSET);
        size += 1;    // status
        size += 1;    // type
        // Example: for Hardware this adds 1 here and 10 below, 11 in all; for ThirdParty only the
        // 10 below are added.
        if(deviceType == SensorSource.Hardware) {
            size += 1;    // locType
        }
        // A fixed ten bytes, split as 4, 4 and 2, added for the two listed device types regardless
        // of the coordinate values.
        if(deviceType == SensorSource.Hardware || deviceType == SensorSource.ThirdParty) {
            size += 4;
            size += 4;
            size += 2;
        }
        // One byte counted ahead of the cell/wifi block even when both are null; in that case this
        // byte is the whole block.
        size += 1;
        if(null != cellInfo) {
            size += cellInfo.sizeInBytes();
            // With cellInfo set, a null gpsInfo adds a one-byte placeholder instead of its encoded
            // length.
            if(null == gpsInfo) {
                size += 1;
            }
            else {
                size += gpsInfo.getEncodedLength();
            }
        }
        else if(null != wifiInfo) {
            // Reached only when cellInfo is null. gpsInfo follows the same rule as in the cell
            // branch: one byte when null, its encoded length otherwise.
            size += wifiInfo.sizeInBytes();
            if(null == gpsInfo) {
                size += 1;
            }
            else {
                size += gpsInfo.getEncodedLength();
            }
        }
        size += StringCodec.stringSize(address, CHARSET);
        // Example: a null list adds 1 byte, while a set list adds only its own byteSize with no
        // extra marker.
        if(null != cellNetwork) {
            size += cellNetwork.byteSize();
        }
        else {
            size += 1;
        }
        // The leading byte is counted whether or not sensorInfo is set. A set value therefore adds
        // 1 plus its size, and a null one adds 1.
        if(null != sensorInfo) {
            size += 1;
            size += sensorInfo.sizeInBytes();
        }
        else {
            size += 1;
        }
        // A null bluetooth set or a null wifi track list each take a one-byte placeholder, like
        // cellNetwork above.
        if(null != bluetooth) {
            size += bluetooth.sizeInBytes();
        }
        else {
            size += 1;
        }
        if(null != wifiList) {
            size += wifiList.byteSize();
        }
        else {
            size += 1;
        }
        size += StringCodec.stringSize(tag, CHARSET);
        // These three nested objects take a two-byte placeholder when null, rather than the one
        // byte used for the earlier ones.
        if(null != gpsSignal) {
            size += gpsSignal.getEncodedLength();
        }
        else {
            size += 2;
        }
        if(null != baseStation) {
            size += baseStation.sizeInBytes();
        }
        else {
            size += 2;
        }
        if(null != sensorData) {
            size += sensorData.getEncodedLength();
        }
        else {
            size += 2;
        }
        // Two bytes are counted before the payload whether or not it exists. A 100-byte payload
        // counts 102, and a null or empty one counts 2.
        if(null != payload) {
            size += 2;
            size += payload.length;
        }
        else {
            size += 2;
        }
        // A null history list takes a one-byte placeholder.
        if(null != extraData) {
            size += extraData.sizeInBytes();
        }
        else {
            size += 1;
        }
        // Eight closing bytes, independent of any field.
        size += 8;
        return size;
    }

    @Override
    public ProtocolVersion getVersion() {
        // Constant, whatever the version byte field holds.
        return ProtocolVersion.V50;
    }

    @Override
    public void copyFrom(NavMessageSource source) {
        // Each setter takes the value of one source getter, with no null checks apart from the
        // three conversions below. Nested objects are held exactly as the getters return them.
        this.setValid(source.isSensorReady());
        this.setSigned(source.isGpsReady());
        this.setClientInfo(source.getHeader());
        this.setAck(source.isRoaming());
        this.setCompressed(source.isCellularReady());
        this.setEncrypted(source.isWifiReady());
        this.setSessionId(source.getSrc());
        this.setRetry(source.isCompressed());
        this.setUserId(source.getLicense());
        this.setToken(source.getKey());
        this.setLanguage(source.getLanguage());
        this.setFormat(source.getFormat());
        this.setDebug(source.isEncrypted());
        this.setProvince(source.getNbWifi());
        this.setAppKey(source.getNetType());
        // A null GPS context is stored as is; encodedSize then counts two bytes for it.
        this.setGpsSignal(source.getGpsContext());
        this.setCellInfo(source.getGsmCellInfo());
        this.setNetwork(source.getCdmaCell());
        this.setLocation(source.getGps());
        this.setBaseStation(source.getRecordList());
        this.setDeviceType(source.getGpsSource());
        this.setStatus(source.getNetInfo());
        this.setAccuracy(source.getPrecision());
        // A null GSM cell list leaves gpsInfo null.
        this.setGpsInfo(source.getGsmCellList() == null ? null : source.getGsmCellList().toCellEntryList());
        this.setPayload(source.getPayload());
        this.setChannel(source.getInfType());
        this.setScreen(source.getGpsType());
        // wifiInfo is set again at the end of the method.
        this.setWifiInfo(source.getCdmaCellInfo());
        this.setMac(source.getServerIp());
        this.setLongitude(source.getLongitude());
        this.setLocationType(source.getGpsMode());
        this.setImsi(source.getKeyValue());
        this.setWifiList(source.getGpsTrack());
        this.setOsVersion(source.getImeiId());
        // A null wifi AP info leaves sensorInfo null, which encodedSize counts as a single byte.
        this.setSensorInfo(source.getWifiApInfo() == null ? null : source.getWifiApInfo().toItem());
        this.setCountry(source.getGsmNbCells());
        this.setAddress(source.getExtraInfo());
        // cellNetwork becomes null when the source has no cell list. encodedSize() then counts it as
        // one byte.
        this.setCellNetwork(source.getCellInfoList() != null ? source.getCellInfoList().toNewCellList() : null);
        this.setBrand(source.getImsi());
        this.setPackageName(source.getSmac());
        this.setTag(source.getSensorInfo());
        this.setLatitude(source.getLatitude());
        // encodedSize dereferences extraInfo, so the source must supply a non-null value here
        // before the size is computed.
        this.setExtraInfo(source.getSdkInfo());
        this.setCarrier(source.getGsmCell());
        this.setModel(source.getPhoneNum());
        this.setExtraData(source.getHistoryCellList());
        this.setImei(source.getKeyName());
        // A null cell set or byte array is stored as is; encodedSize then counts one and two bytes
        // for them respectively.
        this.setBluetooth(source.getCellSet());
        this.setSensorData(source.getByteArrayData());
        this.setCity(source.getMainWifi());
        this.setWifiInfo(source.getCdmaCellInfo());

        // This replaces the userId set from source.getLicense() earlier. The alternate value wins
        // only because it comes last.
        this.setUserId(source.getAltLicense());
    }

}
