/*
 * Holds the field values of a version-48 request packet and computes how many bytes its encoding
 * takes. copyFrom fills the fields from a NavMessageSource, turning some source lists into this
 * packet's types through their to... methods. getEncodedLength then adds up a size for each
 * encoded field: strings are measured by StringCodec in CHARSET, and nested objects by their own
 * size methods. A null object counts as a fixed one or two bytes instead. The length reads the
 * current field values, so fill the object through copyFrom or the setters before asking for it.
 */
package com.autonavi.protocol.message;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.DataFormat;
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
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;

import java.nio.charset.Charset;

public class RouteRequest extends PacketBase {
    /**
     * Charset that getEncodedLength passes to StringCodec for every string field, so it decides
     * how many bytes each string counts for.
     */
    public static Charset CHARSET = Charset.forName("GBK");
    /**
     * Starts as a fresh StatusFlags and is replaced by the source header in copyFrom;
     * getEncodedLength does not read it.
     */
    private StatusFlags header = new StatusFlags();

    /**
     * The fields from verified through compressed are set by copyFrom and read through accessors,
     * but none of them adds to getEncodedLength.
     */
    private boolean verified = false;
    private boolean online = false;
    private boolean cached = false;
    private boolean encrypted = false;
    private boolean secure = false;
    private String userId = null;
    private boolean offline = false;
    private String sessionId = null;
    private String deviceId = null;
    private DataFormat encoding = DataFormat.XML;
    private Language language = Language.CHINESE;
    private boolean compressed = false;
    /**
     * Has a getter but no setter, so it keeps the value 1 set here.
     */
    private byte protocolVersion = 1;
    /**
     * getEncodedLength calls byteSize() on this without a null check, so it must be non-null
     * whenever the length is computed.
     */
    private CellFlags clientInfo = new CellFlags();
    private String imei = null;
    private String imsi = null;
    private String phoneModel = null;
    private String osVersion = null;
    private String appVersion = null;
    private String packageName = null;
    private String channel = null;
    private String userAgent = null;
    private String locale = null;
    private String timezone = null;
    /**
     * Counts one byte when null; otherwise one byte plus its sizeInBytes().
     */
    private MacAddress geoLocation = null;
    private String networkType = null;
    private String mac = null;
    private String bluetoothMac = null;
    private String serialNumber = null;
    /**
     * Neither platform nor locationType is read by getEncodedLength; only locationSource changes
     * the size.
     */
    private ConnectionType platform = ConnectionType.Unknown;
    /**
     * The default Hardware makes getEncodedLength count 11 bytes for the location block, more than
     * any other source does.
     */
    private SensorSource locationSource = SensorSource.Hardware;
    private LocationSource locationType = LocationSource.Real;
    /**
     * getEncodedLength never reads these three values; it counts a fixed 10 bytes for them when
     * locationSource is Hardware or ThirdParty.
     */
    private double latitude = 0D;
    private double longitude = 0D;
    private short precision = 0;
    /**
     * cellInfo takes precedence over wifiInfo when sizing, and gpsInfo is counted only when one of
     * the two is present.
     */
    private GsmCellInfo cellInfo = null;
    private CdmaCell wifiInfo = null;
    private CellEntryList gpsInfo = null;
    private String requestId = null;
    private LegacyCellList routeOptions = null;
    private Item subRequestA = null;
    private CellSet subRequestB = null;
    private GpsTrack userLocation = null;
    private String traceId = null;
    private MutableGpsContext boundsInfo = null;
    private RecordList searchContext = null;
    private ByteArrayData filterInfo = null;
    /**
     * Counts two bytes plus its length when present, and two bytes when null.
     */
    private byte[] payload = null;

    public StatusFlags getHeader() {
        return header;
    }

    public void setHeader(StatusFlags header) {
        this.header = header;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DataFormat getEncoding() {
        return encoding;
    }

    public void setEncoding(DataFormat encoding) {
        this.encoding = encoding;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public CellFlags getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(CellFlags clientInfo) {
        this.clientInfo = clientInfo;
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

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public MacAddress getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(MacAddress geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ConnectionType getPlatform() {
        return platform;
    }

    public void setPlatform(ConnectionType platform) {
        this.platform = platform;
    }

    public SensorSource getLocationSource() {
        return locationSource;
    }

    /**
     * Changing the source changes the encoded length by up to 11 bytes; see getEncodedLength.
     */
    public void setLocationSource(SensorSource locationSource) {
        this.locationSource = locationSource;
    }

    public LocationSource getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationSource locationType) {
        this.locationType = locationType;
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

    public short getPrecision() {
        return precision;
    }

    public void setPrecision(short precision) {
        this.precision = precision;
    }

    public GsmCellInfo getCellInfo() {
        return cellInfo;
    }

    /**
     * Once this is non-null, wifiInfo no longer affects the encoded length.
     */
    public void setCellInfo(GsmCellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    public CdmaCell getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(CdmaCell wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public CellEntryList getGpsInfo() {
        return gpsInfo;
    }

    /**
     * Only counted when cellInfo or wifiInfo is set; if both are null, this value does not affect
     * the size.
     */
    public void setGpsInfo(CellEntryList gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public LegacyCellList getRouteOptions() {
        return routeOptions;
    }

    public void setRouteOptions(LegacyCellList routeOptions) {
        this.routeOptions = routeOptions;
    }

    public Item getSubRequestA() {
        return subRequestA;
    }

    public void setSubRequestA(Item subRequestA) {
        this.subRequestA = subRequestA;
    }

    public CellSet getSubRequestB() {
        return subRequestB;
    }

    public void setSubRequestB(CellSet subRequestB) {
        this.subRequestB = subRequestB;
    }

    public GpsTrack getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(GpsTrack userLocation) {
        this.userLocation = userLocation;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public MutableGpsContext getBoundsInfo() {
        return boundsInfo;
    }

    public void setBoundsInfo(MutableGpsContext boundsInfo) {
        this.boundsInfo = boundsInfo;
    }

    public RecordList getSearchContext() {
        return searchContext;
    }

    public void setSearchContext(RecordList searchContext) {
        this.searchContext = searchContext;
    }

    public ByteArrayData getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(ByteArrayData filterInfo) {
        this.filterInfo = filterInfo;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Keeps the array reference passed in, so later changes to that array change the computed
     * length.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    // Number of bytes this request takes when encoded.
    public int getEncodedLength() {
        // Sums fixed and per-field byte counts in a fixed order of fields, with one byte counted
        // on top of the clientInfo size; each string term depends on how StringCodec.stringSize
        // treats that string, including null, in CHARSET.
        int size = clientInfo.byteSize() + 1;
        size += StringCodec.stringSize(imei, CHARSET);
        size += StringCodec.stringSize(imsi, CHARSET);
        size += StringCodec.stringSize(phoneModel, CHARSET);
        size += StringCodec.stringSize(osVersion, CHARSET);
        size += StringCodec.stringSize(appVersion, CHARSET);
        size += StringCodec.stringSize(packageName, CHARSET);
        size += StringCodec.stringSize(channel, CHARSET);
        size += StringCodec.stringSize(userAgent, CHARSET);
        size += StringCodec.stringSize(locale, CHARSET);
        size += StringCodec.stringSize(timezone, CHARSET);
        // Either way one byte is counted, and a present value adds its sizeInBytes() on top.
        if (geoLocation == null) size++;
        else size += 1 + geoLocation.sizeInBytes();
        size += StringCodec.stringSize(networkType, CHARSET);
        size += StringCodec.stringSize(mac, CHARSET);
        size += StringCodec.stringSize(bluetoothMac, CHARSET);
        size += StringCodec.stringSize(serialNumber, CHARSET);
        // Two single bytes that are always counted, whatever the field values.
        size += 1;
        size += 1;
        // Hardware gets one byte more than ThirdParty, so it adds 1 + 10 = 11 bytes here,
        // ThirdParty adds 10 and any other source adds 0.
        if ((this.locationSource == SensorSource.Hardware)) {
            size++;
        }
        // Adds 4 + 4 + 2 = 10 bytes for the location block, for Hardware and ThirdParty only.
        if (this.locationSource == SensorSource.Hardware || this.locationSource == SensorSource.ThirdParty) {
            size += 4;
            size += 4;
            size += 2;
        }
        // Counted always, even when neither cellInfo nor wifiInfo is set.
        size++;
        // If cellInfo is set, wifiInfo is ignored. gpsInfo then adds its own length, or one byte
        // when null. With both cellInfo and wifiInfo null, nothing more is counted here.
        if ((this.cellInfo != null)) {
            size += this.cellInfo.sizeInBytes();
            if (this.gpsInfo == null) {
                size++;
            } else {
                size += this.gpsInfo.getEncodedLength();
            }
        } else if ((this.wifiInfo != null)) {
            size += this.wifiInfo.sizeInBytes();
            if (this.gpsInfo == null) {
                size++;
            } else {
                size += this.gpsInfo.getEncodedLength();
            }
        }
        size += StringCodec.stringSize(requestId, CHARSET);
        // A null routeOptions counts one byte; otherwise its sizeInBytes() alone is added.
        if (routeOptions != null) {
            size += routeOptions.sizeInBytes();
        } else {
            size++;
        }
        // One byte is counted whether or not subRequestA is present, and a present value adds its
        // size on top; for example, a size of 12 adds 13 bytes.
        if (subRequestA != null) {
            size++;
            size += subRequestA.sizeInBytes();
        } else {
            size++;
        }
        // subRequestB and userLocation add only their own size when present, or one byte each when
        // null.
        if (subRequestB != null) {
            size += subRequestB.sizeInBytes();
        } else {
            size++;
        }
        if (userLocation != null) {
            size += userLocation.byteSize();
        } else {
            size++;
        }
        size += StringCodec.stringSize(traceId, CHARSET);
        // boundsInfo, searchContext and filterInfo each count two bytes when null rather than one.
        if (boundsInfo != null) {
            size += boundsInfo.getEncodedLength();
        } else {
            size += 2;
        }
        if (searchContext != null) {
            size += searchContext.sizeInBytes();
        } else {
            size += 2;
        }
        if (filterInfo != null) {
            size += filterInfo.getEncodedLength();
        } else {
            size += 2;
        }
        // Two bytes are counted in both branches, so a 100-byte payload adds 102 and a null
        // payload adds 2.
        if (payload != null) {
            size += 2;
            size += payload.length;
        } else {
            size += 2;
        }
        // Eight trailing bytes are always added, so even a fully empty request has a fixed minimum
        // size.
        size += 8;
        return size;
    }

    @Override
    public ProtocolVersion getVersion() {
        // Always reports V48, whatever the field values are.
        return ProtocolVersion.V48;
    }

    @Override
    public void copyFrom(NavMessageSource pubRequest) {
        // Copies values from source accessors whose names differ from these fields. For example,
        // encrypted takes isSensorReady, compressed takes isEncrypted and userAgent takes
        // getNetType.
        setEncrypted(pubRequest.isSensorReady());
        setCached(pubRequest.isGpsReady());
        setHeader(pubRequest.getHeader());
        setSecure(pubRequest.isRoaming());
        setVerified(pubRequest.isCellularReady());
        setOnline(pubRequest.isWifiReady());
        setUserId(pubRequest.getSrc());
        setOffline(pubRequest.isCompressed());

        setSessionId(pubRequest.getLicense());
        setDeviceId(pubRequest.getKey());
        setLanguage(pubRequest.getLanguage());
        setEncoding(pubRequest.getFormat());
        setCompressed(pubRequest.isEncrypted());
        setUserAgent(pubRequest.getNetType());
        setSearchContext(pubRequest.getRecordList());
        // wifiInfo only counts toward the size when the getGsmCellInfo value set below is null.
        setWifiInfo(pubRequest.getCdmaCellInfo());
        setMac(pubRequest.getCdmaCell());
        setBoundsInfo(pubRequest.getGpsContext());
        setFilterInfo(pubRequest.getByteArrayData());

        setLocationType(pubRequest.getGpsMode());
        setLocationSource(pubRequest.getGpsSource());
        // With a non-null source value here, wifiInfo from getCdmaCellInfo stops counting toward
        // the size.
        setCellInfo(pubRequest.getGsmCellInfo());
        // gpsInfo is converted from the GSM cell list here, and again at the end of this method.
        setGpsInfo(pubRequest.getGsmCellList() == null ? null : pubRequest.getGsmCellList().toCellEntryList());
        setHeader(pubRequest.getHeader());
        setLocale(pubRequest.getInfType());
        setTimezone(pubRequest.getGpsType());
        setPlatform(pubRequest.getNetInfo());
        setPhoneModel(pubRequest.getServerIp());
        // Longitude is set again at the end of this method.
        setLongitude(pubRequest.getLongitude());

        setLatitude(pubRequest.getLatitude());
        setImsi(pubRequest.getKeyValue());
        // A null source value leaves subRequestA null, which getEncodedLength counts as one byte.
        setSubRequestA(pubRequest.getWifiApInfo() == null ? null : pubRequest.getWifiApInfo().toItem());
        setAppVersion(pubRequest.getImeiId());
        setSubRequestB(pubRequest.getCellSet());
        setSerialNumber(pubRequest.getNbWifi());
        setRequestId(pubRequest.getExtraInfo());
        // A null cell-info list leaves routeOptions null, which counts as one byte.
        setRouteOptions(pubRequest.getCellInfoList() == null ? null : pubRequest.getCellInfoList().toLegacyCellList());
        setPackageName(pubRequest.getImsi());
        setChannel(pubRequest.getSmac());
        setTraceId(pubRequest.getSensorInfo());
        setPrecision(pubRequest.getPrecision());

        // These flags, along with encoding and language, are assigned again from the same source
        // getters; the value kept is whatever the source returns on this later call.
        setEncrypted(pubRequest.isSensorReady());
        setCached(pubRequest.isGpsReady());
        setOnline(pubRequest.isWifiReady());
        // Only here is clientInfo replaced; it must be non-null afterwards for getEncodedLength to
        // run.
        setClientInfo(pubRequest.getSdkInfo());
        setSecure(pubRequest.isRoaming());
        setEncoding(pubRequest.getFormat());
        setVerified(pubRequest.isCellularReady());
        setLanguage(pubRequest.getLanguage());
        setCompressed(pubRequest.isEncrypted());

        setNetworkType(pubRequest.getGsmCell());
        setOsVersion(pubRequest.getPhoneNum());
        // The source value goes into the field that getEncodedLength counts as one byte plus its
        // size.
        setGeoLocation(pubRequest.getGps());
        setImei(pubRequest.getKeyName());
        setUserLocation((pubRequest.getGpsTrack()));
        // Stores the source array reference itself, so the payload length counted later follows
        // that array.
        setPayload(pubRequest.getPayload());

        setBluetoothMac(pubRequest.getMainWifi());
        // This later conversion decides the final gpsInfo, which counts only if cellInfo or
        // wifiInfo is set.
        setGpsInfo(pubRequest.getGsmCellList() == null ? null : pubRequest.getGsmCellList().toCellEntryList());
        // This later call decides the final longitude, which getEncodedLength never reads.
        setLongitude(pubRequest.getLongitude());
    }

}
