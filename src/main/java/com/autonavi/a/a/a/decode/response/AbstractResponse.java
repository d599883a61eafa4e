/*
 * Adds a protocol version and a data format to the network Response base. The status starts as
 * UNKNOWN and the format stays null until set; Response.getCharset reads both.
 */
package com.autonavi.a.a.a.decode.response;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.model.DataFormat;

public abstract class AbstractResponse extends com.autonavi.net.response.Response {
	protected ProtocolVersion status = ProtocolVersion.UNKNOWN;
	protected DataFormat format;

	public ProtocolVersion getStatus() {
		return status;
	}

	public void setStatus(final ProtocolVersion status) {
		this.status = status;
	}

	public DataFormat getFormat() {
		return format;
	}

	public void setFormat(final DataFormat format) {
		this.format = format;
	}
}
