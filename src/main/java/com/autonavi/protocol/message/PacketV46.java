/*
 * Holds the fields of a V46 location request packet, fills them from a NavMessageSource, and works
 * out how many bytes the packet will take when encoded. Values arrive through copyFrom, which
 * feeds most of them from the source message through this class's own setters, or through the
 * setters called directly. computeSize then reads a subset of those fields, including a GpsContext
 * body counted between hash and payload, and adds a fixed or variable width for each in a set
 * order, measuring every string in GBK. The header, the boolean flags, host, token, session,
 * format, language, kind and mode are stored but never read by computeSize. getVersion ties each
 * instance to ProtocolVersion.V46 for code that works through PacketBase.
 */
package com.autonavi.protocol.message;

import com.autonavi.cipher.engine.codec.StringCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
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
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.location.model.DataFormat;

import java.nio.charset.Charset;

/**
 * Each instance is a mutable holder whose setters accept any value, including null, without
 * checks; problems only surface when computeSize reads a field.
 */
public class PacketV46
        extends PacketBase {
    /**
     * Passed to every StringCodec.stringSize call in computeSize, so string widths are counted in
     * GBK bytes, where a non-ASCII character can take more than one byte.
     */
    public static Charset CHARSET = Charset.forName("GBK");

    /**
     * Starts as a fresh StatusFlags and is replaced by the source's header in copyFrom;
     * computeSize never reads it.
     */
    private StatusFlags header = new StatusFlags();
    private boolean signed = false;
    private boolean compressed = false;
    private boolean encrypted = false;
    private boolean acknowledged = false;
    private boolean keepAlive = false;

    private String host = null;
    private boolean cached = false;
    private String token = null;
    private String session = null;
    private DataFormat format = DataFormat.XML;
    private Language language = Language.CHINESE;
    private boolean zipped = false;
    /**
     * Has a getter but no setter, so every instance reports 1; computeSize does not read it.
     */
    private byte protocolVersion = 1;
    /**
     * Starts non-null because computeSize calls codec.byteSize() with no null check; a null passed
     * to setCodec, or a null getSdkInfo() in copyFrom, makes a later computeSize throw
     * NullPointerException.
     */
    private CellFlags codec = new CellFlags();

    private String name = null;
    private String address = null;
    private String city = null;
    private String district = null;
    private String phone = null;
    private String email = null;
    private String postcode = null;
    private String road = null;
    private String landmark = null;
    private String note = null;
    /**
     * Costs 1 byte in computeSize when null, or 1 plus detail.sizeInBytes() when present.
     */
    private MacAddress detail = null;
    private String contact = null;
    private String remark = null;
    private String source = null;
    /**
     * copyFrom never sets it and computeSize never reads it, so it keeps the last setKind value,
     * Unknown by default.
     */
    private ConnectionType kind = ConnectionType.Unknown;
    /**
     * Decides whether computeSize adds 11 bytes (Hardware), 10 (ThirdParty) or none (any other
     * value); the default Hardware means a fresh packet gets the 11.
     */
    private SensorSource deviceType = SensorSource.Hardware;
    private LocationSource mode = LocationSource.Real;

    private double latitude = 0;
    private double longitude = 0;
    private short precision = 0;

    /**
     * When non-null this wins over lineInfo in computeSize, and lineInfo is then not counted at
     * all.
     */
    private GsmCellInfo pointInfo = null;
    private CdmaCell lineInfo = null;
    /**
     * Only counted when pointInfo or lineInfo is non-null; with both null it adds nothing, not
     * even its 1-byte null allowance.
     */
    private CellEntryList sceneInfo = null;

    private String sign = null;
    private LegacyCellList extra = null;
    /**
     * copyFrom never sets it, so unless setPlan is called it stays null and computeSize counts 1
     * byte.
     */
    private Item plan = null;
    private CellSet route = null;
    private GpsTrack poi = null;

    private String hash = null;
    /**
     * Counted after hash and before payload; a present body adds exactly its getEncodedLength(),
     * with no extra byte added here.
     */
    private GpsContext body = null;
    private byte[] payload = null;

    public StatusFlags getHeader() {
        return header;
    }

    public void setHeader(StatusFlags header) {
        this.header = header;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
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

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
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

    public boolean isZipped() {
        return zipped;
    }

    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public CellFlags getCodec() {
        return codec;
    }

    public void setCodec(CellFlags codec) {
        this.codec = codec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public MacAddress getDetail() {
        return detail;
    }

    public void setDetail(MacAddress detail) {
        this.detail = detail;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ConnectionType getKind() {
        return kind;
    }

    public void setKind(ConnectionType kind) {
        this.kind = kind;
    }

    public SensorSource getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(SensorSource deviceType) {
        this.deviceType = deviceType;
    }

    public LocationSource getMode() {
        return mode;
    }

    public void setMode(LocationSource mode) {
        this.mode = mode;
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

    public GsmCellInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(GsmCellInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    public CdmaCell getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(CdmaCell lineInfo) {
        this.lineInfo = lineInfo;
    }

    public CellEntryList getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(CellEntryList sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public LegacyCellList getExtra() {
        return extra;
    }

    public void setExtra(LegacyCellList extra) {
        this.extra = extra;
    }

    public Item getPlan() {
        return plan;
    }

    public void setPlan(Item plan) {
        this.plan = plan;
    }

    public CellSet getRoute() {
        return route;
    }

    public void setRoute(CellSet route) {
        this.route = route;
    }

    public GpsTrack getPoi() {
        return poi;
    }

    public void setPoi(GpsTrack poi) {
        this.poi = poi;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public GpsContext getBody() {
        return body;
    }

    public void setBody(GpsContext body) {
        this.body = body;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Stores the caller's array itself, so later changes to its contents are seen here, though
     * computeSize only reads its length.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    // Number of bytes this packet takes when encoded.
    public int computeSize() {
        // Null strings are not skipped: each is still passed to StringCodec.stringSize, so
        // whatever that returns for null is part of the total.
        int size = 0;

        size += codec.byteSize();
        // One fixed byte follows the codec block whatever the field values are.
        size += 1;

        size += StringCodec.stringSize(name, CHARSET);
        size += StringCodec.stringSize(address, CHARSET);
        size += StringCodec.stringSize(city, CHARSET);
        size += StringCodec.stringSize(district, CHARSET);
        size += StringCodec.stringSize(phone, CHARSET);
        size += StringCodec.stringSize(email, CHARSET);
        size += StringCodec.stringSize(postcode, CHARSET);
        size += StringCodec.stringSize(road, CHARSET);
        size += StringCodec.stringSize(landmark, CHARSET);
        size += StringCodec.stringSize(note, CHARSET);
        // Both branches add the same byte, so a missing detail costs 1 and a present one costs 1
        // plus its own size.
        if (detail == null) {
            size += 1;
        } else {
            size += 1;
            size += detail.sizeInBytes();
        }
        size += StringCodec.stringSize(contact, CHARSET);
        size += StringCodec.stringSize(remark, CHARSET);
        size += StringCodec.stringSize(source, CHARSET);
        // Two more fixed bytes follow the string fields in every case.
        size += 1;
        size += 1;

        // Example: Hardware passes both tests and adds 1 + 4 + 4 + 2 = 11 bytes, ThirdParty passes
        // only the second and adds 10, and any other SensorSource adds 0.
        if (deviceType == SensorSource.Hardware) {
            size += 1;
        }
        if ((deviceType == SensorSource.Hardware) || (deviceType == SensorSource.ThirdParty)) {
            size += 4;
            size += 4;
            size += 2;
        }

        // This byte is always counted; the cell block after it is counted for pointInfo if set,
        // else for lineInfo if set, else not at all.
        size += 1;
        if (pointInfo != null) {
            size += pointInfo.sizeInBytes();
            // Within either branch a null sceneInfo still costs 1 byte.
            size += (sceneInfo == null) ? 1 : sceneInfo.getEncodedLength();
        } else if (lineInfo != null) {
            size += lineInfo.sizeInBytes();
            size += (sceneInfo == null) ? 1 : sceneInfo.getEncodedLength();
        }

        size += StringCodec.stringSize(sign, CHARSET);
        size += (extra == null) ? 1 : extra.sizeInBytes();
        // A present plan costs one byte more than its own sizeInBytes(), unlike its neighbours; a
        // null plan costs 1.
        size += (plan == null) ? 1 : plan.sizeInBytes() + 1;
        size += (route == null) ? 1 : route.sizeInBytes();
        size += (poi == null) ? 1 : poi.byteSize();
        size += StringCodec.stringSize(hash, CHARSET);
        // Example: a body whose getEncodedLength() is 12 adds 12, while a null body adds the 2
        // bytes also used for a null payload.
        size += (body == null) ? 2 : body.getEncodedLength();
        // Example: a 5-byte payload adds 7, and a null payload adds 2, the same as an empty array.
        size += (payload == null) ? 2 : payload.length + 2;
        // Eight fixed bytes end every count, whatever the fields hold.
        size += 8;

        return size;
    }

    @Override
    public ProtocolVersion getVersion() {
        // Fixed for the class and independent of any field, including body.
        return ProtocolVersion.V46;
    }

    @Override
    public void copyFrom(NavMessageSource message) {
        // Works only through this class's setters in sequence, so a later call overwrites an
        // earlier one; many fields are set twice from the same getter, which gives one stable
        // result only if the source returns the same value on each call; kind and plan are never
        // touched here.
        setAcknowledged(message.isSensorReady());
        setEncrypted(message.isGpsReady());
        setHeader(message.getHeader());
        setKeepAlive(message.isRoaming());
        setSigned(message.isCellularReady());
        setCompressed(message.isWifiReady());
        setHost(message.getSrc());
        setCached(message.isCompressed());
        // Overwritten by the getAltLicense() call that ends this method, so after copyFrom token
        // holds that value, not getLicense().
        setToken(message.getLicense());
        setSession(message.getKey());
        setLanguage(message.getLanguage());
        setFormat(message.getFormat());
        setZipped(message.isEncrypted());
        setRoad(message.getNetType());
        // Set again below, from the same list.
        setSceneInfo((message.getGsmCellList() == null) ? null : message.getGsmCellList().toCellEntryList());
        setRemark(message.getCdmaCell());
        // A null getGpsContext() sets body to null, which computeSize then counts as 2 bytes.
        setBody((message.getGpsContext() == null) ? null : message.getGpsContext().toGpsContext());
        setLatitude(message.getLatitude());
        setMode(message.getGpsMode());
        setLineInfo(message.getCdmaCellInfo());
        setSceneInfo((message.getGsmCellList() == null) ? null : message.getGsmCellList().toCellEntryList());
        setHeader(message.getHeader());
        setLandmark(message.getInfType());
        setNote(message.getGpsType());
        // This choice of SensorSource sets how many device-dependent bytes computeSize adds.
        setDeviceType(message.getGpsSource());
        setCity(message.getServerIp());
        setLongitude(message.getLongitude());
        setLatitude(message.getLatitude());
        setAddress(message.getKeyValue());
        setRoute(message.getCellSet());
        setPhone(message.getImeiId());
        setPoi(message.getGpsTrack());
        setSource(message.getMainWifi());
        setSign(message.getExtraInfo());
        // A null cell list leaves extra null, which computeSize counts as 1 byte; otherwise the
        // list is converted with toLegacyCellList().
        setExtra((message.getCellInfoList() == null) ? null : message.getCellInfoList().toLegacyCellList());
        setEmail(message.getImsi());
        setPostcode(message.getSmac());
        setHash(message.getSensorInfo());
        // pointInfo and lineInfo are both copied; if the source supplies both, computeSize counts
        // only pointInfo.
        setPointInfo(message.getGsmCellInfo());
        setAcknowledged(message.isSensorReady());
        setEncrypted(message.isGpsReady());
        setCompressed(message.isWifiReady());
        setPrecision(message.getPrecision());
        setKeepAlive(message.isRoaming());
        setFormat(message.getFormat());
        setSigned(message.isCellularReady());
        setLanguage(message.getLanguage());
        setZipped(message.isEncrypted());
        setContact(message.getGsmCell());
        setDistrict(message.getPhoneNum());
        setHost(message.getSrc());
        setName(message.getKeyName());
        // Whatever array getPayload() returns is stored without copying, so the two objects share
        // it.
        setPayload(message.getPayload());
        setDetail(message.getGps());
        setCodec(message.getSdkInfo());
        setToken(message.getAltLicense());
    }
}
