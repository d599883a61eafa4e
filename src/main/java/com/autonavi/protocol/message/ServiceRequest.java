/*
 * Holds the fields of one location request (device identifiers, app strings, cell, wifi,
 * coordinates and several optional payload objects) and works out how many bytes they encode to.
 * `copyFrom` fills every field from a `NavMessageSource` through the setters, and the getters and
 * setters also let callers set fields one at a time. `encodedLength` then walks the fields in a
 * fixed order. It adds fixed byte counts for scalars, `StringCodec` sizes for strings, and each
 * object's own size, or a one- or two-byte marker when the object is null. Only fields from
 * `version` onward are counted, so the flag fields, `host`, `userId`, `deviceId`, `format`,
 * `language` and `flagN` don't affect the length.
 */
package com.autonavi.protocol.message;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.a.a.a.c.a.scanrecord.ByteArrayData;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellList;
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
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

/**
 * 请求数据
 */
public class ServiceRequest extends PacketBase
{
	/**
	 * Every string size in `encodedLength` is measured with this charset. The field is public,
	 * static and not final, so reassigning it changes the computed length for all instances at
	 * once.
	 */
	public static Charset CHARSET = Charset.forName("GBK");
	
	/**
	 * Starts as a fresh object, so `getHeader` is non-null until `setHeader` or `copyFrom` stores
	 * a null.
	 */
	private StatusFlags header = new StatusFlags(); //标志
	private boolean offline; //是否离线请求
	private boolean encrypted; //是否加密
	private boolean compressed; //是否压缩
	private boolean secure; //是否安全请求
	private boolean debug; //是否调试
	private String host; //应用域名
	private boolean cached; //是否缓存
	private String userId; //用户id
	private String deviceId; //设备id
    /**
     * These defaults stay only until `copyFrom` overwrites them with the source's values.
     */
    private DataFormat format = DataFormat.XML;  //返回数据格式
    private Language language = Language.CHINESE; //语言
    private boolean flagN;
    
    /**
     * Has no setter, so it stays 1. `encodedLength` reserves one byte for it, and it is separate
     * from the protocol version that `getVersion` returns.
     */
    private byte version = 1; //版本号
    /**
     * Created non-null because `encodedLength` calls `byteSize` on it without a null check. If
     * `copyFrom` copies a null from `src.getSdkInfo()`, `encodedLength` throws
     * `NullPointerException`.
     */
    private CellFlags deviceInfo = new CellFlags(); //设备标识符  
    private String mapVersion; //地图版本
    private String sdkVersion; //SDK版本
    private String appKey; //应用key
    private String packageName; //应用包名
    private String imsi; //imsi
    private String imei; //imei
    private String macAddress; //mac地址
    private String osVersion; //操作系统版本
    private String deviceModel; //设备型号
    private String deviceBrand; //设备品牌
    
    private MacAddress extraInfo; //扩展信息
    private String cellId; //小区id
    private String cellLac; //lac区域码
    private String wifiMac; //wifi mac地址
    private String wifiName; //wifi名字
    private String bssid;

    private ConnectionType networkType = ConnectionType.Unknown; //联网类型
    /**
     * Its value decides how many location bytes `encodedLength` counts. `Hardware` is the default,
     * so a fresh instance counts the full 13-byte location block.
     */
    private SensorSource sourceKind = SensorSource.Hardware;
    private LocationSource positionType = LocationSource.Real; //位置类型
    /**
     * `encodedLength` counts latitude and longitude as 4 bytes each and accuracy as 2 bytes,
     * whatever their stored Java type.
     */
    private double latitude; //纬度
    private double longitude; //经度
    private short accuracy; //精度
  
    
    /**
     * `encodedLength` counts only one of these two objects, preferring `cellInfo`. `gpsInfo` is
     * counted only when one of them is present.
     */
    private GsmCellInfo cellInfo; //移动基站信息
    private CdmaCell wifiInfo; //wifi信息
    private GsmCellList gpsInfo; //gps信息
    
    private String carrier; //运营商
    private CellList sensorInfo; //传感器信息
    private WifiApInfo appInfo; //应用信息
    private CellSet bluetoothInfo; //蓝牙信息
    private GpsTrack statusInfo; //状态信息
    
    private String callbackUrl; //相应服务URL
    private MutableGpsContext locationInfo; //位置信息
    private RecordList networkInfo; //络信息
    private ByteArrayData extraData; //扩展数据
    /**
     * Counted in `encodedLength` as a 2-byte prefix plus the array's length.
     */
    private byte[] rawData; //raw数据
    private HistoryCellList signature; //签名
    private String sessionId; //会话id
    private CellRecordList trailer; //尾随
	
	/**
	 * 获取 标志
	 */
	public StatusFlags getHeader()
	{
		return header;
	}

	/**
	 * 设置 标志
	 */
	public void setHeader(StatusFlags header)
	{
		this.header = header;
	}
	
	/**
	 * 获取 是否离线请求
	 */
	public boolean isOffline()
	{
		return offline;
	}

	/**
	 * 设置 是否离线请求
	 */
	public void setOffline(boolean offline)
	{
		this.offline = offline;
	}

	/**
	 * 获取 是否加密
	 */
	public boolean isEncrypted()
	{
		return encrypted;
	}

	/**
	 * 设置 是否加密
	 */
	public void setEncrypted(boolean encrypted)
	{
		this.encrypted = encrypted;
	}

	/**
	 * 获取 是否压缩
	 */
	public boolean isCompressed()
	{
		return compressed;
	}

	/**
	 * 设置 是否压缩
	 */
	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}

	/**
	 * 获取 是否安全请求
	 */
	public boolean isSecure()
	{
		return secure;
	}

	/**
	 * 设置 是否安全请求
	 */
	public void setSecure(boolean secure)
	{
		this.secure = secure;
	}

	/**
	 * 获取 是否调试
	 */
	public boolean isDebug()
	{
		return debug;
	}

	/**
	 * 设置 是否调试
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * 获取 应用域名
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * 设置 应用域名
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * 获取 是否缓存
	 */
	public boolean isCached()
	{
		return cached;
	}

	/**
	 * 设置 是否缓存
	 */
	public void setCached(boolean cached)
	{
		this.cached = cached;
	}

	/**
	 * 获取 用户id
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * 设置 用户id
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * 获取 设备id
	 */
	public String getDeviceId()
	{
		return deviceId;
	}

	/**
	 * 设置 设备id
	 */
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * 获取 返回数据格式
	 */
	public DataFormat getFormat()
	{
		return format;
	}

	/**
	 * 设置 返回数据格式
	 */
	public void setFormat(DataFormat format)
	{
		this.format = format;
	}

	/**
	 * 获取 语言
	 */
	public Language getLanguage()
	{
		return language;
	}

	/**
	 * 设置 语言
	 */
	public void setLanguage(Language language)
	{
		this.language = language;
	}

	/**
	 * Set by `copyFrom` from `src.isEncrypted()`. It is not part of the encoded length.
	 */
	public boolean isFlagN()
	{
		return flagN;
	}

	public void setFlagN(boolean flagN)
	{
		this.flagN = flagN;
	}

	/**
	 * 获取 版本号
	 */
	public byte getRequestVersion()
	{
		return version;
	}

	/**
	 * 获取 设备标识符
	 */
	public CellFlags getDeviceInfo()
	{
		return deviceInfo;
	}

	/**
	 * 设置 设备标识符
	 */
	public void setDeviceInfo(CellFlags deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	/**
	 * 获取 地图版本
	 */
	public String getMapVersion()
	{
		return mapVersion;
	}

	/**
	 * 设置 地图版本
	 */
	public void setMapVersion(String mapVersion)
	{
		this.mapVersion = mapVersion;
	}

	/**
	 * 获取 SDK版本
	 */
	public String getSdkVersion()
	{
		return sdkVersion;
	}

	/**
	 * 设置 SDK版本
	 */
	public void setSdkVersion(String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}

	/**
	 * 获取 应用key
	 */
	public String getAppKey()
	{
		return appKey;
	}

	/**
	 * 设置 应用key
	 */
	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	/**
	 * 获取 应用包名
	 */
	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * 设置 应用包名
	 */
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/**
	 * 获取 imsi
	 */
	public String getImsi()
	{
		return imsi;
	}

	/**
	 * 设置 imsi
	 */
	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}

	/**
	 * 获取 imei
	 */
	public String getImei()
	{
		return imei;
	}

	/**
	 * 设置 imei
	 */
	public void setImei(String imei)
	{
		this.imei = imei;
	}

	/**
	 * 获取 mac地址
	 */
	public String getMacAddress()
	{
		return macAddress;
	}

	/**
	 * 设置 mac地址
	 */
	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	/**
	 * 获取 操作系统版本
	 */
	public String getOsVersion()
	{
		return osVersion;
	}

	/**
	 * 设置 操作系统版本
	 */
	public void setOsVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}

	/**
	 * 获取 设备型号
	 */
	public String getDeviceModel()
	{
		return deviceModel;
	}

	/**
	 * 设置 设备型号
	 */
	public void setDeviceModel(String deviceModel)
	{
		this.deviceModel = deviceModel;
	}

	/**
	 * 获取 设备品牌
	 */
	public String getDeviceBrand()
	{
		return deviceBrand;
	}

	/**
	 * 设置 设备品牌
	 */
	public void setDeviceBrand(String deviceBrand)
	{
		this.deviceBrand = deviceBrand;
	}

	/**
	 * 获取 扩展信息
	 */
	public MacAddress getExtraInfo()
	{
		return extraInfo;
	}

	/**
	 * 设置 扩展信息
	 */
	public void setExtraInfo(MacAddress extraInfo)
	{
		this.extraInfo = extraInfo;
	}

	/**
	 * 获取 小区id
	 */
	public String getCellId()
	{
		return cellId;
	}

	/**
	 * 设置 小区id
	 */
	public void setCellId(String cellId)
	{
		this.cellId = cellId;
	}

	/**
	 * 获取 lac区域码
	 */
	public String getCellLac()
	{
		return cellLac;
	}

	/**
	 * 设置 lac区域码
	 */
	public void setCellLac(String cellLac)
	{
		this.cellLac = cellLac;
	}

	/**
	 * 获取 wifi mac地址
	 */
	public String getWifiMac()
	{
		return wifiMac;
	}

	/**
	 * 设置 wifi mac地址
	 */
	public void setWifiMac(String wifiMac)
	{
		this.wifiMac = wifiMac;
	}

	/**
	 * 获取 wifi名字
	 */
	public String getWifiName()
	{
		return wifiName;
	}

	/**
	 * 设置 wifi名字
	 */
	public void setWifiName(String wifiName)
	{
		this.wifiName = wifiName;
	}

	/**
	 * 获取 bssid
	 */
	public String getBssid()
	{
		return bssid;
	}

	/**
	 * 设置 bssid
	 */
	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}

	/**
	 * 获取 联网类型
	 */
	public ConnectionType getNetworkType()
	{
		return networkType;
	}

	/**
	 * 设置 联网类型
	 */
	public void setNetworkType(ConnectionType networkType)
	{
		this.networkType = networkType;
	}

	/**
	 * 获取 来源类型
	 */
	public SensorSource getSourceKind()
	{
		return sourceKind;
	}

	/**
	 * 设置 来源类型
	 */
	public void setSourceKind(SensorSource sourceKind)
	{
		this.sourceKind = sourceKind;
	}

	/**
	 * 获取 位置类型
	 */
	public LocationSource getPositionType()
	{
		return positionType;
	}

	/**
	 * 设置 位置类型
	 */
	public void setPositionType(LocationSource positionType)
	{
		this.positionType = positionType;
	}

	/**
	 * 获取 纬度
	 */
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * 设置 纬度
	 */
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * 获取 经度
	 */
	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * 设置 经度
	 */
	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * 获取 精度
	 */
	public short getAccuracy()
	{
		return accuracy;
	}

	/**
	 * 设置 精度
	 */
	public void setAccuracy(short accuracy)
	{
		this.accuracy = accuracy;
	}

	/**
	 * 获取 移动基站信息
	 */
	public GsmCellInfo getCellInfo()
	{
		return cellInfo;
	}

	/**
	 * 设置 移动基站信息
	 */
	public void setCellInfo(GsmCellInfo cellInfo)
	{
		this.cellInfo = cellInfo;
	}

	/**
	 * 获取 wifi信息
	 */
	public CdmaCell getWifiInfo()
	{
		return wifiInfo;
	}

	/**
	 * 设置 wifi信息
	 */
	public void setWifiInfo(CdmaCell wifiInfo)
	{
		this.wifiInfo = wifiInfo;
	}

	/**
	 * 获取 gps信息
	 */
	public GsmCellList getGpsInfo()
	{
		return gpsInfo;
	}

	/**
	 * 设置 gps信息
	 */
	public void setGpsInfo(GsmCellList gpsInfo)
	{
		this.gpsInfo = gpsInfo;
	}

	/**
	 * 获取 运营商
	 */
	public String getCarrier()
	{
		return carrier;
	}

	/**
	 * 设置 运营商
	 */
	public void setCarrier(String carrier)
	{
		this.carrier = carrier;
	}

	/**
	 * 获取 传感器信息
	 */
	public CellList getSensorInfo()
	{
		return sensorInfo;
	}

	/**
	 * 设置 传感器信息
	 */
	public void setSensorInfo(CellList sensorInfo)
	{
		this.sensorInfo = sensorInfo;
	}

	/**
	 * 获取 应用信息
	 */
	public WifiApInfo getAppInfo()
	{
		return appInfo;
	}

	/**
	 * 设置 应用信息
	 */
	public void setAppInfo(WifiApInfo appInfo)
	{
		this.appInfo = appInfo;
	}

	/**
	 * 获取 蓝牙信息
	 */
	public CellSet getBluetoothInfo()
	{
		return bluetoothInfo;
	}

	/**
	 * 设置 蓝牙信息
	 */
	public void setBluetoothInfo(CellSet bluetoothInfo)
	{
		this.bluetoothInfo = bluetoothInfo;
	}

	/**
	 * 获取 状态信息
	 */
	public GpsTrack getStatusInfo()
	{
		return statusInfo;
	}

	/**
	 * 设置 状态信息
	 */
	public void setStatusInfo(GpsTrack statusInfo)
	{
		this.statusInfo = statusInfo;
	}

	/**
	 * 获取 相应服务URL
	 */
	public String getCallbackUrl()
	{
		return callbackUrl;
	}

	/**
	 * 设置 相应服务URL
	 */
	public void setCallbackUrl(String callbackUrl)
	{
		this.callbackUrl = callbackUrl;
	}

	/**
	 * 获取 位置信息
	 */
	public MutableGpsContext getLocationInfo()
	{
		return locationInfo;
	}

	/**
	 * 设置 位置信息
	 */
	public void setLocationInfo(MutableGpsContext locationInfo)
	{
		this.locationInfo = locationInfo;
	}

	/**
	 * 获取 络信息
	 */
	public RecordList getNetworkInfo()
	{
		return networkInfo;
	}

	/**
	 * 设置 络信息
	 */
	public void setNetworkInfo(RecordList networkInfo)
	{
		this.networkInfo = networkInfo;
	}

	/**
	 * 获取 扩展数据
	 */
	public ByteArrayData getExtraData()
	{
		return extraData;
	}

	/**
	 * 设置 扩展数据
	 */
	public void setExtraData(ByteArrayData extraData)
	{
		this.extraData = extraData;
	}

	/**
	 * 获取 raw数据
	 */
	public byte[] getRawData()
	{
		// Returns the stored array itself, so changes a caller makes to it change this request's
		// data and its encoded length.
		return rawData;
	}

	/**
	 * 设置 raw数据
	 */
	public void setRawData(byte[] rawData)
	{
		this.rawData = rawData;
	}

	/**
	 * 获取 签名
	 */
	public HistoryCellList getSignature()
	{
		return signature;
	}

	/**
	 * 设置 签名
	 */
	public void setSignature(HistoryCellList signature)
	{
		this.signature = signature;
	}

	/**
	 * 获取 会话id
	 */
	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * 设置 会话id
	 */
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * 获取 尾随
	 */
	public CellRecordList getTrailer()
	{
		return trailer;
	}

	/**
	 * 设置 尾随
	 */
	public void setTrailer(CellRecordList trailer)
	{
		this.trailer = trailer;
	}
	
	/**
	 * Returns the same constant no matter which fields are set.
	 */
	@Override
    public ProtocolVersion getVersion()
    {
        return ProtocolVersion.V52;
    }
    
    /**
     * 从消息源复制各字段
     */
    @Override
    public void copyFrom(NavMessageSource src)
    {
        // The mapping pairs source getters with differently named target setters, for example
        // `isSensorReady` into `secure` and `getServerIp` into `appKey`. A change on either side
        // must keep each pair matched by the field it feeds, not by its name.
        setSecure(src.isSensorReady());
        setCompressed(src.isGpsReady());
        // Stores whatever the source returns, null included. A null header only matters to callers
        // of `getHeader`, since `encodedLength` does not read it.
        setHeader(src.getHeader());
        setDebug(src.isRoaming());
        setOffline(src.isCellularReady());
        setEncrypted(src.isWifiReady());
        setHost(src.getSrc());
        setCached(src.isCompressed());
        setUserId(src.getLicense());
        setDeviceId(src.getKey());
        setLanguage(src.getLanguage());
        setFormat(src.getFormat());
        setFlagN(src.isEncrypted());
        setWifiName(src.getNbWifi());
        setOsVersion(src.getNetType());
        setNetworkInfo(src.getRecordList());
        setWifiInfo(src.getCdmaCellInfo());
        setCellLac(src.getCdmaCell());
        setLocationInfo(src.getGpsContext());
        setExtraData(src.getByteArrayData());
        setPositionType(src.getGpsMode());
        setSourceKind(src.getGpsSource());
        setCellInfo(src.getGsmCellInfo());
        setGpsInfo(src.getGsmCellList());
        setSignature(src.getHistoryCellList());
        setDeviceModel(src.getInfType());
        setDeviceBrand(src.getGpsType());
        // This goes into `networkType`, which always adds one byte to the length whatever its
        // value.
        setNetworkType(src.getNetInfo());
        setAppKey(src.getServerIp());
        setLongitude(src.getLongitude());
        setLatitude(src.getLatitude());
        setSdkVersion(src.getKeyValue());
        setAppInfo(src.getWifiApInfo());
        setImsi(src.getImeiId());
        setBluetoothInfo(src.getCellSet());
        setBssid(src.getGsmNbCells());
        setCarrier(src.getExtraInfo());
        // The cell info list may be null; sensorInfo is then set to null instead of throwing, and
        // encodedLength counts it as a one-byte absent marker.
        setSensorInfo(src.getCellInfoList() == null ? null : src.getCellInfoList().toNewCellList());
        setImei(src.getImsi());
        setMacAddress(src.getSmac());
        setCallbackUrl(src.getSensorInfo());
        setAccuracy(src.getPrecision());
        // A null from the source here makes a later `encodedLength` call fail, because
        // `deviceInfo` is dereferenced unconditionally.
        setDeviceInfo(src.getSdkInfo());
        setCellId(src.getGsmCell());
        setPackageName(src.getPhoneNum());
        setExtraInfo(src.getGps());
        setMapVersion(src.getKeyName());
        setStatusInfo(src.getGpsTrack());
        setRawData(src.getPayload());
        setWifiMac(src.getMainWifi());
        setSessionId(src.getRemark());
        setTrailer(src.getCellRecordList());
        // These run after setLatitude and setLongitude above and set them again.
        setLatitude(src.getLatitude());
        setLongitude(src.getLongitude());
    };

    public int encodedLength()
    {
        // The byte count is accumulated in the same field order the steps below follow. A new
        // field must be added at the position its bytes take in the encoded request, with its
        // absent case counted too.
        int len = 0;
        // version
        len++;
        // deviceinfo
        len += this.deviceInfo.byteSize();
        
        // others
        len += StringCodec.stringSize(this.mapVersion, CHARSET);
        // Null handling for each string is left to `StringCodec.stringSize`. This method adds
        // whatever that returns for each of the ten identifier strings.
        len += StringCodec.stringSize(this.sdkVersion, CHARSET);
        len += StringCodec.stringSize(this.appKey, CHARSET);
        len += StringCodec.stringSize(this.packageName, CHARSET);
        len += StringCodec.stringSize(this.imsi, CHARSET);
        len += StringCodec.stringSize(this.imei, CHARSET);
        len += StringCodec.stringSize(this.macAddress, CHARSET);
        len += StringCodec.stringSize(this.osVersion, CHARSET);
        len += StringCodec.stringSize(this.deviceModel, CHARSET);
        len += StringCodec.stringSize(this.deviceBrand, CHARSET);
        
        // extra info
        if(this.extraInfo == null)
            len++;
        else
        {
            // The presence byte is counted in both branches, so a missing `extraInfo` costs 1 byte
            // and a present one costs 1 plus its `sizeInBytes`.
            len++; // exists info
            len += this.extraInfo.sizeInBytes(); // info length
        }
        
        // The five cell and wifi strings follow `extraInfo` in this order, each sized in `CHARSET`
        // like the earlier strings.
        len += StringCodec.stringSize(this.cellId, CHARSET);
        len += StringCodec.stringSize(this.cellLac, CHARSET);
        len += StringCodec.stringSize(this.wifiMac, CHARSET);
        len += StringCodec.stringSize(this.wifiName, CHARSET);
        len += StringCodec.stringSize(this.bssid, CHARSET);
        
        // networktype
        len++;
        // length of locationKind
        len++;
        // position type
        if (this.sourceKind == SensorSource.Hardware)
        { 
            // Only the `Hardware` kind adds a position-type byte. Traced: `Hardware` gives 1
            // network byte + 1 kind byte + 1 position byte + 10 coordinate bytes = 13.
            // `ThirdParty` gives 1 + 1 + 10 = 12. Any other kind gives just 2.
            len++; 
        }
 
        // Coordinates and accuracy are counted only for these two source kinds. For other kinds
        // their stored values add nothing to the length.
        if (this.sourceKind == SensorSource.Hardware || this.sourceKind == SensorSource.ThirdParty)
        {
            // latitude
            len += 4;
            // longtidue
            len += 4;
            // accuracy
            len += 2;
        }
        
        // status
        len++;
        // The status byte is always counted. If both `cellInfo` and `wifiInfo` are set, only
        // `cellInfo` is counted. If neither is set, `gpsInfo` is skipped even when present. For
        // example, a `cellInfo` of 20 bytes with no `gpsInfo` adds 1 + 20 + 1 = 22.
        if (this.cellInfo != null)
        {
            // cell info
            len += this.cellInfo.sizeInBytes();
            // status 2
            if (this.gpsInfo == null)
            {
                // An absent `gpsInfo` takes a one-byte marker. A present one adds only its own
                // encoded length, with no separate presence byte.
                len++;
            }
            else
            {
                len += this.gpsInfo.getEncodedLength();
            }
        }
        else if (this.wifiInfo != null)
        {
            // wifi info
            len += this.wifiInfo.sizeInBytes();
            // status 2
            if (this.gpsInfo == null)
            {
                // Same rule as the cell branch: a one-byte marker for a null `gpsInfo`, otherwise
                // its encoded length.
                len++;
            }
            else
            {
                len += this.gpsInfo.getEncodedLength();
            }
        }
        
        // others
        len += StringCodec.stringSize(this.carrier, CHARSET);
        
        // When present, `sensorInfo` adds only its `byteSize`, with no extra presence byte. When
        // null (as `copyFrom` leaves it if the source list is null), it costs 1 byte.
        if (this.sensorInfo != null)
        {
            len += this.sensorInfo.byteSize();
        }
        else
        {
            len++;
        }
        
        // Unlike the neighbouring objects, `appInfo` carries a separate presence byte. Present, it
        // costs 1 plus `sizeInBytes`; absent, it costs 1, so it never adds less than one byte.
        if (this.appInfo != null)
        {
            len++;
            len += this.appInfo.sizeInBytes();
        }
        else
        {
            len++;
        }
        
        // Bluetooth and status objects follow the `sensorInfo` pattern: their own size when
        // present, one byte when null.
        if (this.bluetoothInfo != null)
        {
            len += this.bluetoothInfo.sizeInBytes();
        }
        else
        {
            len++;
        }
        
        if (this.statusInfo != null)
        {
            len += this.statusInfo.byteSize();
        }
        else
        {
            len++;
        }
        
        len += StringCodec.stringSize(this.callbackUrl, CHARSET);
        
        // For `locationInfo`, `networkInfo` and `extraData` the null marker is 2 bytes, not 1, so
        // an all-null trio still adds 6 bytes.
        if (this.locationInfo != null)
        {
            len += this.locationInfo.getEncodedLength();
        }
        else
        {
            len += 2;
        }
        
        if (this.networkInfo != null)
        {
            len += this.networkInfo.sizeInBytes();
        }
        else
        {
            len += 2;
        }
        
        if (this.extraData != null)
        {
            len += extraData.getEncodedLength();
        }
        else
        {
            len += 2;
        }
        
        if (this.rawData != null)
        {
            // The 2-byte prefix is counted whether or not the array exists. A 300-byte array adds
            // 302, while a null or empty array adds 2.
            len += 2;
            len += this.rawData.length;
        }
        else
        {
            len += 2;
        }
        
        // length signatue
        if (this.signature != null)
        {
            // A null signature costs a single byte, otherwise its `sizeInBytes`.
            len += this.signature.sizeInBytes();
        }
        else
        {
            len++;
        }
        
        len += StringCodec.stringSize(this.sessionId, CHARSET);
        
        // The trailer follows `sessionId` and is the last variable-size part. Null costs 1 byte,
        // otherwise its `sizeInBytes`.
        if (this.trailer == null)
        {
            len++;
        }
        else
        {
            len += this.trailer.sizeInBytes();
        }
        
        // 末尾固定的8字节
        len += 4; 
        // These 8 bytes are added unconditionally, whatever fields are set.
        len += 4;
        
        // The total reflects the fields as they are at the moment of the call. Calling before
        // `copyFrom` or the setters counts defaults such as the initial `deviceInfo` and the
        // 13-byte `Hardware` location block, plus markers for every null object.
        return len;
    }
}
