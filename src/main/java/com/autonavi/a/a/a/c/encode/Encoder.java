/*
 * Marks converters that turn a PacketBase message into a RequestEncoder request.
 */
package com.autonavi.a.a.a.c.encode;

import com.autonavi.net.convert.Converter;
import com.autonavi.protocol.message.PacketBase;
import com.autonavi.net.request.RequestEncoder;

public interface Encoder<T extends PacketBase> extends Converter<T, RequestEncoder> {
}
