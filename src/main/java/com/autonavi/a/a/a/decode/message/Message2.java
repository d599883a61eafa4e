/*
 * Carries one received message to ResponseDecoder: its raw bytes or text, protocol version, data
 * format, and flags for encryption, gzip and caching. The class has only plain getters and setters
 * with no checks, so whoever builds a message sets each field and the decoder reads them as
 * stored.
 */
package com.autonavi.a.a.a.decode.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.DataFormat;

/**
 * This class is not thread safe.
 * type of data is byte[].
 */
public class Message2 extends AbstractMessage {
    private DataFormat format;

    private byte[] data = null;
    private String text = null;
    /**
     * Starts as UNKNOWN rather than null, which is what lets a freshly built message pass
     * ResponseDecoder's null-status check.
     */
    private ProtocolVersion status = ProtocolVersion.UNKNOWN;

    private boolean encrypted = false;
    private boolean gzipped = false;
    private boolean cached = false;

    public ProtocolVersion getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStatus(ProtocolVersion status) {
        this.status = status;
    }

    public DataFormat getFormat() {
        return format;
    }

    public void setFormat(DataFormat fmt) {
        this.format = fmt;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Deprecated
    public boolean isGzipped() {
        return gzipped;
    }

    @Deprecated
    public void setGzipped(boolean gzipped) {
        this.gzipped = gzipped;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
