package com.autonavi.protocol.message;

import com.autonavi.aps.sdk.core.common.protocol.ProtocolVersion;
import com.autonavi.aps.sdk.core.packet.data.source.NavMessageSource;
import com.autonavi.net.response.Response;

/**
 * A Response that reports its protocol version and can be filled from a NavMessageSource.
 */
public abstract class PacketBase extends Response {

	public abstract ProtocolVersion getVersion();

	public abstract void copyFrom(NavMessageSource source);
}
