/*
 * Holds the values of one outgoing location request message and works out how many bytes it
 * encodes to. Callers fill it through the setters, or all at once through copyFrom from a
 * NavMessageSource. computeLength then adds up fixed-width slots, GBK string sizes from
 * StringCodec and the sizes reported by the nested record objects. A nested part that is null
 * still takes a placeholder of one or two bytes, so the total depends on which parts are present
 * when the method runs. getVersion reports protocol V47 to PacketBase.
 */
package com.autonavi.protocol.message;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.DataFormat;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GpsContext;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.LegacyCellList;
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.RecordList;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;

import java.nio.charset.Charset;

public class ProtocolMessage extends PacketBase
{
	/**
	 * Backs getTrafficInfo and setTrafficInfo, not getRouteInfo; computeLength counts it as one
	 * byte plus its size, or one byte when null.
	 */
	private Item routeInfo;
	private String sdkVersion;
	private String macAddress;
	private CdmaCell secondaryLocation;
	private GsmCellInfo primaryLocation;
	private CellEntryList extraInfo;
	private MacAddress locationInfo;
	private boolean verbose;
	private RecordList poiInfo;
	private GpsContext gridInfo;
	private String channel;
	private double latitude;
	private StatusFlags header;
	private String userId;
	private SensorSource sourceType;
	private String sessionId;
	private String deviceId;
	private String packageName;
	private String host;
	private DataFormat format;
	private boolean encrypted;
	private String imsi;
	private boolean compressed;
	private String token;	
	private String appVersion;
	private String imei;
	private GpsTrack scanInfo;
	private CellSet sensorInfo;
	private String model;
	private String networkType;
	private ConnectionType  platformType;
	private boolean keepAlive;
	private String appName;
	private String brand;
	private String osVersion;
	private boolean needResponse;
	private byte[] payload;
	private boolean gzip;
	private double longitude;
	/**
	 * Backs getRouteInfo and setRouteInfo; keep this apart from the routeInfo field, which holds
	 * the Item used as traffic info.
	 */
	private LegacyCellList routeNavInfo;
	private String manufacturer;
	private boolean secure;
	private short precision;
	private LocationSource positionType;
	private String carrier;
	private Language language;
	/**
	 * Set to 0x01 by the constructor and never changed, since it has no setter; only getVersion6
	 * reads it.
	 */
	private byte version;
	private CellFlags clientInfo;
	
	/**
	 * Public, static and not final, so it is shared by every instance. Every string size in
	 * computeLength is measured in GBK through it, so reassigning it changes the length of every
	 * message.
	 */
	public static Charset charset = Charset.forName("GBK");
	
	/**
	 * header and clientInfo start as real objects while every other nested part starts null.
	 * computeLength calls clientInfo.byteSize() without a null check, so clientInfo must stay
	 * non-null. The default sourceType of Hardware means a fresh message counts 11 bytes for the
	 * position block.
	 */
	public ProtocolMessage()
	{
		header = new StatusFlags();
		compressed = false;
		encrypted = false;
		needResponse = false;
		secure = false;
		keepAlive = false;
		userId = null;
		verbose = false;
		token = null;
		sessionId = null;
		format = DataFormat.XML;
		language = Language.CHINESE;
		gzip = false;
		version = 0x01;
		clientInfo = new CellFlags();
		appName = null;
		appVersion = null;
		channel = null;
		packageName = null;
		deviceId = null;
		imei = null;
		imsi = null;
		macAddress = null;
		model = null;
		osVersion = null;
		locationInfo = null;
		carrier = null;
		brand = null;
		manufacturer = null;
		networkType = null;
		platformType = ConnectionType.Unknown;
		sourceType = SensorSource.Hardware;
		positionType = LocationSource.Real;
		latitude = 0.0f;
		longitude = 0.0f;
		precision = 0;
		primaryLocation = null;
		secondaryLocation = null;
		extraInfo = null;		
		host = null;
		routeInfo = null;
		routeNavInfo = null;
		sensorInfo = null;
		scanInfo = null;
		sdkVersion = null;
		gridInfo = null;
		poiInfo = null;
		payload = null;
	}

	public StatusFlags getHeader() {
		return header;
	}

	public void setHeader(StatusFlags header)
	{
		this.header = header;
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

	public boolean isNeedResponse() {
		return needResponse;
	}

	public void setNeedResponse(boolean needResponse) {
		this.needResponse = needResponse;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}
	
	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public boolean isGzip() {
		return gzip;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}
	
	/**
	 * Returns the one-byte value 0x01 stored in version; this is separate from getVersion, which
	 * returns the ProtocolVersion constant.
	 */
	public byte getVersion6() {
		return version;
	}

	public CellFlags getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(CellFlags clientInfo) {
		this.clientInfo = clientInfo;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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

	public MacAddress getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(MacAddress locationInfo) {
		this.locationInfo = locationInfo;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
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

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public ConnectionType getPlatformType() {
		return platformType;
	}

	public void setPlatformType(ConnectionType platformType) {
		this.platformType = platformType;
	}

	public SensorSource getSourceType() {
		return sourceType;
	}

	public void setSourceType(SensorSource sourceType) {
		this.sourceType = sourceType;
	}

	public LocationSource getPositionType() {
		return positionType;
	}

	public void setPositionType(LocationSource positionType) {
		this.positionType = positionType;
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

	public GsmCellInfo getPrimaryLocation() {
		return primaryLocation;
	}

	public void setPrimaryLocation(GsmCellInfo primaryLocation) {
		this.primaryLocation = primaryLocation;
	}

	public CdmaCell getSecondaryLocation() {
		return secondaryLocation;
	}

	public void setSecondaryLocation(CdmaCell secondaryLocation) {
		this.secondaryLocation = secondaryLocation;
	}

	public CellEntryList getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(CellEntryList extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Reads routeNavInfo, the LegacyCellList, and not the field named routeInfo.
	 */
	public LegacyCellList getRouteInfo() {
		return routeNavInfo;
	}

	public void setRouteInfo(LegacyCellList routeInfo) {
		this.routeNavInfo = routeInfo;
	}
	
	/**
	 * Reads the routeInfo field, which holds the Item set through setTrafficInfo.
	 */
	public Item getTrafficInfo() {
		return routeInfo;
	}

	public void setTrafficInfo(Item trafficInfo) {
		this.routeInfo = trafficInfo;
	}
	
	public CellSet getSensorInfo() {
		return sensorInfo;
	}

	public void setSensorInfo(CellSet sensorInfo) {
		this.sensorInfo = sensorInfo;
	}

	public GpsTrack getScanInfo() {
		return scanInfo;
	}

	public void setScanInfo(GpsTrack scanInfo) {
		this.scanInfo = scanInfo;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public GpsContext getGridInfo() {
		return gridInfo;
	}

	public void setGridInfo(GpsContext gridInfo) {
		this.gridInfo = gridInfo;
	}

	public RecordList getPoiInfo() {
		return poiInfo;
	}

	public void setPoiInfo(RecordList poiInfo) {
		this.poiInfo = poiInfo;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
    // Size in bytes of the encoded message
    public int computeLength()
    {
    	// Worked example: with sourceType Hardware, no cell info and every nested part null, the
    	// fixed bytes come to 1+1+1+1+11+1+1+1+1+1+2+2+2+8 = 34. The total is those 34 bytes plus
    	// clientInfo.byteSize() plus the sixteen string sizes.
    	int length = 0;
    	int field_len = 0;
    	
        // Throws NullPointerException if clientInfo has been set to null, for example by copyFrom
        // when the source returns no SDK info.
        length += clientInfo.byteSize();
        
        // One byte is always counted here with no field measured; the same holds for the single
        // bytes added after networkType.
        length += 1;
        
        // Each string field adds whatever StringCodec.stringSize reports for it under the class
        // charset. Any prefix or null marker is part of that figure, not added here.
        field_len = StringCodec.stringSize(appName, charset);
        length += field_len;
        field_len = StringCodec.stringSize(appVersion, charset);
        length += field_len;
        field_len = StringCodec.stringSize(channel, charset);
        length += field_len;
        field_len = StringCodec.stringSize(packageName, charset);
        length += field_len;
        field_len = StringCodec.stringSize(deviceId, charset);
        length += field_len;
        field_len = StringCodec.stringSize(imei, charset);
        length += field_len;
        field_len = StringCodec.stringSize(imsi, charset);
        length += field_len;
        field_len = StringCodec.stringSize(macAddress, charset);
        length += field_len;
        field_len = StringCodec.stringSize(model, charset);
        length += field_len;
        field_len = StringCodec.stringSize(osVersion, charset);
        length += field_len;
        
        // Both branches count the leading byte, so a present locationInfo adds 1 + sizeInBytes()
        // and a null one adds exactly 1.
        if(locationInfo == null)
        	length += 1;
        else
        {
            length += 1;
            length += locationInfo.sizeInBytes();
        }
        
        field_len = StringCodec.stringSize(carrier, charset);
        length += field_len;
        field_len = StringCodec.stringSize(brand, charset);
        length += field_len;
        field_len = StringCodec.stringSize(manufacturer, charset);
        length += field_len;
        field_len = StringCodec.stringSize(networkType, charset);
        length += field_len;
        
        length += 1;
        
        length += 1;
        
        // The position block depends on sourceType: Hardware adds 1+4+4+2 = 11 bytes, ThirdParty
        // adds 4+4+2 = 10, and any other value adds nothing.
        if(sourceType == SensorSource.Hardware)
			length += 1;
        
        if(sourceType == SensorSource.Hardware || sourceType == SensorSource.ThirdParty)
        {
			length += 4;
			length += 4;
			length += 2;
        }
        
        length += 1;
        
        // primaryLocation takes precedence. When both cells are set, secondaryLocation is not
        // counted at all. extraInfo is counted, as its encoded length or one byte when null, only
        // when one of the two cells is present. With neither cell it adds nothing even if it is
        // set.
        if(primaryLocation != null)
        {
	        length += primaryLocation.sizeInBytes(); 
	        
	        if(extraInfo == null)
	        	length += 1;
	        else
	        	length += extraInfo.getEncodedLength();
        }
        else if(secondaryLocation != null)
        {
	        length += secondaryLocation.sizeInBytes(); 
	        
	        if(extraInfo == null)
	        	length += 1;
	        else
	        	length += extraInfo.getEncodedLength();
        }
        
        field_len = StringCodec.stringSize(host, charset);
        length += field_len;
        
        // Null routeNavInfo takes a one-byte placeholder; a present one adds only its own
        // sizeInBytes(), with no extra leading byte.
        if(routeNavInfo != null)   
        	length += routeNavInfo.sizeInBytes();
        else
        	length += 1;
        
        // Unlike routeNavInfo, a present routeInfo gets an extra leading byte here, so set adds 1
        // + sizeInBytes() and null adds 1.
        if(routeInfo != null)
        {
        	length += 1; 
	        length += routeInfo.sizeInBytes();
        }
        else
        	length += 1;
        
        // sensorInfo and scanInfo follow the routeNavInfo pattern: their own size when present,
        // one byte when null.
        if(sensorInfo != null)   
        	length += sensorInfo.sizeInBytes();
        else
        	length += 1;
        
        if(scanInfo != null)   		
        	length += scanInfo.byteSize();
        else
        	length += 1;
        
        field_len = StringCodec.stringSize(sdkVersion, charset);
        length += field_len;
        
        // gridInfo, poiInfo and payload use two-byte placeholders when absent instead of one.
        if(gridInfo != null)   
        	length += gridInfo.getEncodedLength();
        else
        	length += 2;
        
        if(poiInfo != null)   
        	length += poiInfo.sizeInBytes();
        else
        	length += 2;
        
        // A present payload adds two bytes plus its array length, so a 100-byte payload
        // contributes 102 and a null one 2.
        if(payload != null)   
        {
        	length += 2;   
        	length += payload.length;
        }
        else
        	length += 2;
        
        // Eight trailing bytes are always added, counted as 6 and then 2.
        length += 6;
        length += 2;
                                           
	    return length;
    }

	/**
	 * Fixed at V47 whatever the field contents are.
	 */
	@Override
	public ProtocolVersion getVersion() {
		return ProtocolVersion.V47;
	}

	/**
	 * Later setter calls overwrite earlier ones. userId ends up from getSrc() and token from
	 * getAltLicense(). Grid, extra, traffic and route parts are converted to this class's types,
	 * and a null source part stays null. The remaining objects are stored as returned.
	 */
	@Override
	public void copyFrom(NavMessageSource source) {
		// Several flags set here (secure, needResponse, keepAlive, compressed, encrypted, format,
		// language, gzip, header) are set again further down from the same getters. The later call
		// is the one that stays.
		setSecure(source.isSensorReady());
		setNeedResponse(source.isGpsReady());
		setHeader(source.getHeader());
		setKeepAlive(source.isRoaming());
		setCompressed(source.isCellularReady());
		setEncrypted(source.isWifiReady());
		setUserId(source.getSrc());
		setVerbose(source.isCompressed());
		setToken(source.getLicense());
		setSessionId(source.getKey());
		setLanguage(source.getLanguage());
		setFormat(source.getFormat());
		setGzip(source.isEncrypted());
		// The setter and getter names do not pair up by meaning, for example macAddress from
		// getNetType and brand from getCdmaCell. Trace a field by these calls, not by its name.
		setMacAddress(source.getNetType());
		setPoiInfo(source.getRecordList());
		setSecondaryLocation(source.getCdmaCellInfo());		
		setBrand(source.getCdmaCell());
		// Reading the source getter twice means it must return the same object both times for the
		// null check to protect the conversion call.
		setGridInfo(source.getGpsContext() == null ? null : source.getGpsContext().toGpsContext());		
		setPositionType(source.getGpsMode());
		setSourceType(source.getGpsSource());
		setPrimaryLocation(source.getGsmCellInfo());
		setExtraInfo(source.getGsmCellList() == null ? null : source.getGsmCellList().toCellEntryList());
		setHeader(source.getHeader());
		setModel(source.getInfType());
		setOsVersion(source.getGpsType());
		setPlatformType(source.getNetInfo());
		setChannel(source.getServerIp());
		setLongitude(source.getLongitude());
		setLatitude(source.getLatitude());		
		setAppVersion(source.getKeyValue());
		// The WiFi AP info ends up in the routeInfo field through setTrafficInfo, while
		// setRouteInfo below fills routeNavInfo from the cell info list.
		setTrafficInfo(source.getWifiApInfo() == null ? null : source.getWifiApInfo().toItem());
		setDeviceId(source.getImeiId());
		setSensorInfo(source.getCellSet());		
		setNetworkType(source.getNbWifi());
		setHost(source.getExtraInfo());
		setRouteInfo(source.getCellInfoList() == null ? null : source.getCellInfoList().toLegacyCellList());			
		setImei(source.getImsi());
		setImsi(source.getSmac());
		setSdkVersion(source.getSensorInfo());
		setPrecision(source.getPrecision());		
		setSecure(source.isSensorReady());
		setNeedResponse(source.isGpsReady());
		setEncrypted(source.isWifiReady());
		// This replaces the non-null CellFlags made by the constructor with whatever the source
		// returns. computeLength needs a non-null value here.
		setClientInfo(source.getSdkInfo());		
		setKeepAlive(source.isRoaming());
		setFormat(source.getFormat());
		setCompressed(source.isCellularReady());
		setLanguage(source.getLanguage());
		setGzip(source.isEncrypted());
		setCarrier(source.getGsmCell());
		setPackageName(source.getPhoneNum());
		setUserId(source.getSrc());
		setAppName(source.getKeyName());		
		setScanInfo(source.getGpsTrack());
		setLocationInfo(source.getGps());
		setManufacturer(source.getMainWifi());
		// The array is stored as returned, so computeLength reads its current length at call time.
		setPayload(source.getPayload());
		setToken(source.getAltLicense());
	}
}
