/*
 * Carries the fields of one V44 location request packet: copyFrom fills them from a
 * NavMessageSource, and encodedLength predicts the serialized byte count. copyFrom copies flags,
 * identifiers, coordinates, cell data, Wi-Fi data and a GPS track, and turns the GSM cell, CDMA
 * cell and Wi-Fi access point objects into record types. encodedLength then visits the fields in a
 * fixed order, with strings sized by StringCodec in the shared GBK charset and each absent
 * optional part still costing a byte. A field that copyFrom skips keeps its initial value or an
 * earlier setter's value, so reusing an instance can change the computed size.
 */
package com.autonavi.protocol.message;

import com.autonavi.a.a.a.c.a.scanrecord.CellEntryList;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellRecord;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCellCompact;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.Item;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.LocationSource;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.location.model.DataFormat;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.cipher.engine.codec.StringCodec;

import java.nio.charset.Charset;

public class MessageV44 extends PacketBase {
    /**
     * Shared by every MessageV44 for string sizing, so lengths count GBK-encoded bytes rather than
     * Java chars.
     */
    public static Charset charset = Charset.forName("GBK");
    private StatusFlags header = new StatusFlags();
    private boolean enabled = false;
    private boolean compressed = false;
    private boolean encrypted = false;
    private boolean checksummed = false;
    private boolean secure = false;
    private String host = null;
    private boolean debug = false;
    private String user = null;
    private String password = null;
    private DataFormat format = DataFormat.XML;
    private Language language = Language.CHINESE;
    private boolean paged = false;
    /**
     * Always 1: no setter exists and copyFrom does not assign it, so getVersionByte never returns
     * anything else.
     */
    private byte version = 1;
    private CellFlags info = new CellFlags();
    private String title = null;
    private String author = null;
    private String description = null;
    private String keywords = null;
    private String category = null;
    private String source = null;
    private String url = null;
    private String filePath = null;
    private String note = null;
    private String remark = null;
    private MacAddress extra = null;
    private String code = null;
    private String caption = null;
    private String tag = null;
    private ConnectionType status = ConnectionType.Unknown;
    /**
     * Hardware is the default and is also the sensor source that adds the most bytes in
     * encodedLength (11 in the sensor block).
     */
    private SensorSource sourceType = SensorSource.Hardware;
    private LocationSource mode = LocationSource.Real;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private short accuracy = 0;
    /**
     * When sizing, geometry takes priority: shape is read only if geometry is null.
     */
    private CellRecord geometry = null;
    private CdmaCellCompact shape = null;
    /**
     * Not assigned by copyFrom, so it keeps its prior value and, if still null, costs one byte
     * beside a geometry or shape.
     */
    private CellEntryList detail = null;
    private Item segment = null;
    private CellSet region = null;
    /**
     * Sized after region and before summary: a present trailer costs its byteSize with no extra
     * marker byte, and an absent one costs 1.
     */
    private GpsTrack trailer = null;
    private String summary = null;
    /**
     * A null payload and an empty array are sized alike: each costs just the 2-byte length field.
     */
    private byte[] payload = null;

    public StatusFlags getHeader() {
        return header;
    }

    public void setHeader(StatusFlags header) {
        this.header = header;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean getChecksummed() {
        return checksummed;
    }

    public void setChecksummed(boolean checksummed) {
        this.checksummed = checksummed;
    }

    public boolean getSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public boolean getPaged() {
        return paged;
    }

    public void setPaged(boolean paged) {
        this.paged = paged;
    }

    public byte getVersionByte() {
        return version;
    }

    public CellFlags getInfo() {
        return info;
    }

    public void setInfo(CellFlags info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public MacAddress getExtra() {
        return extra;
    }

    public void setExtra(MacAddress extra) {
        this.extra = extra;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ConnectionType getStatus() {
        return status;
    }

    public void setStatus(ConnectionType status) {
        this.status = status;
    }

    public SensorSource getSourceType() {
        return sourceType;
    }

    public void setSourceType(SensorSource sourceType) {
        this.sourceType = sourceType;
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

    public short getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(short accuracy) {
        this.accuracy = accuracy;
    }

    public CellRecord getGeometry() {
        return geometry;
    }

    public void setGeometry(CellRecord geometry) {
        this.geometry = geometry;
    }

    public CdmaCellCompact getShape() {
        return shape;
    }

    public void setShape(CdmaCellCompact shape) {
        this.shape = shape;
    }

    public CellEntryList getDetail() {
        return detail;
    }

    public void setDetail(CellEntryList detail) {
        this.detail = detail;
    }

    public Item getSegment() {
        return segment;
    }

    public void setSegment(Item segment) {
        this.segment = segment;
    }

    public CellSet getRegion() {
        return region;
    }

    public void setRegion(CellSet region) {
        this.region = region;
    }

    public GpsTrack getTrailer() {
        return trailer;
    }

    public void setTrailer(GpsTrack trailer) {
        this.trailer = trailer;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    // Size in bytes of this message once serialized; absent optional parts still take a marker byte.
    public int encodedLength() {
        // Begins with the info block's size plus one byte; info is dereferenced without a null
        // check, so it must be set. Each of the ten strings that follow is sized by StringCodec in
        // GBK, including its handling of null.
        int tlen = info.byteSize() + 1;
        tlen += StringCodec.stringSize(this.title, charset);
        tlen += StringCodec.stringSize(this.author, charset);
        tlen += StringCodec.stringSize(this.description, charset);
        tlen += StringCodec.stringSize(this.keywords, charset);
        tlen += StringCodec.stringSize(this.category, charset);
        tlen += StringCodec.stringSize(this.source, charset);
        tlen += StringCodec.stringSize(this.url, charset);
        tlen += StringCodec.stringSize(this.filePath, charset);
        tlen += StringCodec.stringSize(this.note, charset);
        tlen += StringCodec.stringSize(this.remark, charset);
        // extra has a one-byte marker: 1 when absent, 1 plus sizeInBytes when present.
        if (this.extra == null) {
            tlen++;
        } else {
            tlen = tlen + 1 + this.extra.sizeInBytes();
        }
        // Besides the three strings, this line adds one fixed byte, and the next line adds another
        // regardless of field values.
        tlen = (((tlen + StringCodec.stringSize(this.code, charset)) + StringCodec.stringSize(this.caption, charset)) + StringCodec.stringSize(this.tag, charset)) + 1;
        tlen++;
        // Per sensor source: Hardware adds 1 + 10 = 11 bytes over these two blocks, ThirdParty
        // adds 10, and every other value adds 0.
        if (this.sourceType == SensorSource.Hardware) {
            tlen++;
        }
        if (this.sourceType == SensorSource.Hardware || this.sourceType == SensorSource.ThirdParty) {
            tlen = (tlen + 4) + 4;
            tlen += 2;
        }
        // One fixed byte precedes the cell section; with both geometry and shape null, nothing
        // else is counted for cells or for detail.
        tlen++;
        // A CDMA shape counts only when geometry is null; in either branch detail costs one byte
        // when null, or its full encoded length with no extra marker when present.
        if (this.geometry != null) {
            tlen += this.geometry.getEncodedLength();
            if (this.detail == null) {
                tlen++;
            } else {
                tlen += this.detail.getEncodedLength();
            }
        } else if (this.shape != null) {
            tlen += this.shape.byteSize();
            if (this.detail == null) {
                tlen++;
            } else {
                tlen += this.detail.getEncodedLength();
            }
        }
        // segment adds a marker byte before its size, while region and trailer below add only
        // their own size when present and 1 when absent.
        if (this.segment != null) {
            tlen = (tlen + 1) + this.segment.sizeInBytes();
        } else {
            tlen++;
        }
        if (this.region != null) {
            tlen += this.region.sizeInBytes();
        } else {
            tlen++;
        }
        if (this.trailer != null) {
            tlen += this.trailer.byteSize();
        } else {
            tlen++;
        }
        tlen += StringCodec.stringSize(this.summary, charset);
        // The 2-byte length field is always counted: a 3-byte payload adds 5, and a null one adds
        // 2.
        if (this.payload != null) {
            tlen = (tlen + 2) + this.payload.length;
        } else {
            tlen += 2;
        }
        // Eight more fixed bytes end the count; with the other fixed bytes (1 + 1 + 1 + 1 + 2)
        // that makes 14 before any field, marker or sensor contribution, summed in an int with no
        // overflow check.
        return tlen + 8;
    }

    @Override
    public ProtocolVersion getVersion() {
        return ProtocolVersion.V44;
    }

    /**
     * Copies from source in a fixed sequence in which several setters run twice; each is a plain
     * assignment, so the later one wins. Target field names differ from the accessors that feed
     * them (encrypted comes from isGpsReady, paged from isEncrypted), so change mappings by the
     * calls rather than the names. status and detail are left untouched.
     */
    @Override
    public void copyFrom(NavMessageSource source) {
        setChecksummed(source.isSensorReady());
        setEncrypted(source.isGpsReady());
        setHeader(source.getHeader());
        setSecure(source.isRoaming());
        setEnabled(source.isCellularReady());
        setCompressed(source.isWifiReady());
        setHost(source.getSrc());
        setDebug(source.isCompressed());
        setUser(source.getLicense());
        setPassword(source.getKey());
        setLanguage(source.getLanguage());
        setFormat(source.getFormat());
        setPaged(source.isEncrypted());
        setFilePath(source.getNetType());
        // The CDMA info is converted only when present; otherwise shape becomes null and any
        // earlier shape is dropped.
        CdmaCellCompact shapeBinary = null;
        if (source.getCdmaCellInfo() != null) {
            shapeBinary = source.getCdmaCellInfo().toCompact();
        }
        setShape(shapeBinary);
        setCaption(source.getCdmaCell());
        setLatitude(source.getLatitude());
        setMode(source.getGpsMode());
        // Set again further down, from the same cell.
        setGeometry(source.getGsmCellInfo() == null ? null : source.getGsmCellInfo().toCellRecord());
        setExtra(source.getGps());
        setHeader(source.getHeader());
        setNote(source.getInfType());
        setRemark(source.getGpsType());
        setSourceType(source.getGpsSource());
        setDescription(source.getServerIp());
        setLongitude(source.getLongitude());
        // A second latitude assignment from the same accessor; the stored value is whatever that
        // later call returns.
        setLatitude(source.getLatitude());
        setAuthor(source.getKeyValue());
        // Without a Wi-Fi access point, segment becomes null and is then sized as a single marker
        // byte.
        setSegment(source.getWifiApInfo() == null ? null : source.getWifiApInfo().toItem());
        setCategory(source.getImeiId());
        setPayload(source.getPayload());
        setTag(source.getMainWifi());
        setSource(source.getImsi());
        setUrl(source.getSmac());
        setSummary(source.getSensorInfo());
        // When this is null, the shape decides the cell bytes in encodedLength.
        setGeometry(source.getGsmCellInfo() == null ? null : source.getGsmCellInfo().toCellRecord());
        setChecksummed(source.isSensorReady());
        setEncrypted(source.isGpsReady());
        setCompressed(source.isWifiReady());
        setAccuracy(source.getPrecision());
        setSecure(source.isRoaming());
        setFormat(source.getFormat());
        setEnabled(source.isCellularReady());
        setLanguage(source.getLanguage());
        setPaged(source.isEncrypted());
        setCode(source.getGsmCell());
        setKeywords(source.getPhoneNum());
        // The source's SDK info replaces the default CellFlags; a null value would break
        // encodedLength at info.byteSize().
        setInfo(source.getSdkInfo());
        setTitle(source.getKeyName());
        // A null GPS track leaves trailer null, which encodedLength counts as one byte.
        setTrailer(source.getGpsTrack());
        setPayload(source.getPayload());
        setRegion(source.getCellSet());
        // As the final call, this leaves user set to the alternate license, replacing the
        // getLicense value assigned near the top.
        setUser(source.getAltLicense());
    }
}
