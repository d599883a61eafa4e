/*
 * Holds the decoded result of a location request: locate result, error code, cache and validity
 * flags, position records, signing fields and raw payloads. Most members are plain getter/setter
 * pairs. setErrorCode also rewrites the locate result for any non-OK code, so for such a code,
 * whichever of setErrorCode and setLocateResult runs last decides the locate result. getCharset
 * derives the text encoding from the inherited status and format, and toString flattens most
 * fields into one comma-separated line.
 */
package com.autonavi.a.a.a.decode.response;

import com.autonavi.net.codec.ByteCodec;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.AlgorithmType;
import com.autonavi.location.model.DataFormat;
import com.autonavi.location.model.ErrorCode;
import com.autonavi.location.model.LocationType;
import com.autonavi.location.model.PoiResult;
import com.autonavi.location.model.Position;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;

import java.util.List;

/**
 * This class is not thread safe.
 */
public class Response extends AbstractResponse {
    /**
     * These are the two charset names getCharset can return; both are standard Java charset names.
     */
    private static final String GBK = "GBK";
    private static final String UTF8 = "UTF-8";

    private StatusFlags header = null;
    /**
     * Created eagerly, so getMetrics returns an object from the start and toString calls
     * cacheInfo.toString without a null check.
     */
    private CellFlags cacheInfo = new CellFlags();
    private LocationType locateResult = null;
    private ErrorCode errorCode = null;
    private String token = null;
    private boolean cacheHit = false;
    /**
     * online, valid and verified start true; every other boolean flag starts false.
     */
    private boolean online = true;
    private boolean valid = true;
    private boolean verified = true;
    private boolean limited = false;
    private boolean legacyFlag = false;
    private boolean retry = false;
    private boolean errorFlag = false;
    private boolean blockMasked = false;
    private PoiResult serviceInfo = null;
    private String summary = null;
    private List<Position> records = null;
    private Position record = null;
    private String serial = null;
    private String subject = null;
    private String signature = null;
    private String nonce = null;
    private boolean compressed = false;
    private byte[] payload = null;
    private byte[] rawPayload = null;
    private boolean finished = false;
    private boolean secure = false;
    /**
     * host, path and query start as empty strings rather than null, and this class gives them
     * getters only.
     */
    private String host = "";
    private String path = "";
    private String query = "";
    /**
     * Holds -1 until setCode stores a value.
     */
    private short code = -1;
    private AlgorithmType protocol = null;

    /**
     * The single record is read only by toString in this class.
     */
    public void setRecord(Position record) {
        this.record = record;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getRawPayload() {
        return rawPayload;
    }

    public void setRawPayload(byte[] rawPayload) {
        this.rawPayload = rawPayload;
    }

    public LocationType getLocateResult() {
        return locateResult;
    }

    public void setLocateResult(LocationType locateResult) {
        this.locateResult = locateResult;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        // A null code is stored as is and leaves locateResult untouched, and so does OK. Any other
        // code overwrites locateResult: LICENSE_LIMIT or KEY_LIMIT give CITY, and every other code
        // gives FAILUR. For example, KEY_LIMIT sets CITY even if a locate result was already
        // stored.
        if (null == errorCode) {
            this.errorCode = errorCode;
            return;
        }
        if (errorCode != ErrorCode.OK) {
            if (isLimitError(errorCode)) {
                locateResult = LocationType.CITY;
            } else {
                locateResult = LocationType.FAILUR;
            }
        }
        this.errorCode = errorCode;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public boolean isCacheHit() {
        return cacheHit;
    }

    public void setCacheHit(boolean cacheHit) {
        this.cacheHit = cacheHit;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public PoiResult getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(PoiResult serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public List<Position> getRecords() {
        return records;
    }

    public void setRecords(List<Position> records) {
        this.records = records;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The annotation hides this derived value from fastjson serialization, so it is not emitted as
     * a JSON property.
     */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public String getCharset() {
        // Returns UTF-8 when the status code is above V41's code or the format is BIN, and GBK
        // otherwise. For example, format BIN picks UTF-8 whatever the version. The format test
        // uses ==, so a null format simply fails it.
        return status.getCode() > ProtocolVersion.V41.getCode() || format == DataFormat.BIN ? UTF8 : GBK;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * setErrorCode uses this test to choose CITY rather than FAILUR.
     */
    public boolean isLimitError(ErrorCode errorCode) {
        return errorCode == ErrorCode.LICENSE_LIMIT
                || errorCode == ErrorCode.KEY_LIMIT;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Deprecated
    public boolean isLegacyFlag() {
        return legacyFlag;
    }

    @Deprecated
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public boolean isBlockMasked() {
        return blockMasked;
    }

    public String getToken() {
        return token;
    }

    public StatusFlags getHeader() {
        return header;
    }

    public void setHeader(StatusFlags header) {
        this.header = header;
    }

    /**
     * Despite its name, this returns the cacheInfo field.
     */
    public CellFlags getMetrics() {
        return cacheInfo;
    }

    public String getSerial() {
        return serial;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }

    public void setProtocol(AlgorithmType protocol) {
        this.protocol = protocol;
    }

    public AlgorithmType getProtocol() {
        return protocol;
    }

    @Override
    public String toString() {
        // Fields are written mostly in declaration order, each followed by a comma, with records
        // last. header, serviceInfo and record print as an empty string when null, while other
        // null fields print as "null" through StringBuilder.append. retry, errorFlag, blockMasked
        // and the inherited status and format are left out.
        final StringBuilder builder = new StringBuilder();
        builder.append(header == null ? "" : header.toString()).append(',');
        builder.append(cacheInfo.toString()).append(',');
        builder.append(locateResult).append(',');
        builder.append(errorCode).append(',');
        builder.append(token).append(',');
        builder.append(cacheHit).append(',');
        builder.append(online).append(',');
        builder.append(valid).append(',');
        builder.append(verified).append(',');
        builder.append(limited).append(',');
        builder.append(legacyFlag).append(',');
        builder.append(serviceInfo == null ? "" : serviceInfo.toString()).append(',');
        builder.append(summary).append(',');
        builder.append(record == null ? "" : record.toString()).append(',');
        builder.append(serial).append(',');
        builder.append(subject).append(',');
        builder.append(signature).append(',');
        builder.append(nonce).append(',');
        builder.append(compressed).append(',');
        // Both payloads are turned into text through ByteCodec's encode before being appended.
        builder.append(ByteCodec.getInstance().encode(payload)).append(',');
        builder.append(ByteCodec.getInstance().encode(rawPayload)).append(',');
        builder.append(finished).append(',');
        builder.append(secure).append(',');
        builder.append(host).append(',');
        builder.append(path).append(',');
        builder.append(query).append(',');
        builder.append(code).append(',');
        builder.append(protocol).append(',');
        // A null records list prints "null" and an empty list adds nothing. Each position is
        // followed by a comma, so a non-empty list leaves a trailing comma.
        if (null == records) {
            builder.append("null");
        } else {
            for (Position pos : records) {
                builder.append(pos.toString()).append(',');
            }
        }

        return builder.toString();
    }
}
