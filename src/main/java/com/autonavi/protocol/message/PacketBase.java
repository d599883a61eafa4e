/*
 * Declares what every packet must supply: the ProtocolVersion it reports and a way to fill its
 * fields from a NavMessageSource.
 */
package com.autonavi.protocol.message;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.net.response.Response;

public abstract class PacketBase extends Response {

	public abstract ProtocolVersion getVersion();

	public abstract void copyFrom(NavMessageSource source);
}
