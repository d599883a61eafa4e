/*
 * Holds the fields of a V51 request packet as a mutable bean, fills them from a NavMessageSource
 * in copyFrom, and predicts their encoded byte length in computeSize. computeSize walks the fields
 * in a fixed order. Strings are sized with the shared GBK charset, and nested records report their
 * own sizes. An absent optional part still costs a placeholder of 1 or 2 bytes. The platform value
 * decides how many coordinate bytes are counted. computeSize reads whatever the fields hold when
 * it is called, so it reflects a source only when called after copyFrom.
 */
package com.autonavi.protocol.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.CellList;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.HistoryCellList;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.MutableGpsContext;
import com.autonavi.a.a.a.c.a.scanrecord.RecordList;
import com.autonavi.a.a.a.c.a.scanrecord.ByteArrayData;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellList;
import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

/**
 * Request packet of protocol version V51.
 */
public class NavRequest extends PacketBase {
    /**
     * Public, static and not final, so it is shared by every instance, and reassigning it changes
     * the string sizes that all later computeSize calls report.
     */
    public static Charset charset = Charset.forName("GBK");
    private StatusFlags clientInfo = new StatusFlags();
    private boolean compressed = false;
    private boolean encrypted = false;
    private boolean paged = false;
    private boolean cached = false;
    private boolean secure = false;
    private String token = null;
    private boolean verbose = false;
    private String userId = null;
    private String sessionKey = null;
    private DataFormat format = DataFormat.XML;
    private Language language = Language.CHINESE;
    private boolean gzipped = false;
    /**
     * Fixed at 1 with no setter; exposed only through getVersion8, which is separate from the
     * ProtocolVersion returned by getVersion.
     */
    private byte version = 1;
    /**
     * Must stay non-null, because computeSize calls byteSize on it without a null check.
     */
    private CellFlags deviceInfo = new CellFlags();
    private String imei = null;
    private String imsi = null;
    private String mac = null;
    private String model = null;
    private String osVersion = null;
    private String brand = null;
    private String screenSize = null;
    private String networkType = null;
    private String carrier = null;
    private String locale = null;
    private MacAddress extraInfo = null;
    private String ipAddress = null;
    private String bssid = null;
    private String ssid = null;
    private String cellId = null;
    private String lac = null;
    private ConnectionType sourceType = ConnectionType.Unknown;
    /**
     * With the default Hardware value, the block from sourceType to accuracy counts 13 bytes in
     * computeSize.
     */
    private SensorSource platform = SensorSource.Hardware;
    private LocationSource precision = LocationSource.Real;
    private double latitude = 0;
    private double longitude = 0;
    private short accuracy = 0;
    private GsmCellInfo locationInfo = null;
    private CdmaCell cellInfo = null;
    private CellEntryList wifiInfo = null;
    private String referer = null;
    private CellList baseStation = null;
    private Item routeInfo = null;
    private CellSet sceneInfo = null;
    private GpsTrack tileInfo = null;
    private String callerName = null;
    private MutableGpsContext mapState = null;
    private RecordList viewport = null;
    private ByteArrayData layerInfo = null;
    /**
     * Sized with a 2-byte length prefix ahead of the raw bytes; a null array still costs the 2
     * prefix bytes.
     */
    private byte[] payload = null;
    private HistoryCellList extraBlob = null;
    private String remark = null;

    public StatusFlags getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(StatusFlags clientInfo) {
        this.clientInfo = clientInfo;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isPaged() {
        return paged;
    }

    public void setPaged(boolean paged) {
        this.paged = paged;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public DataFormat getFormat() {
        return format;
    }

    public void setFormat(DataFormat format) {
        this.format = format;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public boolean isGzipped() {
        return gzipped;
    }

    public void setGzipped(boolean gzipped) {
        this.gzipped = gzipped;
    }

    /**
     * Returns the byte field, which is always 1 because nothing in this class assigns it.
     */
    public byte getVersion8() {
        return version;
    }

    public CellFlags getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Passing null here makes a later computeSize throw NullPointerException when it calls
     * byteSize.
     */
    public void setDeviceInfo(CellFlags deviceInfo) {
        this.deviceInfo = deviceInfo;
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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public MacAddress getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(MacAddress extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public ConnectionType getSourceType() {
        return sourceType;
    }

    public void setSourceType(ConnectionType sourceType) {
        this.sourceType = sourceType;
    }

    public SensorSource getPlatform() {
        return platform;
    }

    /**
     * Changes computeSize: Hardware adds an extra byte plus 10 coordinate bytes, ThirdParty adds
     * only the 10, and any other value adds none.
     */
    public void setPlatform(SensorSource platform) {
        this.platform = platform;
    }

    public LocationSource getPrecision() {
        return precision;
    }

    public void setPrecision(LocationSource precision) {
        this.precision = precision;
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

    public short getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(short accuracy) {
        this.accuracy = accuracy;
    }

    public GsmCellInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * When non-null, computeSize counts this record and ignores cellInfo entirely.
     */
    public void setLocationInfo(GsmCellInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public CdmaCell getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(CdmaCell cellInfo) {
        this.cellInfo = cellInfo;
    }

    public CellEntryList getWifiInfo() {
        return wifiInfo;
    }

    /**
     * computeSize counts this list only when locationInfo or cellInfo is set; otherwise it
     * contributes nothing, even when non-null.
     */
    public void setWifiInfo(CellEntryList wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public CellList getBaseStation() {
        return baseStation;
    }

    public void setBaseStation(CellList baseStation) {
        this.baseStation = baseStation;
    }

    public Item getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(Item routeInfo) {
        this.routeInfo = routeInfo;
    }

    public CellSet getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(CellSet sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public GpsTrack getTileInfo() {
        return tileInfo;
    }

    public void setTileInfo(GpsTrack tileInfo) {
        this.tileInfo = tileInfo;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public MutableGpsContext getMapState() {
        return mapState;
    }

    public void setMapState(MutableGpsContext mapState) {
        this.mapState = mapState;
    }

    public RecordList getViewport() {
        return viewport;
    }

    public void setViewport(RecordList viewport) {
        this.viewport = viewport;
    }

    public ByteArrayData getLayerInfo() {
        return layerInfo;
    }

    public void setLayerInfo(ByteArrayData layerInfo) {
        this.layerInfo = layerInfo;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public HistoryCellList getExtraBlob() {
        return extraBlob;
    }

    public void setExtraBlob(HistoryCellList extraBlob) {
        this.extraBlob = extraBlob;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Sums the encoded length of each part in the order the fields are laid out, adding a fixed
     * placeholder for each absent optional part, and returns the total in bytes.
     */
    public int computeSize() {
        // One byte is counted before any field content.
        int size = 1;

        // Dereferenced unconditionally, so deviceInfo must be non-null here.
        size += deviceInfo.byteSize();

        // Each string's size comes from StringCodec under the shared GBK charset; how a null
        // string is sized is decided there.
        size += StringCodec.stringSize(imei, charset);
        size += StringCodec.stringSize(imsi, charset);
        size += StringCodec.stringSize(mac, charset);
        size += StringCodec.stringSize(model, charset);
        size += StringCodec.stringSize(osVersion, charset);
        size += StringCodec.stringSize(brand, charset);
        size += StringCodec.stringSize(screenSize, charset);
        size += StringCodec.stringSize(networkType, charset);
        size += StringCodec.stringSize(carrier, charset);
        size += StringCodec.stringSize(locale, charset);
        // The presence byte is counted in both branches, so an absent extraInfo costs 1 byte and a
        // present one costs 1 plus its own size.
        if (extraInfo == null) {
            size++;
        } else {
            size++; // 存在标志
            size += extraInfo.sizeInBytes();
        }

        size += StringCodec.stringSize(ipAddress, charset);
        size += StringCodec.stringSize(bssid, charset);
        size += StringCodec.stringSize(ssid, charset);
        size += StringCodec.stringSize(cellId, charset);
        size += StringCodec.stringSize(lac, charset);

        // Worked example: Hardware gives 1 + 1 + 1 + 10 = 13 bytes; ThirdParty gives 1 + 1 + 10 =
        // 12; any other platform gives 2, and latitude, longitude and accuracy are then not
        // counted.
        size++; // sourceType
        size++; // locationSource
        if (platform == SensorSource.Hardware) {
            size++;
        }
        if (platform == SensorSource.Hardware || platform == SensorSource.ThirdParty) {
            size += 4; // latitude
            size += 4; // longitude
            size += 2; // accuracy
        }

        // This byte is counted whatever the cell fields hold. If neither locationInfo nor cellInfo
        // is set, nothing more is added and wifiInfo is skipped.
        size++;
        // locationInfo takes precedence over cellInfo. For example, locationInfo set with a null
        // wifiInfo adds 1 + locationInfo.sizeInBytes() + 1.
        if (locationInfo != null) {
            size += locationInfo.sizeInBytes();
            if (wifiInfo == null) {
                size++;
            } else {
                size += wifiInfo.getEncodedLength();
            }
        } else if (cellInfo != null) {
            size += cellInfo.sizeInBytes();
            if (wifiInfo == null) {
                size++;
            } else {
                size += wifiInfo.getEncodedLength();
            }
        }

        size += StringCodec.stringSize(referer, charset);
        // A present baseStation adds only its byteSize with no separate flag byte, while an absent
        // one costs 1.
        if (baseStation != null) {
            size += baseStation.byteSize();
        } else {
            size++;
        }

        // Unlike baseStation, routeInfo counts a flag byte in both branches, so present costs 1
        // plus its size and absent costs 1.
        if (routeInfo != null) {
            size++; // 标志
            size += routeInfo.sizeInBytes();
        } else {
            size++;
        }

        if (sceneInfo != null) {
            size += sceneInfo.sizeInBytes();
        } else {
            size++;
        }
        if (tileInfo != null) {
            size += tileInfo.byteSize();
        } else {
            size++;
        }

        size += StringCodec.stringSize(callerName, charset); // callerName

        // mapState, viewport and layerInfo each cost 2 bytes when null, so all three absent add 6.
        if (mapState != null) {
            size += mapState.getEncodedLength();
        } else {
            size += 2;
        }
        if (viewport != null) {
            size += viewport.sizeInBytes();
        } else {
            size += 2;
        }
        if (layerInfo != null) {
            size += layerInfo.getEncodedLength();
        } else {
            size += 2;
        }

        // A 10-byte payload adds 2 + 10 = 12; a null payload adds only the 2-byte length field.
        if (payload != null) {
            size += 2; // payload长度
            size += payload.length;
        } else {
            size += 2;
        }

        if (extraBlob != null) {
            size += extraBlob.sizeInBytes();
        } else {
            size++;
        }

        size += StringCodec.stringSize(remark, charset);
        // Eight trailing bytes are counted after remark whatever the fields hold.
        size += 8;
        return size;
    }

    /**
     * Always reports V51, independent of the byte returned by getVersion8.
     */
    @Override
    public ProtocolVersion getVersion() {
        return ProtocolVersion.V51;
    }

    /**
     * Overwrites every field from source, which must be non-null because its getters are called
     * directly. Getter names often do not match the target field names, so the pairing written on
     * each line is the mapping; follow the line, not the name.
     */
    @Override
    public void copyFrom(NavMessageSource source) {
        setCached(source.isSensorReady());
        setPaged(source.isGpsReady());
        setClientInfo(source.getHeader());
        setSecure(source.isRoaming());
        setCompressed(source.isCellularReady());
        setEncrypted(source.isWifiReady());
        setToken(source.getSrc());
        setVerbose(source.isCompressed());
        setUserId(source.getLicense());
        setSessionKey(source.getKey());
        setLanguage(source.getLanguage());
        setFormat(source.getFormat());
        setGzipped(source.isEncrypted());
        setCellId(source.getNbWifi());
        setNetworkType(source.getNetType());
        setViewport(source.getRecordList());
        setCellInfo(source.getCdmaCellInfo());
        setBssid(source.getCdmaCell());
        setMapState(source.getGpsContext());
        setLayerInfo(source.getByteArrayData());
        setPrecision(source.getGpsMode());
        // This value drives how many coordinate bytes computeSize counts, so it must match the
        // latitude, longitude and accuracy copied below.
        setPlatform(source.getGpsSource());
        setLocationInfo(source.getGsmCellInfo());
        // The local copy is only the null guard; the conversion calls getGsmCellList a second
        // time, and a null list leaves wifiInfo null.
        GsmCellList cellList = source.getGsmCellList();
        setWifiInfo(cellList != null ? source.getGsmCellList().toCellEntryList() : null);
        setExtraBlob(source.getHistoryCellList());
        setCarrier(source.getInfType());
        setLocale(source.getGpsType());
        setSourceType(source.getNetInfo());
        setMac(source.getServerIp());
        setLongitude(source.getLongitude());
        setLatitude(source.getLatitude());
        setImsi(source.getKeyValue());
        // A null access-point record becomes a null routeInfo, which computeSize counts as a
        // single byte.
        setRouteInfo(source.getWifiApInfo() == null ? null : source.getWifiApInfo().toItem());
        setOsVersion(source.getImeiId());
        setSceneInfo(source.getCellSet());
        setLac(source.getGsmNbCells());
        setReferer(source.getExtraInfo());
        // A null source list leaves baseStation null, which costs 1 byte in computeSize instead of
        // the converted list's byteSize.
        setBaseStation(source.getCellInfoList() != null ? source.getCellInfoList().toNewCellList() : null);
        setBrand(source.getImsi());
        setScreenSize(source.getSmac());
        setCallerName(source.getSensorInfo());
        setAccuracy(source.getPrecision());
        // A null from getSdkInfo would make deviceInfo null, and computeSize would then throw.
        setDeviceInfo(source.getSdkInfo());
        setIpAddress(source.getGsmCell());
        setModel(source.getPhoneNum());
        setExtraInfo(source.getGps());
        setImei(source.getKeyName());
        setTileInfo(source.getGpsTrack());
        setPayload(source.getPayload());
        setSsid(source.getMainWifi());
        setRemark(source.getRemark());
        // These two calls must stay last. They replace the values set from isCellularReady and
        // isWifiReady earlier, so the final flags come from isGpsPresent and isWifiReady. Moving
        // them up would let the earlier setters win.
        setCompressed(source.isGpsPresent());
        setEncrypted(source.isWifiReady());
    }
}
